// Stand-in for the Moat analytics SDK (partner build, not served by any registry): one ad event,
// with the ad position in ms when known.
package com.moat.analytics.mobile.nbz;

public class MoatAdEvent {
    public static final Double VOLUME_MUTED = 0.0;
    public static final Double VOLUME_UNMUTED = 1.0;

    public final MoatAdEventType type;
    public final Integer adPlayhead;

    public MoatAdEvent(MoatAdEventType type) {
        this(type, null);
    }

    public MoatAdEvent(MoatAdEventType type, Integer adPlayhead) {
        this.type = type;
        this.adPlayhead = adPlayhead;
    }

    @Override
    public String toString() {
        return type + (adPlayhead == null ? "" : "@" + adPlayhead);
    }
}
