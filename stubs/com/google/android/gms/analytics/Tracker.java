// Stand-in for the Google Analytics tracker: keeps its fields and every hit sent (in
// Tracker.hits, each hit merged with the fields set); nothing leaves the device.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    /**
     * Shared by all trackers and never cleared in this stub; the real tracker dispatches hits
     * instead.
     */
    public static final List<Map<String, String>> hits = new ArrayList<>();
    private final Map<String, String> fields = new HashMap<>();

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        if (value == null) fields.remove(key);
        else fields.put(key, value);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(fields);
        all.putAll(hit);
        synchronized (hits) {
            hits.add(all);
        }
    }
}
