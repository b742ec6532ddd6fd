/*
 * Holds a upn configuration that Gson deserializes: a type and URL, cooldown and auto-swipe
 * timing, ble texts and flags, location texts with coordinates, buttons, and image URLs. Getters
 * scale the _seconds floats by 1000 into longs. Boxed fields let a getter tell a missing value
 * from zero or false.
 */
package com.selrodor.live.model.upn;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class CUEUpn {
    @SerializedName("type")
    private String mType;

    /**
     * Boxed so that a missing key stays null, which getCooldown turns into -1.
     */
    @SerializedName("cooldown_seconds")
    private Float mCooldown;

    @SerializedName("url")
    private String mUrl;

    @SerializedName("autoSwipe")
    private boolean mAutoSwipe;

    @SerializedName("autoSwipeDuration_seconds")
    private float mAutoSwipeDuration;

    @SerializedName("bleEnabled")
    private boolean mBleEnabled;

    /**
     * The initializer runs in the implicit constructor that Gson uses, so an absent key keeps
     * true. An explicit JSON null stores null, which getBleShowUpnOnTap reports as false.
     */
    @SerializedName("bleShowOnTap")
    private Boolean mBleShowUpnOnTap = true;

    @SerializedName("bleTitle")
    private String mBleTitle;

    @SerializedName("bleSubtitle")
    private String mBleSubtitle;

    @SerializedName("bleBody")
    private String mBleBody;

    @SerializedName("locationTitle")
    private String mLocationTitle;

    @SerializedName("locationSubtitle")
    private String mLocationSubtitle;

    @SerializedName("buttons")
    private List<CUEUpnButton> mButtons;

    @SerializedName("images")
    private List<String> mImages;

    @SerializedName("longitude")
    private double mLng;

    @SerializedName("latitude")
    private double mLat;


    public long getAutoSwipeDuration() {
        // Example: 2.5 gives 2500, and a missing key gives 0.
        return (long) (mAutoSwipeDuration * 1000.0f);
    }

    public String getBleBody() {
        return mBleBody;
    }

    public boolean getBleShowUpnOnTap() {
        return mBleShowUpnOnTap != null ? mBleShowUpnOnTap : false;
    }

    public String getBleSubtitle() {
        return mBleSubtitle;
    }

    public String getBleTitle() {
        return mBleTitle;
    }

    /**
     * Unlike getImages, this returns the stored list itself, so a caller's changes reach this
     * object. It may be null.
     */
    public List<CUEUpnButton> getButtons() {
        return mButtons;
    }

    public long getCooldown() {
        // Example: 30 gives 30000. A missing cooldown gives -1, which is distinct from a
        // configured 0.
        return mCooldown != null ? (long) (mCooldown * 1000.0f) : -1;
    }

    public List<String> getImages() {
        return mImages != null ? Collections.unmodifiableList(mImages) : null;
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

    public String getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isAutoSwipe() {
        return mAutoSwipe;
    }

    public boolean isBleEnabled() {
        return mBleEnabled;
    }
}
