// Stand-in for the IAB Open Measurement SDK (partner build "anvato", not served by any registry).
package com.iab.omid.library.anvato.adsession;

public class AdSessionConfiguration {
    final Owner impressionOwner;

    private AdSessionConfiguration(Owner impressionOwner) {
        this.impressionOwner = impressionOwner;
    }

    /**
     * Keeps only the impression owner and drops videoEventsOwner and the isolation flag, which
     * OMID keeps.
     */
    public static AdSessionConfiguration createAdSessionConfiguration(Owner impressionOwner, Owner videoEventsOwner, boolean isolateVerificationScripts) {
        return new AdSessionConfiguration(impressionOwner);
    }
}
