/*
 * All state here is static and shared by the whole process. loadStaticConfig needs no context: it
 * resets the URL choice and the location pop-up flag and stores layout, view, animation and string
 * ids into static fields of YinzMenuActivity and ModeSwitcherFragment. loadContextConfig then
 * reads the resources: the server URLs built from server_root, the league, the colours and feature
 * switches, the app modes through ModeManager, and the display metrics. initializeLocationState
 * reads the location permission. The getters and is...App checks only read what these methods
 * stored, so they give defaults until the loads have run.
 */
package com.belravel.nba.mobile.util.config;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import com.belravel.common.android.fragment.ModeSwitcherFragment;
import com.belravel.common.android.mode.Mode;
import com.belravel.common.android.mode.ModeManager;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.nba.mobile.gamestats.GameStatsCache;
import com.belravel.nba.mobile.util.LogoFactory;
import com.belravel.nfl.titans.R;

/**
 * The app's settings: the league (app kind) and feature switches, and the server URLs, all read
 * from the app's resources (values/common.xml). Every URL is the one setting server_root plus a
 * path, so server_root alone points the app at a server.
 */
public class Config extends BaseConfig
{
    /**
     * Read from app_id; it is also the id of the default mode given to ModeManager.
     */
    public static String APP_ID;
    /**
     * Also serves as the prefix of the second splash config URL.
     */
    public static String BASE_CONFIG_URL;
    private static String SIGNON_SERVER_URL;
    private static String CARDS_BASE_URL;
    /**
     * Private, and read only through isCardsStyleApp.
     */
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
    /**
     * Reset to false by each loadStaticConfig call.
     */
    public static boolean locationPopUpShown;
    /**
     * Neither load method sets it, so it stays 16 until something else assigns it.
     */
    public static int ARTICLE_TEXT_SIZE = 16;
    /** The games whose stats the home screen shows. */
    public static final GameStatsCache gameStatsCache = new GameStatsCache();
    /** The draft, playoffs and team caches whose listeners the home screen drops as it closes; nothing fills them here. */
    public static final GameStatsCache draftDataCache = new GameStatsCache(), playoffsDataCache = new GameStatsCache(),
            teamDataCache = new GameStatsCache();

