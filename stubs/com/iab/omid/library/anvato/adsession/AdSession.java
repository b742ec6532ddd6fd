// Stand-in for the IAB Open Measurement SDK (partner build "anvato", not served by any registry).
// An ad session keeps what the app reports on it in `calls`.
package com.iab.omid.library.anvato.adsession;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AdSession {
    public static final List<String> calls = new ArrayList<>();

    final AdSessionConfiguration configuration;
    boolean started;
    boolean finished;

    private AdSession(AdSessionConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Skips OMID's activation check; the real createAdSession throws IllegalStateException before
     * Omid.activate has run.
     */
    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (configuration == null || context == null)
            throw new IllegalArgumentException("configuration and context are required");
        record("createAdSession " + context.resources.size() + " verification(s)");
        return new AdSession(configuration);
    }

    public void start() {
        started = true;
        record("start");
    }

    public void finish() {
        finished = true;
        record("finish");
    }

    public void registerAdView(View view) {
        record("registerAdView");
    }

    public void addFriendlyObstruction(View view) {
        record("addFriendlyObstruction");
    }

    public static void record(String call) {
        synchronized (calls) {
            calls.add(call);
        }
    }
}
