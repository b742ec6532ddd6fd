/*
 * Turns playhead updates into a series of videoView pings. handleEvent stores the ping URL from a
 * videoView smart XML event, and onDataEvent clears all counters when a new video loads.
 * onVideoEvent adds up played time and publishes a ping request once the wait for the current step
 * of the schedule has passed. A URL that arrives before the last VIDEO_LOAD_SUCCESS is cleared, so
 * nothing is pinged until a new one comes in.
 */
package com.jalvilix.androidsdk.analytics2;

import android.os.Bundle;

import com.jalvilix.androidsdk.analytics.AnalyticsConstants;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.util.AnvtLog;

/**
 * Based on video playhead events, send videoView pings at specified intervals
 */
public class VideoViewPingTracker extends AnalyticsManager2 {
    private static final String TAG = "l";

    /**
     * Seconds to wait before each ping, counted from the previous ping because elapsedMs is zeroed
     * after each one; past the last entry, every further ping waits 300 seconds.
     */
    private int[] pingIntervalsSec = new int[] {
            0, 5, 10, 15, 30, 60, 120, 180, 300
    };
    private int pingCount;
    private long elapsedMs;
    private String videoViewUrl;
    /**
     * Playhead of the previous update; a new video resets it to 0, so a first update beyond 500 ms
     * only sets the baseline and counts no time.
     */
    private long lastPlayheadMs;

    @Override
    public boolean handleEvent(AnalyticsConstants.PlayerEvent event, Bundle params) {

        if (event == AnalyticsConstants.PlayerEvent.EVENT_SMART_XML) {
            String type = params.getString("type", "");
            if (type.equalsIgnoreCase("videoView")) {
                videoViewUrl = params.getString("url", null);
            }
            AnvtLog.d(TAG, "SS Param " + type + "\turl" + params.getString("url", null));
        }

        return false;
    }

    public void resetState() {
        lastPlayheadMs = 0;
        elapsedMs = 0;
        pingCount = 0;
        videoViewUrl = null;
    }

    @Override
    public boolean onDataEvent(JalvilixGlobals.DataEvent event, String videoID, Bundle params) {
        if (event == JalvilixGlobals.DataEvent.VIDEO_LOAD_SUCCESS) {
            resetState();
        }

        return super.onDataEvent(event, videoID, params);
    }

    @Override
    public boolean onVideoEvent(JalvilixGlobals.VideoEvent event, Bundle params) {

        if(event == JalvilixGlobals.VideoEvent.VIDEO_PLAYHEAD) {
            //don't report ad pings if ads tracking is disabled
            if (!JalvilixConfig.getInstance().video.isAdTrackingEnabled) {
                return false;
            }

            //don't report ad pings if we are in current ad
            if (params.getBoolean("curIsAd")) {
                return false;
            }

            if (videoViewUrl == null) {
                //video did not provide videoViewUrl to ping
                return false;
            }

            long currentPlayheadMs = params.getLong("ts");
            long deltaPlayheadMs = Math.abs(currentPlayheadMs - lastPlayheadMs);
            if (deltaPlayheadMs > 500) {
                //sporadic playhead jumps, wait until we get small deltaPlayhead update
                lastPlayheadMs = currentPlayheadMs;
                return false;
            }

            // Signed difference: a small backward step, such as 1000 to 800 ms, subtracts 200 ms
            // from elapsedMs.
            elapsedMs += (currentPlayheadMs - lastPlayheadMs);

            // Clamps the step index, so pingCount 12 still reads pingIntervalsSec[8], which is 300
            // seconds.
            int currentPingState = Math.min(pingCount, pingIntervalsSec.length - 1);

            long currentTimeSec = elapsedMs/1000;
            long nextTimeSec = pingIntervalsSec[currentPingState];

            if (currentTimeSec >= nextTimeSec) {
                // init is 1 only for the first ping of a video and 0 afterwards; with pingCount 3
                // the URL gets &init=0&ct=15.
                int init = 1 - Math.min(pingCount, 1);
                int interval = pingIntervalsSec[currentPingState];
                String updatedUrl = videoViewUrl +"&init=" + init + "&ct=" + interval;
                elapsedMs = 0;
                pingCount++;
                // The incoming Bundle itself is changed and republished, so the caller's params
                // now carry reason and url.
                params.putString("reason", "videoView");
                params.putString("url", updatedUrl);
                JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.EVENT_PING_REQUEST, params);
            }

            lastPlayheadMs = currentPlayheadMs;
        }

        return false;
    }
}
