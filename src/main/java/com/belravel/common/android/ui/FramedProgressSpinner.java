/*
 * Image view whose drawable is meant to be an AnimationDrawable. Start and stop do nothing to any
 * other drawable. Starting does not set the ready flag but stopping clears it, so the flag must be
 * set again before the screen next asks shouldBeAnimating.
 */
package com.belravel.common.android.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A loading spinner drawn as a frame animation (its image is an animation-list). It may be marked
 * ready before the window can run the animation; the screen starts it once it has focus.
 */
public class FramedProgressSpinner extends AppCompatImageView
{
    /**
     * False until set, and reset by stopFrameAnimation.
     */
    private boolean readyForAnimation;

    public FramedProgressSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setReadyForAnimation(boolean ready)
    {
        readyForAnimation = ready;
    }

    public boolean shouldBeAnimating()
    {
        return readyForAnimation;
    }

    public void startFrameAnimation()
    {
        Drawable d = getDrawable();
        // The instanceof check also covers a null drawable.
        if (d instanceof AnimationDrawable)
            ((AnimationDrawable) d).start();
    }

    public void stopFrameAnimation()
    {
        readyForAnimation = false;
        Drawable d = getDrawable();
        if (d instanceof AnimationDrawable)
            ((AnimationDrawable) d).stop();
    }
}
