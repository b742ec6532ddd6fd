/*
 * Filled only by JSON parsing, since it has no setters. A missing symbol stays null and a missing
 * timeOffset reads as 0.
 */
package com.selrodor.live.model;

import com.google.gson.annotations.SerializedName;

/**
 * A trigger of a service: its symbol and its offset (ms) from the start of the service.
 */
public class CUETrigger {
    @SerializedName("symbol")
    private String mSymbol;
    @SerializedName("timeOffset")
    private long mTimeOffset;

    public String getSymbol() {
        return mSymbol;
    }

    public long getTimeOffset() {
        return mTimeOffset;
    }
}