    /** Values that need no context: the shell's and the mode switcher's layouts and view ids. */
    public static void loadStaticConfig()
    {
        // Points the URL choice back at the default entry that loadContextConfig stores, so a
        // server id chosen earlier is dropped; this runs before loadContextConfig.
        CURRENT_URL_ID = DEFAULT_URL_ID;
        locationPopUpShown = false;

        // the screen shell's layout and the views of its slots
        YinzMenuActivity.RESOURCE_LAYOUT = R.layout.yinz_menu_activity;
        // These are static fields of YinzMenuActivity, so every screen of that class uses the ids
        // set here.
        YinzMenuActivity.RESOURCE_ID_FRAME = R.id.yinz_menu_frame;
        YinzMenuActivity.RESOURCE_ID_TITLEBAR = R.id.yinz_menu_titlebar;
        YinzMenuActivity.RESOURCE_ID_DRAWER_LAYOUT = R.id.drawer_layout;
        YinzMenuActivity.RESOURCE_ID_SIDE_MENU = R.id.yinz_menu_side_menu;
        YinzMenuActivity.RESOURCE_ID_SIDE_MENU_CONTAINER = R.id.yinz_menu_side_menu_container;
        YinzMenuActivity.RESOURCE_ID_SIDE_MENU_BACKGROUND_IMAGE = R.id.yinz_menu_side_menu_background;
        YinzMenuActivity.RESOURCE_ID_SPONSOR_IMAGE = R.id.yinz_menu_sponsor;
        YinzMenuActivity.RESOURCE_ID_AD_FRAME = R.id.yinz_menu_ad_frame;
        YinzMenuActivity.RESOURCE_ID_AD_IMAGE_FRAME = R.id.yinz_menu_ad_image_frame;
        YinzMenuActivity.RESOURCE_ID_AD_VIEW = R.id.yinz_menu_ad_view;
        YinzMenuActivity.RESOURCE_ID_WEB_AD_VIEW = R.id.yinz_menu_web_ad_view;
        YinzMenuActivity.RESOURCE_ID_AD_BUTTON = R.id.yinz_menu_ad_button;
        YinzMenuActivity.RESOURCE_ID_FULL_PAGE_AD_FRAME = R.id.yinz_menu_full_page_ad_frame;
        YinzMenuActivity.RESOURCE_ID_FULL_PAGE_AD_IMAGE_FRAME = R.id.yinz_menu_full_page_ad_image_frame;
        YinzMenuActivity.RESOURCE_ID_FULL_PAGE_AD_VIEW = R.id.yinz_menu_full_page_ad_view;
        YinzMenuActivity.RESOURCE_ID_FULL_PAGE_AD_BUTTON = R.id.yinz_menu_full_page_ad_button;
        YinzMenuActivity.RESOURCE_ID_FULL_SCREEN_AD_FRAME = R.id.yinz_menu_full_screen_ad_frame;
        YinzMenuActivity.RESOURCE_ID_FULL_SCREEN_AD_WEB_VIEW = R.id.yinz_menu_full_screen_ad_web_view;
        YinzMenuActivity.RESOURCE_ID_FULL_SCREEN_AD_BUTTON = R.id.yinz_menu_full_screen_ad_button;
        YinzMenuActivity.RESOURCE_ID_ACTIVITY_TAB_BAR_LAYOUT = R.id.yinz_menu_tab_bar_layout;
        YinzMenuActivity.RESOURCE_ID_ACTIVITY_TAB_BAR = R.id.yinz_menu_tab_bar;
        YinzMenuActivity.RESOURCE_ID_SPINNER = R.id.yinz_menu_spinner;
        YinzMenuActivity.RESOURCE_ID_SPINNER_FRAME = R.id.yinz_menu_spinner_frame;
        YinzMenuActivity.RESOURCE_ID_SPLASH = R.id.yinz_menu_splash;
        YinzMenuActivity.RESOURCE_ID_SECONDSPLASH = R.id.yinz_menu_second_splash;
        YinzMenuActivity.RESOURCE_ID_SECOND_ANIMATED_VIDEO_SPLASH = R.id.yinz_menu_second_video_splash;
        YinzMenuActivity.RESOURCE_ID_SECOND_ANIMATED_VIDEO_SPLASH_CONTAINER = R.id.yinz_menu_second_video_splash_container;
        // This is the platform's fade-out animation, not one of the app's own.
        YinzMenuActivity.RESOURCE_ID_ANIMATION_FADE_OUT = android.R.anim.fade_out;
        YinzMenuActivity.RESOURCE_ID_MENU_ICON = R.drawable.yinz_menu_icon;
        YinzMenuActivity.RESOURCE_ID_STRING_DRAWER_OPEN = R.string.drawer_open;
        YinzMenuActivity.RESOURCE_ID_STRING_DRAWER_CLOSE = R.string.drawer_close;
        // R.integer values are resource ids, so the item count here and the two durations below
        // are read from the resources by the code that uses them.
        YinzMenuActivity.RESOURCE_BOTTOM_BAR_ITEMS = R.integer.bottom_bar_items;
        // the mode switcher's arrow beside the title bar logo
        YinzMenuActivity.RESOURCE_ID_ARROW_DOWN = R.drawable.mode_switcher_arrow_down;
        YinzMenuActivity.RESOURCE_MODE_ARROW_TINT = R.color.text_white;
        // its slide down and up
        YinzMenuActivity.RESOURCE_ID_SLIDE_DOWN_ANIM = R.anim.mode_switcher_slide_down;
        YinzMenuActivity.RESOURCE_ID_SLIDE_UP_ANIM = R.anim.mode_switcher_slide_up;
        YinzMenuActivity.INT_SLIDE_DOWN_DURATION = R.integer.mode_switcher_slide_down_duration;
        YinzMenuActivity.INT_SLIDE_UP_DURATION = R.integer.mode_switcher_slide_up_duration;
        // the extras of the web screen (WebActivity) that an ad's web link carries
        YinzMenuActivity.WEB_ACTIVITY_EXTRA_URL = "Web activity extra url";
        YinzMenuActivity.WEB_ACTIVITY_EXTRA_TITLE = "Web activity extra title";
        YinzMenuActivity.WEB_ACTIVITY_EXTRA_ANALYTICS_RES_MAJOR = "Web activity extra analytics major res";
        YinzMenuActivity.WEB_ACTIVITY_EXTRA_ANALYTICS_RES_MINOR = "Web activity extra analytics minor res";
        ModeSwitcherFragment.RESOURCE_LAYOUT_ID_MODE_SWITCHER_LAYOUT = R.layout.mode_switcher;
        // This one takes a view id from R.id, while its two neighbours take layouts.
        ModeSwitcherFragment.RESOURCE_LAYOUT_ID_MODE_SWITCHER_INSIDE_CONTAINER_LAYOUT = R.id.mode_switcher_container;
        ModeSwitcherFragment.RESOURCE_LAYOUT_ID_MODE_SWITCHER_ITEM_LAYOUT = R.layout.mode_switcher_item;
    }

