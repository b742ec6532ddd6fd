// Stand-in for the IAB Open Measurement SDK (partner build "anvato", not served by any registry).
// Each video event is kept in AdSession.calls.
package com.iab.omid.library.anvato.adsession.video;

import com.iab.omid.library.anvato.adsession.AdSession;

public class VideoEvents {
    private VideoEvents() {
    }

    public static VideoEvents createVideoEvents(AdSession session) {
        if (session == null)
            throw new IllegalArgumentException("session is required");
        return new VideoEvents();
    }

    private void record(String event) {
        AdSession.record(event);
    }

    public void loaded(VastProperties properties) { record("loaded " + properties.position); }

    /**
     * Checks nothing; OMID's start throws IllegalArgumentException when duration is not positive
     * or volume lies outside 0 to 1.
     */
    public void start(float duration, float volume) { record("start " + duration + " " + volume); }

    public void firstQuartile() { record("firstQuartile"); }

    public void midpoint() { record("midpoint"); }

    public void thirdQuartile() { record("thirdQuartile"); }

    public void complete() { record("complete"); }

    public void skipped() { record("skipped"); }

    public void pause() { record("pause"); }

    public void resume() { record("resume"); }

    public void bufferStart() { record("bufferStart"); }

    public void bufferFinish() { record("bufferFinish"); }

    public void volumeChange(float volume) { record("volumeChange " + volume); }

    public void adUserInteraction(InteractionType type) { record("adUserInteraction " + type); }
}
