/*
 * FlashAction built with code 9 carrying a text and a level.
 */
package com.selrodor.live.viewmodel.flashcommand;

public final class TimedTextCommand extends FlashAction {

    public final String text;
    public final float level;
    public final long timestamp;

    TimedTextCommand(String text, float level) {
        super(9);

        this.text = text;
        this.level = level;
        // Stamped with wall-clock milliseconds at construction, not at dispatch.
        this.timestamp = System.currentTimeMillis();
    }
}
