/*
 * A single process-wide facade over one CloudTracker, created lazily on the first getInstance or
 * init call. Most methods forward unchanged; those that take Object-valued maps first turn them
 * into String maps through ParamConverter. init records the application context in CloudContext,
 * then returns the shared instance. Arguments given after the instance exists are ignored.
 */
package com.jalvilix.androidsdk.tracking.cloud.api;

import android.content.Context;

import com.jalvilix.androidsdk.analytics.tracking.cloud.api.context.CloudContext;
import com.jalvilix.androidsdk.analytics.tracking.cloud.api.core.CloudTracker;
import com.jalvilix.androidsdk.analytics.tracking.cloud.api.util.ParamConverter;

import java.util.HashMap;

public class CloudAnalytics {

    private CloudTracker tracker;
    /**
     * Holds the one instance; once it is set, every later call returns it regardless of arguments.
     */
    private static CloudAnalytics instance;

    private CloudAnalytics(String trackerId, String configUrl, String adserver) {
        this.tracker = new CloudTracker(trackerId, configUrl, adserver);
    }

    public static CloudAnalytics getInstance(String trackerId, String configUrl,
                                             String adserver) {
        // Only the first call's trackerId, configUrl and adserver reach the CloudTracker.
        if (instance == null) {
            instance = new CloudAnalytics(trackerId, configUrl, adserver);
        }
        return instance;
    }

    public void trackPlaybackStarted() {
        tracker.trackPlaybackStarted();
    }

    public void setLocation(String lat, String lon) {
        tracker.setLocation(lat, lon);
    }

    public void updatePlayhead(long pos, long dur) {
        tracker.updatePlayhead(pos, dur);
    }

    public void trackContentStarted(final HashMap<String, Object> params) {
        // The caller's Object map is not passed on; the tracker only sees the converted String
        // map.
        HashMap<String, String> converted = ParamConverter.toStringMap(params);
        tracker.trackContentStarted(converted);
    }

    public void trackPaused() {
        tracker.trackPaused();
    }

    public void trackResumed() {
        tracker.trackResumed();
    }

    public void trackLoadStarted() {
        tracker.trackLoadStarted();
    }

    public void trackAdFirstQuartile() {
        tracker.trackAdFirstQuartile();
    }

    public void trackAdMidpoint() {
        tracker.trackAdMidpoint();
    }

    public void trackAdThirdQuartile() {
        tracker.trackAdThirdQuartile();
    }

    public void trackAdEnded() {
        tracker.trackAdEnded();
    }

    public void trackAdBreakEnded() {
        tracker.trackAdBreakEnded();
    }

    public void trackSeekStarted() {
        tracker.trackSeekStarted();
    }

    public void trackBufferingStarted() {
        tracker.trackBufferingStarted();
    }

    public void trackContentEnded() {
        tracker.trackContentEnded();
    }

    public void trackError() {
        tracker.trackError();
    }

    public void trackSdkReady() {
        tracker.trackSdkReady();
    }

    public void trackMediaLoaded(HashMap<String, Object> params) {
        HashMap<String, String> converted = ParamConverter.toStringMap(params);
        tracker.trackMediaLoaded(converted);
    }

    public void trackAdBreakStarted(HashMap<String, Object> params) {
        HashMap<String, String> converted = ParamConverter.toStringMap(params);
        tracker.trackAdBreakStarted(converted);
    }

    public void endSession() {
        tracker.endSession();
    }

    public void trackLiveMetadata(HashMap<String, Object> params) {
        HashMap<String, String> converted = ParamConverter.toStringMap(params);
        tracker.trackLiveMetadata(converted);
    }

    public void trackCustomEvent(HashMap<String, String> params) {
        // Unlike the other map-taking methods, this passes the caller's String map straight
        // through without conversion.
        tracker.trackCustomEvent(params);
    }

    public void trackBufferingEnded() {
        tracker.trackBufferingEnded();
    }

    public void trackSeekEnded() {
        tracker.trackSeekEnded();
    }

    public void trackPlaylistCompleted() {
        tracker.trackPlaylistCompleted();
    }

    public void trackAdSkipped() {
        tracker.trackAdSkipped();
    }

    public void trackBitrateChanged(final String str) {
        tracker.trackBitrateChanged(str);
    }

    public String getVersion() {
        // A fixed string that does not depend on the tracker or its settings.
        return "v1.a.0.3";
    }


    public void trackAdStarted(final HashMap<String, Object> p) {
        HashMap<String, String> converted = ParamConverter.toStringMap(p);
        tracker.trackAdStarted(converted);
    }

    public static CloudAnalytics init(Context context,
                                      String trackerId,
                                      String configUrl,
                                      String adServer) {
        // Assigned on every call, before the instance is created, replacing any context stored
        // earlier even when the instance already exists.
        CloudContext.appContext = context;
        CloudAnalytics tracker = getInstance(trackerId, configUrl, adServer);
        return tracker;
    }

}
