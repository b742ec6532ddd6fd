// Stand-in for the Moat analytics SDK (partner build, not served by any registry). It measures
// no viewability and sends nothing: what the app hands it is kept in `calls`.
package com.moat.analytics.mobile.nbz;

import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReactiveVideoTracker {
    public static final List<String> calls = new ArrayList<>();

    private final String partnerCode;

    ReactiveVideoTracker(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    public void trackVideoAd(Map<String, String> adIds, Integer durationMs, View view) {
        record("trackVideoAd " + partnerCode + " " + adIds + " " + durationMs);
    }

    public void dispatchEvent(MoatAdEvent event) {
        record("dispatchEvent " + event);
    }

    public void setPlayerVolume(Double volume) {
        record("setPlayerVolume " + volume);
    }

    public void stopTracking() {
        record("stopTracking");
    }

    private static void record(String call) {
        synchronized (calls) {
            calls.add(call);
        }
    }
}
