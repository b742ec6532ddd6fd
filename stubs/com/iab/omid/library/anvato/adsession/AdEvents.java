// Stand-in for the IAB Open Measurement SDK (partner build "anvato", not served by any registry).
package com.iab.omid.library.anvato.adsession;

public class AdEvents {
    private final AdSession session;

    private AdEvents(AdSession session) {
        this.session = session;
    }

    public static AdEvents createAdEvents(AdSession session) {
        if (session == null)
            throw new IllegalArgumentException("session is required");
        return new AdEvents(session);
    }

    public void impressionOccurred() {
        if (!session.started || session.finished)
            throw new IllegalStateException("the ad session is not running");
        // The impression owner is not checked here; OMID throws unless it is NATIVE.
        AdSession.record("impressionOccurred");
    }
}
