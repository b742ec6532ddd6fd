/*
 * Text view with only the two standard constructors, so it can be created in code or inflated from
 * XML; it adds nothing to AppCompatTextView.
 */
package com.belravel.common.android.ui.fonts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The app's text view for layouts that set their font. */
public class FontTextView extends AppCompatTextView
{
    public FontTextView(Context context)
    {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
