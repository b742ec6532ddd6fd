/*
 * Wraps a CUEUpn and its service as a CUETriggerable with type code 1.
 */
package com.selrodor.live.model.upn;

import com.selrodor.live.model.CUEService;
import com.selrodor.live.model.CUETriggerable;
import com.google.gson.annotations.SerializedName;

public class CUEUpnContainer implements CUETriggerable {

    @SerializedName("service")
    private CUEService mService;

    @SerializedName("upnJson")
    private CUEUpn mUpn;


    @Override
    public CUEService getService() {
        return mService;
    }

    public CUEUpn getUpn() {
        return mUpn;
    }

    @Override
    public long getLength() {
        // Reports no finite length, and adding anything to this value overflows a long.
        return Long.MAX_VALUE;
    }

    @Override
    public int getType() {
        return 1;
    }

}
