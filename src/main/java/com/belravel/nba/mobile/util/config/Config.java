package com.belravel.nba.mobile.util.config;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.nba.mobile.util.LogoFactory;
import com.belravel.nfl.titans.R;

/**
 * The app's settings: the league (app kind) and feature switches, and the server URLs, all read
 * from the app's resources (values/common.xml). Every URL is the one setting server_root plus a
 * path, so server_root alone points the app at a server.
 */
public class Config extends BaseConfig
{
    public static String APP_ID;
    public static String BASE_CONFIG_URL;
    private static String CARDS_BASE_URL;
    private static boolean CARDS_STYLE_APP;
    private static boolean ROOT_DETECTION_ENABLED;

    public static boolean VERSION_CHECK_ENABLED;
    public static boolean SHOW_APP_RATE_DIALOG;
    public static boolean RATE_APP_PROMPT_ENABLED;
    public static boolean NOTIFICATIONS_ENABLED;
    public static boolean HIDE_RADIO_BUTTON_FOR_OUT_OF_MARKET;
    public static boolean GAMEDAY_ONLY;
    public static boolean USE_TITLE_BAR_LOGO;
    public static boolean USE_LIVE_ASSET_MEDIA_CARDS;
    public static boolean locationPopUpShown;
    public static int ARTICLE_TEXT_SIZE = 16;

    /** Values that need no context. */
    public static void loadStaticConfig()
    {
        CURRENT_URL_ID = DEFAULT_URL_ID;
        locationPopUpShown = false;
    }

    /** Reads the settings and the display facts. */
    public static void loadContextConfig(Context context)
    {
        Resources res = context.getResources();
        String root = res.getString(R.string.server_root);
        BASE_URLS.put(DEFAULT_URL_ID, root + res.getString(R.string.app_server_path));
        setBaseUrlFromKey(CURRENT_URL_ID);
        CARDS_BASE_URL = root + res.getString(R.string.cards_server_path);
        BASE_CONFIG_URL = root + res.getString(R.string.config_server_path);

        APP_ID = res.getString(R.string.app_id);
        APP_LEAGUE = res.getString(R.string.app_league);
        LEAGUE = APP_LEAGUE;
        PRIMARY_COLOR = res.getString(R.string.team_primary_color);
        ALTERNATE_COLOR = res.getString(R.string.team_alternate_color);
        CARDS_STYLE_APP = res.getBoolean(R.bool.cards_style_app);
        isTabletApp = res.getBoolean(R.bool.tablet_app);
        MULTIPLE_URLS = res.getBoolean(R.bool.multiple_urls);
        DARK_THEMED_URL_IDS = res.getStringArray(R.array.dark_themed_url_ids);
        VERSION_CHECK_ENABLED = res.getBoolean(R.bool.version_check_enabled);
        ROOT_DETECTION_ENABLED = res.getBoolean(R.bool.root_detection_enabled);
        NOTIFICATIONS_ENABLED = res.getBoolean(R.bool.notifications_enabled);
        SHOW_APP_RATE_DIALOG = res.getBoolean(R.bool.show_app_rate_dialog);
        RATE_APP_PROMPT_ENABLED = res.getBoolean(R.bool.rate_app_prompt_enabled);
        HIDE_RADIO_BUTTON_FOR_OUT_OF_MARKET = res.getBoolean(R.bool.hide_radio_button_for_out_of_market);
        GAMEDAY_ONLY = res.getBoolean(R.bool.gameday_only);
        USE_TITLE_BAR_LOGO = res.getBoolean(R.bool.use_title_bar_logo);
        USE_LIVE_ASSET_MEDIA_CARDS = res.getBoolean(R.bool.use_live_asset_media_cards);
        LogoFactory.loadTeamColors(res);

        DisplayMetrics metrics = res.getDisplayMetrics();
        DISPLAY_WIDTH = metrics.widthPixels;
        DISPLAY_HEIGHT = metrics.heightPixels;
        DISPLAY_DPI = metrics.densityDpi;
        DISPLAY_DENSITY_FACTOR = metrics.density;
        isTABLET = res.getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Requests report the location only once the user has granted it. */
    public static void initializeLocationState(Context context)
    {
        SERVER_GEO_REPORTING_ENABLED = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getBaseUrl() { return BASE_URL; }

    public static String getCardsBaseUrl() { return CARDS_BASE_URL; }

    public static String getLeague() { return LEAGUE; }

    public static boolean isCardsStyleApp() { return CARDS_STYLE_APP; }

    public static boolean isVersionCheckEnabled() { return VERSION_CHECK_ENABLED; }

    public static boolean isRootDetectionEnabled() { return ROOT_DETECTION_ENABLED; }

    public static boolean isNBAApp() { return "NBA".equals(APP_LEAGUE); }

    public static boolean isNBADLeagueApp() { return "NBADL".equals(APP_LEAGUE); }

    public static boolean isWNBAApp() { return "WNBA".equals(APP_LEAGUE); }

    public static boolean isNBLApp() { return "NBL".equals(APP_LEAGUE); }

    public static boolean isNFLApp() { return "NFL".equals(APP_LEAGUE); }

    public static boolean isAFLApp() { return "AFL".equals(APP_LEAGUE); }

    public static boolean isNHLApp() { return "NHL".equals(APP_LEAGUE); }

    public static boolean isAHLApp() { return "AHL".equals(APP_LEAGUE); }

    public static boolean isMLSApp() { return "MLS".equals(APP_LEAGUE); }

    public static boolean isNCAAApp() { return "NCAA".equals(APP_LEAGUE); }
}
