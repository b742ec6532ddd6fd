/*
 * Pulse listener that uses one glow image as its only indicator, passed in the buffer slot with no
 * play or stop image.
 */
package com.belravel.common.android.radio;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

/** A radio button whose edge glows (pulsing while it loads) while its stream is the one running. */
public class EdgeGlowRadioButtonListener extends PulseRadioButtonListener
{
    public EdgeGlowRadioButtonListener(Activity activity, View button, ImageView glow, Stream stream)
    {
        super(activity, button, null, null, glow, stream);
    }

    /**
     * The glow shows only while the service runs and streamId equals this stream's id; a null own
     * id never matches. Once buffering ends the pulse is cleared, leaving a steady glow.
     */
    public void updateRadioButtonState(String streamId)
    {
        boolean mine = RadioService.RUNNING && stream.id != null && stream.id.equals(streamId);
        buffer.setVisibility(mine ? View.VISIBLE : View.GONE);
        if (!RadioService.BUFFERING)
            buffer.clearAnimation();
    }

    @Override
    public void updateRadioButtonState()
    {
        updateRadioButtonState(RadioService.streamId);
    }
}
