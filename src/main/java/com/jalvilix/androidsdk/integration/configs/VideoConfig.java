package com.jalvilix.androidsdk.integration.configs;

import java.util.HashMap;
import java.util.Map;

/**
 * This class contains the video data configurations that one
 * would like to tune.
 */
public class VideoConfig {
    /**
     * Time values use two units: the double periods are in seconds judging by the defaults of 30.0
     * and 4.0, while the long timeouts and the *Ms fields are in milliseconds.
     */
    public double       gracePeriod;
    public double       upidPeriod;
    public long         metadataLookupTimeout;
    public boolean      resetGracePeriodForMidrolls;
    public boolean      applyGracePeriodtoNaturalPlayback;
    public boolean      isMetadataFetchEnabled;
    public boolean      restartWhenCompleted;
    public boolean      isAdTrackingEnabled;
    public boolean      isAdvancedVodExperienceEnabled;
    public boolean      isImaSdkEnabled;

    // Quality switching and player buffer thresholds
    public int minDurationForQualityIncreaseMs;
    public int maxDurationForQualityDecreaseMs;
    public int playerLoadThresholdMs;
    public int playerStallThresholdMs;

    // Default is widevine
    public String       drmLicenseType;
    public String       drmLicenseUrl;
    public Map<String, String> drmPropertyStrings;

    // knob for fail-over stream recovery features.
    public long failoverTimeout; // in milliseconds.
    public long failoverChannelThreshold;

    public VideoConfig() {

        gracePeriod = 30.0;
        upidPeriod = 4.0;
        // 45 * 1000 = 45000 ms, that is 45 seconds.
        metadataLookupTimeout = 45 * 1000;  // in milliseconds
        resetGracePeriodForMidrolls = true;
        applyGracePeriodtoNaturalPlayback = false;
        isMetadataFetchEnabled = true;
        restartWhenCompleted = false;
        isAdTrackingEnabled = true;
        isAdvancedVodExperienceEnabled = true;
        isImaSdkEnabled = false;

        // Default is widevine
        drmLicenseType = "widevine";
        // A null license URL means no URL is set here; drmPropertyStrings starts empty but is
        // never null.
        drmLicenseUrl = null;
        drmPropertyStrings = new HashMap<>();

        // knob for fail-over stream recovery features.
        failoverTimeout = 30000 * 6;  // 3 minutes
        failoverChannelThreshold = 4;

        // Quality goes up only after 10000 ms and down within 15000 ms; the load and stall limits
        // are 10000 ms and 40000 ms.
        minDurationForQualityIncreaseMs = 10*1000; //10sec
        maxDurationForQualityDecreaseMs = 15*1000; //15sec
        playerLoadThresholdMs = 10*1000; //10Sec
        playerStallThresholdMs = 40*1000; //40sec
    }
}
