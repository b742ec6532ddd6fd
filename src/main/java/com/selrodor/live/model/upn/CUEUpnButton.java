/*
 * Holds one button entry of a CUEUpn, read by Gson: its title, an action string, a URL, and
 * location texts with coordinates, each returned as stored.
 */
package com.selrodor.live.model.upn;

import com.google.gson.annotations.SerializedName;

public class CUEUpnButton {
    @SerializedName("title")
    private String mTitle;

    @SerializedName("action")
    private String mAction;

    @SerializedName("url")
    private String mUrl;

    @SerializedName("locationTitle")
    private String mLocationTitle;

    @SerializedName("locationSubtitle")
    private String mLocationSubtitle;

    /**
     * Primitive, so an absent key leaves 0.0, and a button without coordinates looks the same as
     * one at 0,0.
     */
    @SerializedName("longitude")
    private double mLng;

    @SerializedName("latitude")
    private double mLat;

    public String getAction() {
        return mAction;
    }

    public double getLat() {
        return mLat;
    }

    public double getLng() {
        return mLng;
    }

    public String getLocationSubtitle() {
        return mLocationSubtitle;
    }

    public String getLocationTitle() {
        return mLocationTitle;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }
}
