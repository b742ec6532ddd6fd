// Stand-in for the tracker of the Jalvilix cloud video analytics library, whose collection
// service can't be had: it keeps every call in CloudTracker.calls and sends nothing.
package com.jalvilix.androidsdk.analytics.tracking.cloud.api.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CloudTracker {
    public static final List<String> calls = new ArrayList<>();
    public final String trackerId, configUrl, adserver;

    public CloudTracker(String trackerId, String configUrl, String adserver) {
        this.trackerId = trackerId;
        this.configUrl = configUrl;
        this.adserver = adserver;
    }

    private static void record(String call) {
        synchronized (calls) {
            calls.add(call);
        }
    }

    public void trackPlaybackStarted() {
        record("trackPlaybackStarted");
    }

    public void trackPaused() {
        record("trackPaused");
    }

    public void trackResumed() {
        record("trackResumed");
    }

    public void trackLoadStarted() {
        record("trackLoadStarted");
    }

    public void trackAdFirstQuartile() {
        record("trackAdFirstQuartile");
    }

    public void trackAdMidpoint() {
        record("trackAdMidpoint");
    }

    public void trackAdThirdQuartile() {
        record("trackAdThirdQuartile");
    }

    public void trackAdEnded() {
        record("trackAdEnded");
    }

    public void trackAdBreakEnded() {
        record("trackAdBreakEnded");
    }

    public void trackSeekStarted() {
        record("trackSeekStarted");
    }

    public void trackBufferingStarted() {
        record("trackBufferingStarted");
    }

    public void trackContentEnded() {
        record("trackContentEnded");
    }

    public void trackError() {
        record("trackError");
    }

    public void trackSdkReady() {
        record("trackSdkReady");
    }

    public void endSession() {
        record("endSession");
    }

    public void trackBufferingEnded() {
        record("trackBufferingEnded");
    }

    public void trackSeekEnded() {
        record("trackSeekEnded");
    }

    public void trackPlaylistCompleted() {
        record("trackPlaylistCompleted");
    }

    public void trackAdSkipped() {
        record("trackAdSkipped");
    }

    public void trackContentStarted(HashMap<String, String> params) {
        record("trackContentStarted " + params);
    }

    public void trackMediaLoaded(HashMap<String, String> params) {
        record("trackMediaLoaded " + params);
    }

    public void trackAdBreakStarted(HashMap<String, String> params) {
        record("trackAdBreakStarted " + params);
    }

    public void trackLiveMetadata(HashMap<String, String> params) {
        record("trackLiveMetadata " + params);
    }

    public void trackCustomEvent(HashMap<String, String> params) {
        record("trackCustomEvent " + params);
    }

    public void trackAdStarted(HashMap<String, String> params) {
        record("trackAdStarted " + params);
    }

    public void setLocation(String lat, String lon) {
        record("setLocation " + lat + "," + lon);
    }

    public void updatePlayhead(long pos, long dur) {
        record("updatePlayhead " + pos + "/" + dur);
    }

    public void trackBitrateChanged(String bitrate) {
        record("trackBitrateChanged " + bitrate);
    }
}
