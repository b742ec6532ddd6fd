/*
 * Translates one Flash into an array of FlashAction objects by switching on its numeric type. It
 * reads the url, duration, extension, volume, colors and probabilities as each type needs. Unknown
 * types, and types whose required url or extension is missing, return null. FlashProcessor.process
 * and FlashDispatcher.queueFlash both treat null as a no-op. Callers handle a returned array in
 * order, so the position of each action inside it matters.
 */
package com.selrodor.live.viewmodel.flashcommand;

import android.net.Uri;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;

import com.selrodor.live.model.lightshow.Flash;
import com.selrodor.live.utils.audio.ColorAnimations;
import com.selrodor.live.utils.audio.LightShowUtils;

class BasicFlashProcessor extends FlashProcessor {

    BasicFlashProcessor(FlashDispatcher.Callback2 callback) {
        super(callback);
    }

    @Override
    public FlashAction[] toActions(Flash flash) {
        int type = flash.getType();
        String url = flash.getUrl();
        long duration = flash.getDuration();

        switch (type) {
            // ResetCommand sits before the SwitchCommand, so it is dispatched first; the switch
            // then gets the flash duration.
            case 0x04: {
                return new FlashAction[]{
                        new ResetCommand(),
                        new SwitchCommand(true, duration)
                };
            }
            case 0x00: {
                return new FlashAction[] {
                        new SwitchCommand(true, duration)
                };
            }
            case 0x01: {
                return new FlashAction[] {
                        new LightCommand(true, duration)
                };
            }
            case 0x03: {
                return new FlashAction[] {
                        new ResetCommand()
                };
            }
            // Needs a non-empty url; the same url feeds both the label and the timed text, which
            // also carries the flash volume.
            case 0x2C: {
                if (TextUtils.isEmpty(url)) return null;
                return new FlashAction[] {
                        new LabelCommand(url),
                        new TimedTextCommand(url, flash.getVolume())
                };
            }

            // Three types share one path: a label built from the url, or nothing when the url is
            // empty.
            case 0x10:
            case 0x11:
            case 0x2B: {
                if (TextUtils.isEmpty(url)) return null;
                return new FlashAction[]{
                    new LabelCommand(url),
                };
            }

            // Extension-based types return null when the flash has no extension, instead of
            // falling back to a default.
            case 0x20: {
                Integer extension = flash.getExtension();
                if (extension == null) return null;
                return new FlashAction[]{
                        new ExtensionCommand(extension)
                };
            }

            case 0x2D: {
                Integer extension = flash.getExtension();
                if (extension == null) return null;
                return new FlashAction[]{
                        new ExtensionAltCommand(extension)
                };
            }

            // The extension is sent as decimal text, so an extension of 42 becomes the string
            // "42".
            case 0x21: {
                Integer extension = flash.getExtension();
                if (extension == null) return null;
                return new FlashAction[]{
                        new TextCommand(Integer.toString(extension))
                };
            }

            // 0x28 and 0x2A differ only in the UriAction enabled flag: false here and true below.
            case 0x28: {
                if (TextUtils.isEmpty(url)) return null;
                return new FlashAction[] {
                        new UriAction(Uri.parse(url), false)
                };
            }
            case 0x2A: {
                if (TextUtils.isEmpty(url)) return null;
                return new FlashAction[] {
                        new UriAction(Uri.parse(url), true)
                };
            }

            // Alpha goes from 0 to 1 over the flash duration; setFillAfter keeps the final alpha
            // after the animation ends instead of snapping back.
            case 0x07: {
                AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                animation.setDuration(duration);
                animation.setFillAfter(true);

                return new FlashAction[]{
                        new AnimationAction(null, animation, true)
                };
            }
            // Mirror of 0x07: fades from 1 to 0, stays transparent afterwards, and has fadeIn
            // false.
            case 0x08: {
                AlphaAnimation animation = new AlphaAnimation(1f, 0f);
                animation.setDuration(duration);
                animation.setFillAfter(true);

                return new FlashAction[]{
                        new AnimationAction(null, animation, false)
                };
            }
            // Same fade-in as 0x07, but a url is required and is carried in the action.
            case 0x0C:
            case 0x0D:
            case 0x1F: {
                if (TextUtils.isEmpty(url)) return null;
                AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                animation.setDuration(duration);
                animation.setFillAfter(true);

                return new FlashAction[]{
                        new AnimationAction(url, animation, true)
                };
            }

            // These four types return shared constant commands, so the flash duration is not used.
            case 0x23:
                return new FlashAction[] { SwitchCommand.ON };
            case 0x24:
                return new FlashAction[] { SwitchCommand.OFF };
            case 0x25:
                return new FlashAction[] { LightCommand.ON_FOR_100MS };
            case 0x26:
                return new FlashAction[] { LightCommand.OFF };

            // Color picked from the flash colors by their probabilities
            case 0x05: {
                int[] colors = flash.getColors();

                // No colors means no action. Otherwise the weighted pick uses the probabilities
                // array, and its result becomes the config's second argument.
                if (colors == null) return null;
                int index = LightShowUtils.pickWeightedValue(colors, flash.getProbabilities());
                ColorAnimations.AnimationConfig config = new ColorAnimations.AnimationConfig(null, index, duration);
                return new FlashAction[] {
                    new ColorAction(config)
                };
            }
            // In both of these cases LightCommand.OFF comes before the switch command, and that is
            // the order they are dispatched in.
            case 0x32: {
                return new FlashAction[] { LightCommand.OFF, SwitchCommand.ON};
            }
            case 0x33: {
                return new FlashAction[] { LightCommand.OFF, SwitchCommand.OFF };
            }
            case 0x34: {
                return new FlashAction[] { LightCommand.ON };
            }
        }

        return null;
    }
}
