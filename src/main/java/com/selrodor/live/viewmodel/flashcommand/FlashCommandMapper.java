/*
 * Turns each incoming Flash into an array of FlashAction by its type code, keeping period,
 * duration, fade time and the last chosen reference color across calls. Switch-on and light-on go
 * through DelayedResetHandler, which sends both off actions through dispatchAll three seconds
 * later. A second request while that shut-off is pending cancels it and yields an empty array.
 * Color and fade codes build an AnimationConfig whose transition lasts min(fadeTime, duration).
 * Unknown codes, and cases with nothing to send, return null rather than an empty array.
 */
package com.selrodor.live.viewmodel.flashcommand;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.selrodor.live.model.lightshow.Flash;
import com.selrodor.live.utils.audio.ColorAnimations.AnimationConfig;
import com.selrodor.live.utils.audio.LightShowUtils;

class FlashCommandMapper extends FlashProcessor {

    /**
     * Light period in milliseconds, set by code 55 as intensity times 1000; for example 0.2 gives
     * 200.
     */
    private int period = 50;
    /**
     * Both are in milliseconds; a fadeTime of 0 means colors switch without fading.
     */
    private long duration = 10, fadeTime = 0;
    /**
     * Stays null until code 5 picks a color; codes 56 and 57 return null while it is null.
     */
    private Integer referenceColor;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the mapper must
     * be built on a thread that has one.
     */
    private final DelayedResetHandler resetHandler = new DelayedResetHandler();

    FlashCommandMapper(FlashDispatcher.Callback2 callback){
        super(callback);
    }

    @Override
    public FlashAction[] toActions(Flash flash) {
        short type = flash.getType();
        flash.getDuration();

        switch(type){
            case 50: // switch on
                // The first call schedules the off message and emits OFF then ON; a repeat within
                // 3000 ms cancels that message and emits nothing.
                if(resetHandler.request(1, true))
                    return new FlashAction[]{ LightCommand.OFF, SwitchCommand.ON };
                return new FlashAction[]{};
            case 51: // switch off
                // The off actions are returned even though the request only cancels whatever
                // shut-off is pending.
                resetHandler.request(0,false);
                return new FlashAction[]{ LightCommand.OFF, SwitchCommand.OFF };
            case 52: // light on
                // With period 0 or below, request just cancels the pending shut-off and returns
                // true, so a LightCommand is still emitted with no auto-off.
                if(resetHandler.request(2, period > 0))
                    return new FlashAction[]{ new LightCommand(true, null, period, null) };
                return new FlashAction[]{};
            case 5: // color selection
                int[] colors = flash.getColors();
                if(colors == null)
                    return null;

                // The chosen value also becomes the base for later codes 56 and 57.
                referenceColor = LightShowUtils.pickWeightedValue(colors, flash.getProbabilities());
                if(fadeTime > 0){
                    AnimationConfig config = buildAnimation(true);
                    return new FlashAction[]{ new ColorAction(config, true) };
                } else
                    return new FlashAction[]{ new ColorAction(new AnimationConfig(null, referenceColor, transitionDuration())) };
            case 55: // period
                // The cast truncates, so an intensity of 0.0505 gives 50.
                period = (int) (1000 * flash.getIntensity());
                return new FlashAction[]{ new LightCommand(null, null, period, null) };
            case 56: // duration
                this.duration = (long) (1000 * flash.getIntensity());
                if(referenceColor != null && fadeTime > 0){
                    AnimationConfig config = buildAnimation(true);
                    return new FlashAction[]{ new ColorAction(config, true) };
                }
                return null;
            case 57: // fade time
                // If a fade was already running the new animation continues from black; enabling
                // it for the first time fades the color down to black instead.
                long lastFadeTime = fadeTime;
                boolean isAnimating = lastFadeTime != 0;

                fadeTime = (long) (1000 * flash.getIntensity());
                if(referenceColor == null)
                    return null;

                if(fadeTime > 0){
                    AnimationConfig config = buildAnimation(isAnimating);
                    return new FlashAction[]{ new ColorAction(config, true) };
                } else
                    return new FlashAction[]{ new ColorAction(new AnimationConfig(referenceColor, referenceColor, transitionDuration(), lastFadeTime, false)) };
            case 3: return new FlashAction[]{ new ResetCommand() };
        }

        return null;
    }

    // continuing animations start from black, otherwise they fade from the reference color to black
    private AnimationConfig buildAnimation(boolean continuing){
        if(referenceColor == null)
            throw new IllegalStateException("Can't set animations without reference color set");

        int startColor = continuing ? Color.BLACK : referenceColor,
                stopColor = continuing ? (int) referenceColor : Color.BLACK;
        return new AnimationConfig(startColor, stopColor, transitionDuration(), fadeTime, true);
    }

    private long transitionDuration(){
        // For example, fadeTime 500 and duration 200 give 200.
        return Math.min(fadeTime, duration);
    }

    private class DelayedResetHandler extends Handler{

        /**
         * Kind of the last executed request: 1 for switch-on, 2 for light-on, 0 for switch-off.
         */
        private int lastRequested = 0;
        private boolean scheduled = false;

        DelayedResetHandler(){

        }

        boolean request(int id, boolean execute){
            // A request of a different kind clears the pending shut-off first, so it schedules its
            // own instead of being suppressed.
            if(lastRequested != id)
                cancelPending();

            if(!execute){
                // if no executing was asked for just cancel the pending one
                cancelPending();
                return true;
            }

            lastRequested = id;

            if(!scheduled){
                // if no message is scheduled go ahead and execute and schedule a shut off
                scheduled = true;
                sendEmptyMessageDelayed(1, 3000L);
                return true;
            }else{
                // a shut off is already scheduled: cancel it and don't execute THIS action
                cancelPending();
                return false;
            }
        }

        private void cancelPending(){
            // A null token removes every message and callback queued on this handler.
            removeCallbacksAndMessages(null);
            scheduled = false;
        }

        @Override
        public void handleMessage(Message msg){
            if(msg.what == 1){
                cancelPending();
                dispatchAll(new FlashAction[]{ LightCommand.OFF, SwitchCommand.OFF });
            }
        }

    }

}
