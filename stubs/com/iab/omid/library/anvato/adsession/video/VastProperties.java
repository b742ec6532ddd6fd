// Stand-in for the IAB Open Measurement SDK (partner build "anvato", not served by any registry).
package com.iab.omid.library.anvato.adsession.video;

public class VastProperties {
    public final boolean autoPlay;
    public final Position position;

    private VastProperties(boolean autoPlay, Position position) {
        this.autoPlay = autoPlay;
        this.position = position;
    }

    public static VastProperties createVastPropertiesForNonSkippableVideo(boolean autoPlay, Position position) {
        return new VastProperties(autoPlay, position);
    }
}
