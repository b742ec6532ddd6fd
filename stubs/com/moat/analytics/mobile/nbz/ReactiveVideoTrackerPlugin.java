// Stand-in for the Moat analytics SDK (partner build, not served by any registry): names the
// partner whose custom video tracker MoatFactory builds.
package com.moat.analytics.mobile.nbz;

public class ReactiveVideoTrackerPlugin {
    final String partnerCode;

    public ReactiveVideoTrackerPlugin(String partnerCode) {
        this.partnerCode = partnerCode;
    }
}
