/*
 * FlashAction built with code 4 that carries a text.
 */
package com.selrodor.live.viewmodel.flashcommand;

public final class TextCommand extends FlashAction {

    public final String text;

    TextCommand(String text) {
        super(4);
        this.text = text;
    }
}
