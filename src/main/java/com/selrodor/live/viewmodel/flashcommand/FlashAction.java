/*
 * Base of all flash actions: subclasses fix the type number through this package-private
 * constructor, so actions are only created inside this package.
 */
package com.selrodor.live.viewmodel.flashcommand;

/**
 * One action of a light show; the screen runs it by its type (1 torch .. 10 prefetch).
 */
public abstract class FlashAction {
    public final int type;

    FlashAction(int type) {
        this.type = type;
    }
}
