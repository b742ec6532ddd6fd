/*
 * Light action built with code 2 whose nullable fields leave a setting unspecified, plus shared
 * ON, OFF and ON_FOR_100MS instances.
 */
package com.selrodor.live.viewmodel.flashcommand;

public final class LightCommand extends FlashAction {

    public final Boolean enabled;
    public final Integer offset;
    public final Long duration;
    public final Integer period;

    public static LightCommand ON = new LightCommand(true, null, null, null),
            ON_FOR_100MS = new LightCommand(true, 100L),
            OFF = new LightCommand(false, null, null, null);

    /**
     * Fixes offset 0 and period 50, so any duration below 50 throws.
     */
    LightCommand(boolean enabled, Long duration){
        this(enabled, 0, 50, duration);
    }

    LightCommand(Boolean enabled, Integer offset, Integer period, Long duration) {
        super(2);

        // Checked only when both are given; period 50 with duration 100 passes.
        if(period != null && duration != null && period > duration){
            throw new IllegalArgumentException("Period cannot be greater than the duration");
        }

        this.enabled = enabled;
        this.offset = offset;
        this.duration = duration;
        this.period = period;

    }
}
