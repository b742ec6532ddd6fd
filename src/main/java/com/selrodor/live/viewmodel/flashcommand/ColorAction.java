/*
 * Immutable flash action of type 7 holding a color animation config and a reverse flag; the
 * one-argument constructor sets reverse to false.
 */
package com.selrodor.live.viewmodel.flashcommand;

import com.selrodor.live.utils.audio.ColorAnimations;

public final class ColorAction extends FlashAction {
    public final ColorAnimations.AnimationConfig config;
    public final boolean reverse;

    ColorAction(ColorAnimations.AnimationConfig config) {
        this(config, false);
    }

    ColorAction(ColorAnimations.AnimationConfig config, boolean reverse) {
        super(7);
        this.config = config;
        this.reverse = reverse;
    }
}
