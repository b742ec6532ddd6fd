/*
 * Registered with RadioService, it redraws one button from the service's static flags. Each
 * callback posts updateRadioButtonState to the activity's UI thread, so views are touched only
 * there. On buffering start it also posts startRadioAnimation after that update. Subclasses change
 * the look by overriding those two methods, and any of the three images may be null.
 */
package com.belravel.common.android.radio;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Keeps a radio button's play, stop and buffering images in step with the radio service: play
 * while stopped, buffering (turning) while the stream loads, stop while it plays.
 */
public class RadioButtonListener implements RadioService.RadioServiceListener
{
    protected Activity activity;
    protected View button;
    protected ImageView play, stop, buffer;
    protected Stream stream;

    public RadioButtonListener(Activity activity, View button, ImageView play, ImageView stop, ImageView buffer, Stream stream)
    {
        // Goes through setButtonData, so the same listener can later be pointed at other views or
        // another stream without registering it again.
        setButtonData(activity, button, play, stop, buffer, stream);
    }

    public void setButtonData(Activity activity, View button, ImageView play, ImageView stop, ImageView buffer, Stream stream)
    {
        this.activity = activity;
        this.button = button;
        this.play = play;
        this.stop = stop;
        this.buffer = buffer;
        this.stream = stream;
    }

    public void updateRadioButtonState()
    {
        // Buffering wins over playing, and play shows only when neither flag is set. For example,
        // BUFFERING true with PLAYING false shows the buffer image alone.
        show(play, !RadioService.BUFFERING && !RadioService.PLAYING);
        show(buffer, RadioService.BUFFERING);
        show(stop, RadioService.PLAYING && !RadioService.BUFFERING);
        // Buffering has ended, so the turning animation left on the buffer image is removed.
        if (!RadioService.BUFFERING && buffer != null)
            buffer.clearAnimation();
    }

    private static void show(View v, boolean shown)
    {
        // Null images are skipped, so a button may lack any of the three.
        if (v != null)
            v.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public void startRadioAnimation()
    {
        if (buffer == null)
            return;
        // One full turn about the image's own centre (0.5 of its width and height) every 1000 ms,
        // repeating until updateRadioButtonState clears it.
        RotateAnimation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        turn.setDuration(1000);
        turn.setRepeatCount(Animation.INFINITE);
        buffer.startAnimation(turn);
    }

    private void update()
    {
        // Does nothing without an activity. Otherwise the update runs later on the UI thread, not
        // inside the service callback.
        if (activity != null)
            activity.runOnUiThread(this::updateRadioButtonState);
    }

    @Override
    public void onStopped(RadioService.RadioStoppageReason reason) { update(); }

    @Override
    public void onStarted() { update(); }

    @Override
    public void onBufferingStarted()
    {
        // Posted before the animation, so the buffer image is made visible first and both run in
        // this order on the UI thread.
        update();
        if (activity != null)
            activity.runOnUiThread(this::startRadioAnimation);
    }
}
