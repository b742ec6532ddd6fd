/*
 * Holds a selfie-camera configuration that Gson reads from the JSON keys named in the annotations,
 * and exposes it as a CUETriggerable. The getters scale the float timing fields by 1000 into
 * longs, and getLength adds the two scaled values.
 */
package com.selrodor.live.model.selfiecam;

import com.selrodor.live.model.CUEService;
import com.selrodor.live.model.CUETriggerable;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class SelfieCam implements CUETriggerable {

    @SerializedName("service")
    private CUEService service;

    @SerializedName("bottomImageURL")
    private String mBottomImageUrl;

    @SerializedName("shareText")
    private String mShareText;

    @SerializedName("filterJson")
    private List<Filter> mFilters;

    @SerializedName("titleText")
    private String mTitleText;

    @SerializedName("delay")
    private float mDelay;

    @SerializedName("duration")
    private float mDuration;

    @SerializedName("hasNoFilterOption")
    private boolean mHasNoFilterOption;

    @SerializedName("forwardingURL")
    private String mForwardingURL;

    @SerializedName("forwardingTitle")
    private String mForwardingTitle;

    @SerializedName("forwardingBody")
    private String mForwardingBody;

    public String getBottomImageUrl() {
        return mBottomImageUrl;
    }

    /**
     * Scales by 1000 and truncates toward zero, so 1.25 becomes 1250. A missing key leaves the
     * float at 0 and gives 0.
     */
    public long getDelay() {
        return (long) (mDelay * 1000);
    }

    public long getDuration() {
        return (long) (mDuration * 1000);
    }

    /**
     * Returns a read-only view of the stored list, so callers cannot add or remove filters. A
     * missing key gives null, not an empty list.
     */
    public List<Filter> getFilters() {
        return mFilters != null ? Collections.unmodifiableList(mFilters) : null;
    }

    public String getForwardingBody() {
        return mForwardingBody;
    }

    public String getForwardingTitle() {
        return mForwardingTitle;
    }

    public String getForwardingURL() {
        return mForwardingURL;
    }

    @Override
    public long getLength() {
        // Example: a delay of 1.5 and a duration of 10 give 1500 + 10000 = 11500.
        return getDelay() + getDuration();
    }

    @Override
    public CUEService getService() {
        return service;
    }

    public String getShareText() {
        return mShareText;
    }

    public String getTitleText() {
        return mTitleText;
    }

    public boolean hasNoFilterOption() {
        return mHasNoFilterOption;
    }

    @Override
    public int getType() {
        // Type code 3 is the value TriggerRepository uses to select selfie cams.
        return 3;
    }

}
