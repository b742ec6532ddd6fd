/*
 * Request body serialized by Gson under the SerializedName keys. Field initializers run in
 * declaration order before the constructor body. So the advertising flags are derived from
 * AnalyticsManager.advertisingId as it stands at construction, and the screen size is copied from
 * Config at that moment. The constructor builds a sanitized device string and reuses it as the
 * user agent. The caller fills the club name, host network and encoder through the setters.
 */
package com.belravel.nba.mobile.home.dma;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.nba.mobile.util.config.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DMAPlayBody {
    @SerializedName("clubName")
    String clubName;

    @SerializedName("advertisingId")
    String advertisingId = AnalyticsManager.advertisingId;

    /**
     * advertisingId is initialized above this line, so this check sees it. TextUtils.isEmpty
     * treats null as empty, so a missing ID gives an empty type.
     */
    @SerializedName("advertisingIdType")
    String advertisingIdType = TextUtils.isEmpty(advertisingId) ? "" : "google_advertising_id";

    @SerializedName("device")
    String device;

    @SerializedName("hostNetwork")
    String hostNetwork;

    @SerializedName("clubs")
    Boolean clubs = true;

    @SerializedName("encoder")
    String encoder;

    @SerializedName("live")
    Boolean live = true;

    @SerializedName("init")
    Boolean init = true;

    @SerializedName("defaultMuted")
    Boolean defaultMuted = false;

    /**
     * With no advertising ID, both limit-ad-tracking and adCcpa are sent as true.
     */
    @SerializedName("isLimitAdTrackingEnabled")
    Boolean isLimitAdTrackingEnabled = TextUtils.isEmpty(advertisingId);

    @SerializedName("adCcpa")
    Boolean adCcpa = TextUtils.isEmpty(advertisingId);

    @SerializedName("adCoppa")
    Boolean adCoppa;

    @SerializedName("autoplay")
    Boolean autoPlay;

    @SerializedName("dev")
    Boolean dev;

    @SerializedName("screenHeight")
    int screenHeight = Config.DISPLAY_HEIGHT;

    @SerializedName("screenWidth")
    int screenWidth= Config.DISPLAY_WIDTH;

    @SerializedName("userAgent")
    String userAgent;



    public DMAPlayBody(){
        adCoppa = false;
        autoPlay = true;
        dev = false;



        // setDevice must run before userAgent is copied; otherwise userAgent would be serialized
        // as null.
        setDevice();

        userAgent = device;
    }

    public void setClubName(String clubName) {
        this.clubName = clubName;
    }

    public void setHostNetwork(String hostNetwork) {
        this.hostNetwork = hostNetwork;
    }

    public void setEncoder(String encoder) {
        this.encoder = encoder;
    }

    /**
     * Builds a URL friendly device string from the build info.
     */
    void setDevice() {
        // For example, manufacturer "Google", brand "google", model "Pixel 7" and release "14"
        // give "Google_google_Pixel 7_Android_14". Sanitizing turns the space into "_".
        final String deviceStr = Build.MANUFACTURER + "_" + Build.BRAND + "_" + Build.MODEL
                + "_Android_" + Build.VERSION.RELEASE;

        Log.d("DMAPlayBody", "setDevice() called device info string: " + deviceStr.replaceAll("[^A-Za-z0-9_]", "_"));

        try {

            // After every character outside [A-Za-z0-9_] becomes "_", URLEncoder leaves the string
            // unchanged. The catch branch stores the same sanitized text.
            device = URLEncoder.encode(deviceStr.replaceAll("[^A-Za-z0-9_]", "_"), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            device = deviceStr.replaceAll("[^A-Za-z0-9_]", "_");
        }

        Log.d("DMAPlayBody", "setDevice() called : " + device);

        Log.d("DMAPlayBody", "manufacturer: [" + Build.MANUFACTURER + "], " +
                "model:[" + Build.MODEL + "], " +
                "osVersion: [" + Build.VERSION.RELEASE + "], " +
                "hardware: [" + Build.HARDWARE + "]");
    }
}
