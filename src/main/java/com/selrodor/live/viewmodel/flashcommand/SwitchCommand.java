/*
 * FlashAction built with code 1 telling whether the switch is on, with an optional duration.
 */
package com.selrodor.live.viewmodel.flashcommand;

public final class SwitchCommand extends FlashAction {

    public final boolean on;
    public final Long duration;

    /**
     * Both shared instances leave duration null.
     */
    public static SwitchCommand ON = new SwitchCommand(true, null),
            OFF = new SwitchCommand(false, null);

    SwitchCommand(boolean on, Long duration) {
        super(1);

        this.on = on;
        this.duration = duration;
    }
}
