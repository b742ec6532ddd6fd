// Stand-in for the Conviva SDK (not served by any registry). No gateway is contacted: init,
// sessions and reports are kept in `calls`, so a run or test can see what the app handed it.
package com.conviva.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConvivaAnalytics {
    public static final List<String> calls = new ArrayList<>();

    static void record(String call) {
        synchronized (calls) {
            calls.add(call);
        }
    }

    public static void init(Context context, String customerKey, Map<String, Object> settings) {
        record("init " + customerKey + " " + settings);
    }

    public static ConvivaVideoAnalytics buildVideoAnalytics(Context context) {
        return new ConvivaVideoAnalytics();
    }

    /**
     * The video session argument is ignored in this stub, so the ad object keeps no link to it,
     * unlike the real SDK.
     */
    public static ConvivaAdAnalytics buildAdAnalytics(Context context, ConvivaVideoAnalytics video) {
        return new ConvivaAdAnalytics();
    }

    public static void reportAppForegrounded() {
        record("reportAppForegrounded");
    }

    public static void reportAppBackgrounded() {
        record("reportAppBackgrounded");
    }

    public static void release() {
        record("release");
    }
}
