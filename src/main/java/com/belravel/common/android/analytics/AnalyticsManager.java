/*
 * Logs analytics events, tagged with the current team id. Page views are timed: startPageView
 * files the start time and a descriptive name under a random key, and endPageView removes both and
 * logs the elapsed milliseconds. The full-page ad view helpers reuse that pair. All the other
 * register methods log a single line through record.
 */
package com.belravel.common.android.analytics;

import android.os.SystemClock;

import com.belravel.common.android.util.DLog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The app's analytics: page views with their durations, menu opens, and the team (mode) id that
 * every reported event carries. Events go to the log.
 */
public class AnalyticsManager
{
    private static final String TAG = "Analytics";
    /**
     * Read at the moment each event or page view is logged, so events before setTeamId show
     * "null".
     */
    private static String teamId;
    /** The device's advertising id, once known. */
    public static String advertisingId;
    /** The analytics service's current session; none is opened here (the service can't be had). */
    public static Session currentSession;

    /** A session of the analytics service: it makes the actions reported in it. */
    public static class Session
    {
        public AnalyticsAction getEvent(AnalyticsAction.ActionType type, String major, String id, String teamId, String extra)
        {
            // teamId and extra are accepted but not kept in the action.
            return new AnalyticsAction(type, major, id);
        }
    }

    public static boolean hasCurrentSession()
    {
        return currentSession != null;
    }

    public static void registerAction(AnalyticsAction action)
    {
        DLog.v(TAG, "action " + action + ", team " + teamId);
    }
    /**
     * Both maps share the same keys. An entry leaves only through endPageView, so a view that is
     * never ended stays in them.
     */
    private static final Map<String, Long> PAGE_VIEW_STARTS = new HashMap<>();
    private static final Map<String, String> PAGE_VIEW_NAMES = new HashMap<>();

    public static void setTeamId(String id)
    {
        teamId = id;
    }

    /** Starts a page view and returns the key that ends it. */
    public static synchronized String startPageView(String major, String minor, String gan, String urlId)
    {
        // A random key lets two views of the same screen overlap without clobbering each other.
        String key = UUID.randomUUID().toString();
        // elapsedRealtime is monotonic and unaffected by wall-clock changes, so the duration can't
        // go negative from a clock change.
        PAGE_VIEW_STARTS.put(key, SystemClock.elapsedRealtime());
        // The name is fixed at start, including the team id current at that moment.
        PAGE_VIEW_NAMES.put(key, major + "|" + minor + "|" + gan + "|" + urlId + "|" + teamId);
        DLog.v(TAG, "page view start " + PAGE_VIEW_NAMES.get(key));
        return key;
    }

    /** Ends the page view of this key; an unknown or null key is ignored. */
    public static synchronized void endPageView(String key)
    {
        // Removing the start reports only the first end of a key. For example, a view started at
        // 1000 and ended at 4500 logs "after 3500 ms". A repeated or null key logs nothing.
        Long start = key != null ? PAGE_VIEW_STARTS.remove(key) : null;
        if (start != null)
            DLog.v(TAG, "page view end " + PAGE_VIEW_NAMES.remove(key) + " after " + (SystemClock.elapsedRealtime() - start) + " ms");
    }

    public static void registerMenuOpened()
    {
        DLog.v(TAG, "menu opened, team " + teamId);
    }

    public static String startFullPageAdView(String major, String minor, String adId, String teamId)
    {
        // The ad id rides in the gan slot as "FULL_PAGE_AD " plus the id. The teamId parameter
        // fills the urlId slot, while the logged name still ends with the field's team id.
        return startPageView(major, minor, "FULL_PAGE_AD " + adId, teamId);
    }

    public static void endFullPageAdView(String key)
    {
        endPageView(key);
    }

    public static void registerAction(String typeMajor, String typeMinor, String resourceMajor, String resourceMinor)
    {
        record("action", typeMajor, typeMinor, resourceMajor, resourceMinor);
    }

    public static void registerEvent(String major, String minor, String id, String teamId)
    {
        record("event", major, minor, id, teamId);
    }

    public static void registerBannerImpressionEvent(String major, String minor, String id, String teamId)
    {
        record("banner impression", major, minor, id, teamId);
    }

    public static void registerBannerClickEvent(String major, String minor, String id, String teamId)
    {
        record("banner click", major, minor, id, teamId);
    }

    public static void registerSponsorBarImpressionEvent(String major, String minor, String id, String teamId)
    {
        record("sponsor bar impression", major, minor, id, teamId);
    }

    public static void registerFullPageAdClickEvent(String major, String minor, String id, String teamId)
    {
        record("full page ad click", major, minor, id, teamId);
    }

    public static void registerCardViewClickEvent(String major, String minor, String typeMinor, String appId)
    {
        // typeMinor and appId go where other events put id and team id.
        record("card click", major, minor, typeMinor, appId);
    }

    public static void registerMediaItemClickEvent(String major, String minor, String id, String teamId)
    {
        record("media item click", major, minor, id, teamId);
    }

    /** Forgets which items were reported as seen; nothing in this program reports seen items. */
    public static void resetVisibleSet()
    {
    }

    private static void record(String kind, String... values)
    {
        // Values are joined with "|" and followed by the field's team id. For example, ("event",
        // "Home", "x", "1", "5") logs "event Home|x|1|5 team " plus the current team id.
        DLog.v(TAG, kind + " " + String.join("|", values) + " team " + teamId);
    }
}