    /** Reads the settings and the display facts. */
    public static void loadContextConfig(Context context)
    {
        Resources res = context.getResources();
        // Each URL is a plain concatenation with no separator added: root R and path P give R+P,
        // so the root and each path must join cleanly as written.
        String root = res.getString(R.string.server_root);
        // The default entry is stored before setBaseUrlFromKey looks up CURRENT_URL_ID, which
        // loadStaticConfig set to DEFAULT_URL_ID.
        BASE_URLS.put(DEFAULT_URL_ID, root + res.getString(R.string.app_server_path));
        setBaseUrlFromKey(CURRENT_URL_ID);
        CARDS_BASE_URL = root + res.getString(R.string.cards_server_path);
        BASE_CONFIG_URL = root + res.getString(R.string.config_server_path);
        YinzMenuActivity.LOC_CHECK_URL = root + res.getString(R.string.loc_check_path);
        YinzMenuActivity.SECONDSPLASH_ENABLED = res.getBoolean(R.bool.second_splash_enabled);
        // Built on BASE_CONFIG_URL from the line above, so it must stay after that line: root R,
        // config path C and splash path S give R+C+S.
        YinzMenuActivity.SECONDSPLASH_CONFIGSERVER_URL = BASE_CONFIG_URL + res.getString(R.string.second_splash_config_path);
        // A full URL of its own, not prefixed by server_root, so changing the root does not move
        // it.
        SIGNON_SERVER_URL = res.getString(R.string.signon_server_url);

        APP_ID = res.getString(R.string.app_id);
        APP_LEAGUE = res.getString(R.string.app_league);
        // Both get the same value here; getLeague reads LEAGUE, while the is...App checks read
        // APP_LEAGUE.
        LEAGUE = APP_LEAGUE;
        PRIMARY_COLOR = res.getString(R.string.team_primary_color);
        ALTERNATE_COLOR = res.getString(R.string.team_alternate_color);
        CARDS_STYLE_APP = res.getBoolean(R.bool.cards_style_app);
        // Read from a resource, independent of the screen-size test that sets isTABLET below.
        isTabletApp = res.getBoolean(R.bool.tablet_app);
        MULTIPLE_URLS = res.getBoolean(R.bool.multiple_urls);
        DARK_THEMED_URL_IDS = res.getStringArray(R.array.dark_themed_url_ids);
        VERSION_CHECK_ENABLED = res.getBoolean(R.bool.version_check_enabled);
        ROOT_DETECTION_ENABLED = res.getBoolean(R.bool.root_detection_enabled);
        NOTIFICATIONS_ENABLED = res.getBoolean(R.bool.notifications_enabled);
        SHOW_APP_RATE_DIALOG = res.getBoolean(R.bool.show_app_rate_dialog);
        RATE_APP_PROMPT_ENABLED = res.getBoolean(R.bool.rate_app_prompt_enabled);
        YinzMenuActivity.ONBOARDING_ENABLED = res.getBoolean(R.bool.onboarding_enabled);
        HIDE_RADIO_BUTTON_FOR_OUT_OF_MARKET = res.getBoolean(R.bool.hide_radio_button_for_out_of_market);
        GAMEDAY_ONLY = res.getBoolean(R.bool.gameday_only);
        USE_TITLE_BAR_LOGO = res.getBoolean(R.bool.use_title_bar_logo);
        USE_LIVE_ASSET_MEDIA_CARDS = res.getBoolean(R.bool.use_live_asset_media_cards);
        LogoFactory.loadTeamColors(res);
        // the app modes (the modes feed of the app server), the app itself the default until it loads
        ModeManager.init(BASE_URL + res.getString(R.string.modes_path), context,
                new Mode(APP_ID, res.getString(R.string.app_name), BASE_URL, CARDS_BASE_URL, null, true, false));

        // Taken at the time of the call, and the pixel width and height follow the current
        // orientation, so a later rotation shows up only if this runs again.
        DisplayMetrics metrics = res.getDisplayMetrics();
        DISPLAY_WIDTH = metrics.widthPixels;
        DISPLAY_HEIGHT = metrics.heightPixels;
        DISPLAY_DPI = metrics.densityDpi;
        DISPLAY_DENSITY_FACTOR = metrics.density;
        // A smallest width of 600 dp or more counts as a tablet: 600 gives true, 411 gives false.
        isTABLET = res.getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Requests report the location only once the user has granted it. */
    public static void initializeLocationState(Context context)
    {
        // The permission is checked at the time of the call; a later grant is not reflected until
        // this runs again.
        SERVER_GEO_REPORTING_ENABLED = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getBaseUrl() { return BASE_URL; }

    /**
     * This and the signon URL are null until loadContextConfig has run.
     */
    public static String getCardsBaseUrl() { return CARDS_BASE_URL; }

    public static String getSignonServerUrl() { return SIGNON_SERVER_URL; }

    public static String getLeague() { return LEAGUE; }

    public static boolean isCardsStyleApp() { return CARDS_STYLE_APP; }

    public static boolean isVersionCheckEnabled() { return VERSION_CHECK_ENABLED; }

    public static boolean isRootDetectionEnabled() { return ROOT_DETECTION_ENABLED; }

    /**
     * The literal is on the left, so a null APP_LEAGUE gives false instead of an exception.
     * Matching is exact and case-sensitive: "nba" matches none of these checks, and "NBADL"
     * matches only isNBADLeagueApp.
     */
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
