// Stand-in for the Moat analytics SDK (partner build, not served by any registry): builds trackers.
package com.moat.analytics.mobile.nbz;

public class MoatFactory {
    public static MoatFactory create() {
        return new MoatFactory();
    }

    public Object createCustomTracker(ReactiveVideoTrackerPlugin plugin) {
        return new ReactiveVideoTracker(plugin.partnerCode);
    }
}
