/*
 * FlashAction subclass built with code 10 that carries a name.
 */
package com.selrodor.live.viewmodel.flashcommand;

public final class LabelCommand extends FlashAction {

    public final String name;

    LabelCommand(String name) {
        super(10);
        this.name = name;
    }
}
