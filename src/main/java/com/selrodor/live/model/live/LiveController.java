/*
 * Live-mode triggerable deserialized by Gson. It pairs a service with its live triggers and
 * reports a fixed type and an unbounded length.
 */
package com.selrodor.live.model.live;

import com.selrodor.live.model.CUEService;
import com.selrodor.live.model.CUETriggerable;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Live mode triggerable holding the live triggers of a service.
 */
public class LiveController implements CUETriggerable {

    @SerializedName("service")
    private CUEService service;

    @SerializedName("liveManagerTriggers")
    private List<CUELiveTrigger> triggers;

    @Override
    public CUEService getService() {
        return service;
    }

    public List<CUELiveTrigger> getTriggers() {
        // This returns the deserialized list directly, so it is null if the JSON omitted it.
        return triggers;
    }

    @Override
    public long getLength() {
        // The length is always Long.MAX_VALUE rather than a value computed from the triggers.
        return Long.MAX_VALUE;
    }

    @Override
    public @Type int getType() {
        return CUETriggerable.TYPE_LIVE;
    }
}
