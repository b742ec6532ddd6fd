/*
 * Indeterminate progress bar whose start and stop only switch its visibility. The platform runs
 * the indeterminate animation while the bar is visible.
 */
package com.belravel.common.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/** A loading spinner shown while it animates. */
public class ProgressSpinner extends ProgressBar
{
    public ProgressSpinner(Context context)
    {
        this(context, null);
    }

    public ProgressSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setIndeterminate(true);
    }

    /**
     * Takes no argument, so it does not override View.startAnimation(Animation).
     */
    public void startAnimation()
    {
        setVisibility(View.VISIBLE);
    }

    public void stopAnimation()
    {
        setVisibility(View.GONE);
    }
}
