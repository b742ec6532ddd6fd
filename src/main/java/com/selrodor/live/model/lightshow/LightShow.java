package com.selrodor.live.model.lightshow;

import com.selrodor.live.model.CUEService;
import com.selrodor.live.model.CUETriggerable;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * Contains the metadata for a Lightshow performance, including its sequence of flashes.
 */
public class LightShow implements CUETriggerable {

    @SerializedName("alertBody")
    private String  alertBody;

    @SerializedName("alertButtonTitle")
    private String  alertButtonTitle;

    @SerializedName("alertTitle")
    private String  alertTitle;

    /**
     * Flashes making up this lightshow.
     */
    @SerializedName("lightShowJson")
    private List<Flash>  sequence;

    @SerializedName("service")
    private CUEService  service;

    @SerializedName("winnerMessage")
    private String  winnerMessage;

    /**
     * @return Body text of the alert for this lightshow.
     */
    public String getAlertBody() {
        return alertBody;
    }

    /**
     * @return Button text of the alert for this lightshow.
     */
    public String getAlertButtonTitle() {
        return alertButtonTitle;
    }

    /**
     * @return Title of the alert for this lightshow.
     */
    public String getAlertTitle() {
        return alertTitle;
    }

    @Override
    public long getLength() {
        // With no flashes the length is zero.
        if (sequence == null)
            return 0L;
        long duration = 0L;
        for (Flash flash: sequence) {
            // The length is the latest end time, not a sum of durations. For example, flashes (0,
            // 500) and (200, 100) end at 500 and 300, giving 500.
            long total = flash.getStartTime() + flash.getDuration();
            if (total > duration) {
                duration = total;
            }
        }
        return duration;
    }


    public List<Flash> getSequence() {
        if (sequence == null)
            return Collections.emptyList();
        // Callers get a read-only view, not a copy, so any change to the backing list would still
        // show through.
        return Collections.unmodifiableList(sequence);
    }

    @Override
    public CUEService getService() {
        return service;
    }

    @Override
    public @Type int getType() {
        return CUETriggerable.TYPE_LIGHTSHOW;
    }

    /**
     * @return Winner message text for this lightshow.
     */
    public String getWinnerMessage() {
        return winnerMessage;
    }
}
