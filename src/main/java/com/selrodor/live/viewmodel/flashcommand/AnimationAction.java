/*
 * Immutable flash action of type 8 carrying an optional image url, a prepared view Animation and
 * whether it fades in.
 */
package com.selrodor.live.viewmodel.flashcommand;

import android.view.animation.Animation;

public final class AnimationAction extends FlashAction {
    public final String url;
    public final Animation animation;
    public final boolean fadeIn;

    AnimationAction(String url, Animation animation, boolean fadeIn) {
        super(8);
        this.url = url;
        this.animation = animation;
        this.fadeIn = fadeIn;
    }
}
