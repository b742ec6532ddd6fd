/*
 * Gson model of a service package with its numeric id, modification time and trigger array,
 * exposed through plain getters.
 */
package com.selrodor.live.model;

import com.google.gson.annotations.SerializedName;

/**
 * Representation of a package containing {@link com.selrodor.live.model.CUETrigger}s,
 * mapped from incoming JSON.
 */
public class CUEService {
    @SerializedName("serviceId")
    private int mId;

    @SerializedName("dateModified")
    private long mModified;

    @SerializedName("triggers")
    private CUETrigger[] mTriggers;

    /**
     * This returns the field itself, which is null when the JSON had no triggers.
     */
    public CUETrigger[] getTriggers() {
        return mTriggers;
    }

    public long getModifiedDate() {
        return mModified;
    }

    public int getId() {
        return mId;
    }
}
