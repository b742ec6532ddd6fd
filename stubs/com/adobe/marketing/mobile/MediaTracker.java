// Stand-in for the Adobe Experience Platform Mobile SDK (Adobe marketing, not served by any registry).
// A media tracker that keeps each call in MobileCore.calls.
package com.adobe.marketing.mobile;

import java.util.Map;

public class MediaTracker {
    MediaTracker() {
    }

    public void trackSessionStart(Map<String, Object> mediaInfo, Map<String, String> metadata) {
        MobileCore.record("trackSessionStart " + mediaInfo + " " + metadata);
    }

    public void trackSessionEnd() {
        MobileCore.record("trackSessionEnd");
    }

    public void trackPlay() {
        MobileCore.record("trackPlay");
    }

    public void trackPause() {
        MobileCore.record("trackPause");
    }

    public void trackComplete() {
        MobileCore.record("trackComplete");
    }

    public void trackError(String errorId) {
        MobileCore.record("trackError " + errorId);
    }

    public void trackEvent(Media.Event event, Map<String, Object> info, Map<String, String> metadata) {
        MobileCore.record("trackEvent " + event + " " + info + " " + metadata);
    }

    /**
     * Only recorded in this stub; the real tracker also sends periodic heartbeat pings during a
     * session.
     */
    public void updateCurrentPlayhead(double time) {
        MobileCore.record("updateCurrentPlayhead " + time);
    }
}
