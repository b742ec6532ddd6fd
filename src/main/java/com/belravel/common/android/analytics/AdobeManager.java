/*
 * Records analytics for page views, the splash, menu clicks and video/audio heartbeats as verbose
 * log lines. Nothing is logged while ADOBE_ENABLED is false, which is its default. The identity
 * getters always return null. The only state carried between calls is the heartbeat channel and
 * the ad-before-video flag.
 */
package com.belravel.common.android.analytics;

import com.belravel.common.android.ui.menu.NavigationMenuEntry;
import com.belravel.common.android.util.DLog;

/**
 * Adobe analytics of the app: page views, splash and video/audio heartbeats. The Adobe service
 * can't be had here, so no visitor ids exist and the calls go to the log; ADOBE_ENABLED is off.
 */
public class AdobeManager
{
    public enum HeartbeatPlayerState { PLAYING, PAUSED, BUFFERING, STOPPED }

    private static final String TAG = "Adobe";

    /**
     * Every track call funnels into log, which checks this flag, so leaving it false silences them
     * all.
     */
    public static boolean ADOBE_ENABLED = false;
    /** An ad played before the current video started. */
    public static boolean adWasPlayingBeforeVideo;
    /**
     * Set by setHeartbeatChannel and added to each later video load until changed.
     */
    private static String heartbeatChannel;

    /**
     * Always null, since no visitor ids exist.
     */
    public static String retrieveMCID() { return null; }

    public static String retrieveVisitorIdentification() { return null; }

    public static String getReportSuite() { return null; }

    public static void trackPageView(String major, String minor, String id) { log("page view", major, minor, id); }

    public static void trackSplashShown() { log("splash shown"); }

    public static void setHeartbeatChannel(String channel) { heartbeatChannel = channel; }

    public static void trackHeartbeatVideoLoadLive(String major, String title, String id, int length, String publisher)
    {
        // The length goes out as its decimal string. The last channel set is appended.
        log("video load live", major, title, id, String.valueOf(length), publisher, heartbeatChannel);
    }

    public static void trackHeartbeatVideoPlay() { log("video play"); }

    public static void trackHeartbeatVideoSeekEnd() { log("video seek end"); }

    public static void trackHeartbeatVideoComplete() { log("video complete"); }

    public static void trackHeartbeatVideoUnload() { log("video unload"); }

    /**
     * The state must not be null, since its name() is read.
     */
    public static void updateHeartbeatPlaybackState(HeartbeatPlayerState state) { log("video state", state.name()); }

    /**
     * The position is ignored.
     */
    public static void updateHeartbeatPlaybackTime(int positionMillis) { }

    public static void trackAudioHeartbeatLoad(String major, String title, String id, int durationMillis)
    {
        log("audio load", major, title, id, String.valueOf(durationMillis));
    }

    public static void trackAudioHeartbeatPlay() { log("audio play"); }

    public static void trackAudioHeartbeatPause() { log("audio pause"); }

    public static void trackAudioHeartbeatBufferStart() { log("audio buffer start"); }

    public static void trackAudioHeartbeatBufferEnd() { log("audio buffer end"); }

    public static void trackAudioHeartbeatSeekStart() { log("audio seek start"); }

    public static void trackAudioHeartbeatSeekEnd() { log("audio seek end"); }

    public static void trackAudioHeartbeatComplete() { log("audio complete"); }

    public static void trackAudioHeartbeatUnload() { log("audio unload"); }

    public static void updateAudioHeartbeatTime(int positionMillis) { }

    /**
     * The entry must not be null. Its title and url are logged.
     */
    public static void trackMenuClick(NavigationMenuEntry entry) { log("menu click", entry.title, entry.url); }

    private static void log(String event, String... values)
    {
        // Values are joined with "|", with null shown as "null". For example, ("page view",
        // "Home", null, "7") logs "page view Home|null|7".
        if (ADOBE_ENABLED)
            DLog.v(TAG, event + " " + String.join("|", values));
    }
}
