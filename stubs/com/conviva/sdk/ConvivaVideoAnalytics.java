// Stand-in for the Conviva SDK (not served by any registry): a video session that records what
// it is told in ConvivaAnalytics.calls.
package com.conviva.sdk;

import java.util.Map;

public class ConvivaVideoAnalytics extends ConvivaExperienceAnalytics {
    private static int nextSessionId = 1;
    /**
     * Holds -2 until the first playback request and again after playback ends.
     */
    private int sessionId = -2;
    private ICallback callback;

    ConvivaVideoAnalytics() {
        super("video");
    }

    public void reportPlaybackRequested(Map<String, Object> contentInfo) {
        sessionId = nextSessionId++;
        record("reportPlaybackRequested", contentInfo);
    }

    public int getSessionId() {
        return sessionId;
    }

    /**
     * Kept but never called in this stub, unlike the real SDK, which calls it for fresh values.
     */
    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    public void setPlayerInfo(Map<String, Object> playerInfo) {
        record("setPlayerInfo", playerInfo);
    }

    public void setContentInfo(Map<String, Object> contentInfo) {
        record("setContentInfo", contentInfo);
    }

    public void reportPlaybackMetric(String key, Object... values) {
        record("reportPlaybackMetric", key, java.util.Arrays.toString(values));
    }

    public void reportPlaybackError(String message, ConvivaSdkConstants.ErrorSeverity severity) {
        record("reportPlaybackError", message, severity);
    }

    public void reportAdBreakStarted(ConvivaSdkConstants.AdPlayer player, ConvivaSdkConstants.AdType type) {
        record("reportAdBreakStarted", player, type);
    }

    public void reportAdBreakEnded() {
        record("reportAdBreakEnded");
    }

    public void reportPlaybackEnded() {
        record("reportPlaybackEnded");
        sessionId = -2;
    }
}
