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
    private static String teamId;
    private static final Map<String, Long> PAGE_VIEW_STARTS = new HashMap<>();
    private static final Map<String, String> PAGE_VIEW_NAMES = new HashMap<>();

    public static void setTeamId(String id)
    {
        teamId = id;
    }

    /** Starts a page view and returns the key that ends it. */
    public static synchronized String startPageView(String major, String minor, String gan, String urlId)
    {
        String key = UUID.randomUUID().toString();
        PAGE_VIEW_STARTS.put(key, SystemClock.elapsedRealtime());
        PAGE_VIEW_NAMES.put(key, major + "|" + minor + "|" + gan + "|" + urlId + "|" + teamId);
        DLog.v(TAG, "page view start " + PAGE_VIEW_NAMES.get(key));
        return key;
    }

    /** Ends the page view of this key; an unknown or null key is ignored. */
    public static synchronized void endPageView(String key)
    {
        Long start = key != null ? PAGE_VIEW_STARTS.remove(key) : null;
        if (start != null)
            DLog.v(TAG, "page view end " + PAGE_VIEW_NAMES.remove(key) + " after " + (SystemClock.elapsedRealtime() - start) + " ms");
    }

    public static void registerMenuOpened()
    {
        DLog.v(TAG, "menu opened, team " + teamId);
    }
}
