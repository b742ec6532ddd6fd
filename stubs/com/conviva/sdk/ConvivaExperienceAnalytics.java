// Stand-in for the Conviva SDK (not served by any registry): the base of the video and ad
// analytics objects. Nothing is sent; each report is kept in ConvivaAnalytics.calls.
package com.conviva.sdk;

import java.util.Arrays;

public class ConvivaExperienceAnalytics {
    /** Asked by the SDK for fresh playback values. */
    public interface ICallback {
        void update();

        void update(String monitorId);
    }

    protected final String kind;

    ConvivaExperienceAnalytics(String kind) {
        this.kind = kind;
    }

    protected void record(String name, Object... args) {
        ConvivaAnalytics.record(kind + "." + name + " " + Arrays.toString(args));
    }

    public void release() {
        record("release");
    }
}
