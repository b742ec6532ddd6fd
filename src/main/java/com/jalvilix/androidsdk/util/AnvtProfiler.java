/*
 * Measures wall-clock time between a start and a stop call for the same name and logs it through
 * AnvtLog; a shared static map holds pending start times across threads.
 */
package com.jalvilix.androidsdk.util;

import java.util.HashMap;

/**
 * Times named sections of SDK work and logs how long each took.
 */
public class AnvtProfiler {
    private static final String TAG = "AnvtProfiler";
    private static final HashMap<String, Long> started = new HashMap<>();

    public static synchronized void startMethodTracking(String name) {
        started.put(name, System.currentTimeMillis());
    }

    public static synchronized void stopMethodTracking(String name) {
        // remove means each start is logged at most once; a stop with no start logs nothing, and
        // starting a name twice keeps only the later time.
        Long start = started.remove(name);
        if (start != null)
            AnvtLog.d(TAG, name + " took " + (System.currentTimeMillis() - start) + " ms");
    }
}
