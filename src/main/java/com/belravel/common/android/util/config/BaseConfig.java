/*
 * Holds the app-wide settings as static fields that the app's Config fills at start-up, and
 * answers questions from them. Base URLs are looked up by URL id and fall back to the default id's
 * entry. The league checks compare LEAGUE, which a screen can change and popLeagueOverride
 * restores from APP_LEAGUE. The colour getters prefer the current mode's colour from ModeManager.
 * updateBestLocation keeps only the newest location fix and, when server geo reporting is on,
 * hands it to ConnectionFactory for later requests.
 */
package com.belravel.common.android.util.config;

import android.text.TextUtils;

import com.belravel.common.android.mode.Mode;
import com.belravel.common.android.mode.ModeManager;
import com.belravel.common.android.network.ConnectionFactory;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings every app shares: display facts, the league, the server base URLs by URL id, the team
 * colours and the best known location. The app's Config fills them from its settings.
 */
public class BaseConfig
{
    public enum MarketMode
    {
        UNKNOWN, IN_MARKET, OUT_OF_MARKET;

        /** "I" is in market, "O" out of market, anything else unknown. */
        public static MarketMode fromString(String market)
        {
            // The comparison is exact and case-sensitive, so "i", "" or null all give UNKNOWN.
            if ("I".equals(market))
                return IN_MARKET;
            if ("O".equals(market))
                return OUT_OF_MARKET;
            return UNKNOWN;
        }
    }

    public static boolean isTabletApp;
    public static boolean isTABLET;
    public static boolean isFromPlayStore;
    public static boolean MULTIPLE_URLS;
    public static boolean CANNED;
    public static boolean VENUE_HAS_4G;
    public static boolean SERVER_GEO_REPORTING_ENABLED;
    public static int RESOURCE_VERSION;
    /** URL ids whose theme is dark (apps with several themes). */
    public static String[] DARK_THEMED_URL_IDS = new String[0];

    public static int DISPLAY_WIDTH;
    public static int DISPLAY_HEIGHT;
    public static int DISPLAY_DPI;
    public static float DISPLAY_DENSITY_FACTOR = 1f;

    public static String DEFAULT_URL_ID = "default";
    /**
     * Copies DEFAULT_URL_ID's value when the class initializes, so assigning DEFAULT_URL_ID later
     * does not change CURRENT_URL_ID.
     */
    public static String CURRENT_URL_ID = DEFAULT_URL_ID;
    /** Base URL of the app server by URL id; DEFAULT_URL_ID holds the one from the settings. */
    protected static final Map<String, String> BASE_URLS = new HashMap<>();
    protected static String BASE_URL;

    /** The league of the app, and the one in force now (a screen may override it). */
    protected static String APP_LEAGUE;
    /**
     * The isNBAFeature-style checks compare this exactly and with case, and they are false while
     * it is null.
     */
    protected static String LEAGUE;

    protected static String PRIMARY_COLOR = "#000000";
    protected static String ALTERNATE_COLOR = "#FFFFFF";

    private static Calendar bestLocationTime;

    public static boolean isNBAFeature() { return "NBA".equals(LEAGUE); }

    public static boolean isNHLFeature() { return "NHL".equals(LEAGUE); }

    public static boolean isNFLFeature() { return "NFL".equals(LEAGUE); }

    /** Ends a screen's league override: the app's own league is in force again. */
    public static void popLeagueOverride(String league)
    {
        // Any non-null argument restores APP_LEAGUE whatever its value; a null argument leaves the
        // current league in force.
        if (league != null)
            LEAGUE = APP_LEAGUE;
    }

    /** The base URL for this URL id, or the default one when the id has none. */
    public static String getBaseUrl(String key)
    {
        // A null key or an id with no entry falls back to the default entry; for example,
        // getBaseUrl("x") with no "x" returns BASE_URLS.get(DEFAULT_URL_ID). The result is null
        // when the default entry is missing too.
        String url = key != null ? BASE_URLS.get(key) : null;
        return url != null ? url : BASE_URLS.get(DEFAULT_URL_ID);
    }

    public static void setBaseUrlFromKey(String key)
    {
        BASE_URL = getBaseUrl(key);
    }

    public static String getCurrentResourceId()
    {
        return CURRENT_URL_ID;
    }

    /** The current mode's colour when it has one, else the app's. */
    public static String getPrimaryColor()
    {
        Mode mode = ModeManager.getCurrentMode();
        // A mode whose colour is null or empty falls back to the app's colour.
        return mode != null && !TextUtils.isEmpty(mode.getPrimaryColor()) ? mode.getPrimaryColor() : PRIMARY_COLOR;
    }

    public static String getAlternateColor()
    {
        Mode mode = ModeManager.getCurrentMode();
        return mode != null && !TextUtils.isEmpty(mode.getAlternateColor()) ? mode.getAlternateColor() : ALTERNATE_COLOR;
    }

    /**
     * Keeps the newest fix; with server geo reporting on, requests then carry it.
     */
    public static synchronized void updateBestLocation(double latitude, double longitude, float accuracy, Calendar capturedAt)
    {
        // Only a fix strictly older than the kept time is dropped, so a fix with an equal time is
        // accepted. A fix without a time is always accepted and clears the kept time, so the next
        // fix is accepted whatever its time. The method is synchronized so that concurrent fixes
        // compare against the same kept time.
        if (bestLocationTime != null && capturedAt != null && capturedAt.before(bestLocationTime))
            return;
        bestLocationTime = capturedAt;
        if (SERVER_GEO_REPORTING_ENABLED)
            ConnectionFactory.setLocationParameters(latitude, longitude, accuracy);
    }
}
