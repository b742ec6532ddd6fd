// Stand-in for the Conviva SDK (not served by any registry): an ad session tied to a video
// session; it records what it is told in ConvivaAnalytics.calls.
package com.conviva.sdk;

import java.util.Map;

public class ConvivaAdAnalytics extends ConvivaExperienceAnalytics {
    ConvivaAdAnalytics() {
        super("ad");
    }

    public void reportAdLoaded(Map<String, Object> adInfo) {
        record("reportAdLoaded", adInfo);
    }

    public void setAdInfo(Map<String, Object> adInfo) {
        record("setAdInfo", adInfo);
    }

    public void reportAdStarted() {
        record("reportAdStarted");
    }

    public void reportAdEnded() {
        record("reportAdEnded");
    }

    public void reportAdFailed(String reason) {
        record("reportAdFailed", reason);
    }

    public void reportAdMetric(String key, Object... values) {
        record("reportAdMetric", key, java.util.Arrays.toString(values));
    }
}
