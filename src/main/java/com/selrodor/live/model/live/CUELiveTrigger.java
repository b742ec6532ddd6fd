package com.selrodor.live.model.live;

import com.selrodor.live.model.CUETrigger;
import com.selrodor.live.model.lightshow.Flash;
import com.google.gson.annotations.SerializedName;

/**
 * A trigger used in live mode, carrying a single flash.
 */
public class CUELiveTrigger extends CUETrigger {

    /**
     * Mapped from the "liveJson" key; it holds a single flash instead of a sequence.
     */
    @SerializedName("liveJson")
    private Flash mFlash;

    public Flash getFlash() {
        return mFlash;
    }
}
