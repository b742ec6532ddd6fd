/*
 * Changes only the buffering animation of RadioButtonListener. Visibility still comes from the
 * inherited updateRadioButtonState, which shows the buffer image while buffering and clears this
 * pulse when buffering ends.
 */
package com.belravel.common.android.radio;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * A radio button whose buffering image pulses (fades in and out) instead of turning.
 */
public class PulseRadioButtonListener extends RadioButtonListener
{
    public PulseRadioButtonListener(Activity activity, View button, ImageView play, ImageView stop, ImageView buffer, Stream stream)
    {
        super(activity, button, play, stop, buffer, stream);
    }

    @Override
    public void startRadioAnimation()
    {
        if (buffer == null)
            return;
        // Alpha runs from 1 to 0.2 over 600 ms and REVERSE plays it back, so one fade out and in
        // takes 1.2 s and repeats until cleared.
        AlphaAnimation pulse = new AlphaAnimation(1f, 0.2f);
        pulse.setDuration(600);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        buffer.startAnimation(pulse);
    }
}
