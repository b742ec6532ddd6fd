package com.belravel.common.android.ui.menu;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.belravel.common.android.R;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.ads.AdService;
import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.ads.PrerollConfig;
import com.belravel.common.android.analytics.ThirdPartyAnalyticsInterface;
import com.belravel.common.android.loading.YinzNodeListener;
import com.belravel.common.android.location.CheckLocationThread;
import com.belravel.common.android.location.YinzGeoFenceListener;
import com.belravel.common.android.location.YinzLocationManager;
import com.belravel.common.android.mode.ModeManager;
import com.belravel.common.android.radio.RadioButtonListener;
import com.belravel.common.android.radio.RadioData;
import com.belravel.common.android.radio.Stream;
import com.belravel.common.android.ui.FramedProgressSpinner;
import com.belravel.common.android.ui.ProgressSpinner;
import com.belravel.common.android.ui.menu.side.ExpandableNavigationMenu;
import com.belravel.common.android.ui.tabs.YinzBottomTabBar;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.VideoSplashHelper;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.residemenu.ResideMenu;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class YinzMenuActivity extends YinzActivity implements NavigationMenu.NavigationMenuListener, View.OnClickListener, YinzNodeListener, YinzBottomTabBar.BottomTabListener, ModeManager.OnModeSwitchListener {
    public static final String EXTRA_LOW_LEVEL_FEATURE = "Yinz Menu Activity is low level feature";
    public static final String TITLEBAR_COLOR_PARAM = "YinzMenuActivity title bar color param";
    public static final String AD_CLOSE_STRING = "YinzMenuActivity ad close button";
    public static final String APP_IMAGES_DIRECTORY = "Images";
    public static final String GOOGLE_PLAY_APP_URL = "market://details?id=";

    public static YinzMenuActivityYCUrlResolver GET_YCURL;
    public static NavigationMenuIntentResolver INTENT_RESOLVER;

    /**
     * The request codes differ so that onActivityResult can tell which settings screen returned.
     */
    protected static final int REQUEST_CODE_SETTINGS_WIFI = 11111;
    protected static final int REQUEST_CODE_SETTINGS_NETWORK = 22222;
    protected static final int REQUEST_CODE_SETTINGS_GPS = 33333;
    public static final int REQUEST_CODE_ONBOARDING = 44444;

    /**
     * Negative so it cannot collide with a valid generated view id, which is always positive.
     */
    public static final int INVALID_CONTAINER = -4;

    public static boolean NETWORK_MENU_CONFIG = false;
    public static boolean EXPAND_MENU_MODE = false;
    public static boolean ONBOARDING_ENABLED = false;

    private ProgressDialog subscriptionDialog;

    //Navigation Menu
    protected NavigationMenu menu;

    public static final int MAX_RADIO_RETRIES = 10;
    /**
     * Delay between radio retries in milliseconds; with MAX_RADIO_RETRIES at 10 this spans about
     * 20 seconds at most.
     */
    public static final int RETRY_DELAY = 2000;
    /**
     * Static, so the stream outlives the activity instance and is shared by every menu activity;
     * the geofence callbacks below depend on it being set while radio plays.
     */
    private static Stream currentRadioStream;
    /**
     * Five minutes expressed in milliseconds: 1000 * 60 * 5 = 300000.
     */
    public static final long RADIO_FIX_TIMEOUT = 1000 * 60 * 5;

    //Observables
    protected Observable<AdsData> adsDataConnectableObservable;

    //Subscriptions
    protected CompositeSubscription subscriptions;
    private Subscription menuReloadSubscription;
    private Subscription geoFencedMenuReloadSubscription;

    protected static String currentId = null;
    protected Fragment modeSwitcher = null;


    //Menu configurations
    public static boolean SUPPRESS_TRANSITIONS = false;
    public static boolean SIDE_MENU_MODE = false;

    //Views
    public static int RESOURCE_ID_ROOT;
    public static int RESOURCE_ID_MENU = 0;
    /**
     * Defaults to a single space rather than an empty string.
     */
    public static String RESOURCE_3D_BACKGROUND = " ";
    public static int RESOURCE_ID_3DBUTTON = 0;

    // Web activity extras
    public static String WEB_ACTIVITY_EXTRA_URL;
    public static String WEB_ACTIVITY_EXTRA_TITLE;
    public static String WEB_ACTIVITY_EXTRA_ANALYTICS_RES_MAJOR;
    public static String WEB_ACTIVITY_EXTRA_ANALYTICS_RES_MINOR;
    public static Intent WEB_ACTIVITY_INTENT = null;
    public interface NavigationMenuIntentResolver {
        Intent intentForEntry(Context context, NavigationMenuEntry e);
        Intent intentForEntryNoAnalytics(Context context, NavigationMenuEntry e);
    }

    /**
     * Resolves a YCURL from an Intent created at runtime from NavigationMenuEntry.intentForEntry(...)
     */
    public interface YinzMenuActivityYCUrlResolver {

        /**
         * Get the YCUrl
         * @param intent
         * The intent requested
         * @return
         * A String representing the YC URL, or null to get the default behavior
         */
        String getYCUrlforIntent(Intent intent);
    }

    /**
     * Shared static intent used to stop the radio service from any activity instance.
     */
    private static Intent radio_intent;
    private static boolean radio_launch_pending_refresh = false;
    public static boolean always_show_radio = true;
    public static ArrayList<String> radioScreens = new ArrayList<String>();

    private Handler handler;
    private String mTitle = "";
    public YinzToolbar titlebar;

    public int ALTERNATE_TOOLBAR_ID = 0;
    public int titlebarColor;

    /*
        Menu Reference Resources
     */
    protected int menuPosition;
    public static long SPLASH_DURATION = 5000;


    //Splash Ads
    public static boolean FADE_SPLASH = false;
    private ImageView splashView;
    public static boolean ADS_ENABLED = false;
    public static boolean GOOGLE_ADS_TESTING = false;
    private static final boolean DEBUG_DFP_SMART_ADS = false;
    public static String RESOURCE_STRING_GOOGLE_DOUBLECLICK_AD_UNIT_ID;
    private PublisherAdView gAdView;

    static public String AD_ANALYTICS_BAN_VIEW_RES_MAJOR_STRING;
    static public String AD_WEB_ANALYTICS_RES_MAJOR_STRING;
    static public String AD_NRL_SITE;

    /**
     * Thirty minutes in milliseconds: 1000 * 30 * 60 = 1800000. Held as an int, which is large
     * enough for this value.
     */
    public static int MARKET_CACHE_EXPIRATION_MILLIS = 1000*30*60;
    /**
     * Thirty minutes in milliseconds, 1800000, held as a long.
     */
    public static long MARKET_MAX_AGE_OF_FIX_MILLIS = 1000 * 60 * 30;
    /**
     * Accuracy threshold for a market location fix, given in the same units Location.getAccuracy
     * reports, which is meters.
     */
    public static float MARKET_MIN_ACCURACY = (float)1000;

    private static BaseConfig.MarketMode RADIO_MARKET = BaseConfig.MarketMode.UNKNOWN;
    private static BaseConfig.MarketMode MARKET = BaseConfig.MarketMode.UNKNOWN;
    private static boolean usingMarketSplash = false;

    public static boolean SECONDSPLASH_ENABLED = false;
    public static String SECONDSPLASH_URL;

    private ImageView secondsplashView;
    private Bitmap secondsplashImage;
    public boolean secondSplashDoesNotExist = false;

    private static RadioData radioData;

    private ArrayList<RadioButtonListener> radioButtonListeners = new ArrayList<RadioButtonListener>();

    public static boolean has_menu_radio = false, has_titlebar_radio = false;

    //Set once the user has been found outside of their radio market
    private boolean previouslyOutOfRadioMarket = false;

    //Whether an LBS prompt is currently showing
    protected boolean lbs_prompt_showing = false;

    //GA tracking
    private ThirdPartyAnalyticsInterface thirdPartyAnalyticsListener;

    boolean isEnoughSpaceAvailable = true;

    public static String PAGE_ID;


    //LOC CHECK
    public static String LOC_CHECK_URL;
    protected static YinzLocationManager.GeoFixRequest latest_request;
    private CheckLocationThread mCheckLocationThread;

    //Radio
    public static String RADIO_MSG_UNAUTH;
    public static String RADIO_MSG_LEAVING;
    private String monitor_id = "";
    public static int RESOURCE_ID_RADIO_ICON_ON = 0, RESOURCE_ID_RADIO_ICON_OFF = 0;
    public static boolean RADIO_ANIM_PULSE = false, unreadMessage = false;
    public static int RESOURCE_ID_RADIO_ANIMATION = 0;
    public static int RESOURCE_ID_RADIO_ERROR_TITLE = 0;
    public static int RESOURCE_ID_RADIO_ERROR_MSG = 0;
    public static int RESOURCE_STRING_RADIO_BRANDING_LOGO_URL = 0;

    //Titlebar resources
    public static int RESOURCE_ID_TITLEBAR = 0;
    public static int RESOURCE_ID_TITLEBAR_BACKROUND_ROOT = 0;
    public static int RESOURCE_ID_TITLEBAR_SPONSOR_ICON = 0;
    public static int RESOURCE_ID_TITLEBAR_SPONSOR_URL = 0;
    public static int RESOURCE_ID_TITLEBAR_DEFAULT_LOGO = 0;
    public static int RESOURCE_ID_TITLEBAR_RADIO_BUTTON_PLAY = 0; //Play button for radio support
    public static int RESOURCE_ID_TITLEBAR_RADIO_BUTTON_BUFFER = 0; //Buffering icon for radio support
    public static int RESOURCE_ID_TITLEBAR_RADIO_BUTTON_STOP = 0; //Stop button for radio support
    public static int RESOURCE_ID_TITLEBAR_RADIO_BUTTON_LABEL = 0; //Optional label
    public static int RESOURCE_ID_TITLEBAR_RADIO_BUTTON_LOGO = 0; //Optional logo

    public static int RESOURCE_ID_TITLEBAR_SPONSOR_FROM_ADS_SERVER = 0; // Titlebar sponsor - resource id that will be substituted after the sponsor has loaded from the network
    public static int RESOURCE_ID_TITLEBAR_LABEL_VIEW = 0; //Optional label for the titlebar
    public static int RESOURCE_LAYOUT_TITLEBAR_RADIO_BUTTON = 0;
    /* END TITLEBAR */

    public static boolean SIDE_MENU_TEST = false;

    public static boolean MULTIPLE_THEMES = false;

    public static boolean USE_TWITTERKIT = true;

    //Loyalty Alert
    public static int RESOURCE_ID_LOYALTY_ALERT_VIEW = 0;

    /* BEGIN 2ND SPLASH SCREEN */
    protected static File secondsplashFile;
    public static VideoSplashHelper videoSplashHelper;

    private ViewGroup secondSplashVideoViewContainer;
    private VideoView secondSplashVideoView;

    public static int RESOURCE_ID_SPLASH = 0;
    public static int RESOURCE_ID_SECONDSPLASH = 0;
    public static int RESOURCE_ID_SECOND_ANIMATED_VIDEO_SPLASH = 0;
    public static int RESOURCE_ID_SECOND_ANIMATED_VIDEO_SPLASH_CONTAINER = 0;
    public static long SECONDSPLASH_DURATION;

    public PrerollConfigListener prerollConfigListener;

    public static String SECONDSPLASH_CONFIGSERVER_URL;

    public static AdService.AdMediaListener adMediaListener;
    private boolean userCancelledLBSWindow;
    private boolean userDismissedGeoCheck;
    private ProgressDialog geoDialog;

    private static final String splash_name = "splash.jpg";
    private static final String market_splash_name = "market_splash.jpg";

    public static boolean USE_FRAME_ANIMATION_SPINNER = false;

    ViewGroup root;
    protected boolean isShowingSplash;

    private RadioButtonListener radioTitlebarListener;
    private RadioButtonListener radioMenuListener;

    protected View radioTitlebarButton;
    private ImageView radioTitlebarPlay, radioTitlebarStop, radioTitlebarBuffer;
    private TextView radioTitlebarLabel;
    protected Animation radioBufferingAnimation;

    private boolean lowLevelFeature;

    //Should we use a frame animation spinner instead of the progress spinner?
    protected FramedProgressSpinner frame_spinner;

    //Frame holding the frame spinner
    protected View frame_spinnerFrame;

    public static String RESOURCE_STRING_EVENT_MINOR_AD;
    public static String RESOURCE_STRING_RESOURCE_MAJOR_AD;

    //DFP Ads
    public static AdExtrasInterface adExtrasInterface;

    public static int RESOURCE_ID_CARDS_SERVER_BASE_URL = 0;
    public static int RESOURCE_ID_APP_SERVER_BASE_URL = 0;

    private FrameLayout frame;
    public static int RESOURCE_ID_FRAME = 0;

    protected View childView;

    protected FragmentManager manager;

    protected Resources resources;

    /*
        Good old fashion spinner
     */
    protected ProgressSpinner spinner;

    protected View spinnerFrame;

    protected View activityShield;

    protected View menuShield;

    protected boolean showAds;


    /*
        Overlay views
     */
    protected View overlayView;

    protected View fullOverlayView;


    protected TextView overlayHeader;

    protected TextView overlayLabel;

    protected TextView fullOverlayLabel;
    

    protected ImageView overlayLogo, overlaySponsor;

    protected ImageView sponsorImage;

    protected ImageView topSponsorImage;

    private ImageView titlebarImageView;

    private ImageView arrow;

    public static int RESOURCE_ID_OVERLAY = 0;
    public static int RESOURCE_ID_OVERLAY_HEADER = 0;
    public static int RESOURCE_ID_OVERLAY_LABEL = 0;
    public static int RESOURCE_ID_OVERLAY_SPONSOR = 0;
    public static int RESOURCE_ID_OVERLAY_LOGO = 0;
    public static int RESOURCE_ID_SPONSOR_IMAGE = 0;

    protected boolean isNFLFeature, isNHLFeature, isNBAFeature;

    //Advanced ad configs
    public enum AdSource{

        DOUBLECLICK,
        BELRAVEL,
        NONE;

        /**
         * Maps a short config code to an ad source. The caller must pass a non-null string.
         */
        public static AdSource fromString(String string){
            // A null string throws NullPointerException here; "YC" and the empty string both map
            // to BELRAVEL, and any other value, including lowercase "dc", falls through to NONE.
            if(string.equals("DC")){
                return DOUBLECLICK;
            }else if(string.equals("YC") || string.equals("")){
                return BELRAVEL;
            }else{
                return NONE;
            }
        }

    }

    protected AdSource adSource;


    /* Full page ads config */
    public static int RESOURCE_ID_FULL_PAGE_AD_IMAGE_FRAME = 0;
    public static int RESOURCE_ID_FULL_PAGE_AD_FRAME = 0;
    public static int RESOURCE_ID_FULL_PAGE_AD_VIEW = 0;
    public static int RESOURCE_ID_FULL_PAGE_AD_BUTTON = 0;
    private ViewGroup fullPageAdImageFrame;
    private ViewGroup fullPageAdFrame;
    private ImageView fullPageAdView;
    private View fullPageAdButton;
    private AdsData.Ad fullPageAd;
    private String fullPageAdKey;

    private AdsData.Ad dynamic_ad;

    public static int RESOURCE_ID_MENU_ICON = 0;
    public static int RESOURCE_ID_MENU_ICON_LIGHT = 0;
    public static int RESOURCE_ID_MENU_ICON_DARK = 0;

    public static int RESOURCE_ID_SPINNER = 0;
    public static int RESOURCE_ID_FRAME_SPINNER = 0;
    public static  int RESOURCE_ID_SPINNER_FRAME = 0;
    public static int RESOURCE_ID_FRAME_SPINNER_FRAME = 0;

    public static int RESOURCE_ID_STRING_DRAWER_OPEN = 0;
    public static int RESOURCE_ID_STRING_DRAWER_CLOSE = 0;
    public static int RESOURCE_ID_DRAWER_LIST = 0;
    public static int RESOURCE_ID_DRAWER_LAYOUT = 0;
    public static int RESOURCE_ID_ALERT = 0;
    public static int RESOURCE_ID_AD_VIEW = 0;
    public static int RESOURCE_ID_WEB_AD_VIEW = 0;
    public static int RESOURCE_ID_AD_FRAME = 0;

    public static int RESOURCE_ID_AD_IMAGE_FRAME = 0; //The frame that has a close-button, an X on the top right corner, and the ad image view aka:  the parent view for the ad_imageview and ad_close_button views.
    public static int RESOURCE_ID_AD_BUTTON = 0; //The button that is added to the frame. (the parent is the ad image frame(above))
    public static int RESOURCE_ID_SCROLL_VIEW = 0;
    public static int RESOURCE_ID_FULL_SCREEN_AD_FRAME = 0;
    public static int RESOURCE_ID_FULL_SCREEN_AD_WEB_VIEW = 0;
    public static int RESOURCE_ID_FULL_SCREEN_AD_BUTTON = 0;

    public static int RESOURCE_ID_ACTIVITY_TAB_BAR = 0;
    public static int RESOURCE_ID_ACTIVITY_TAB_BAR_LAYOUT = 0;

    public static int RESOURCE_ID_FULL_OVERLAY = 0;
    public static int RESOURCE_ID_FULL_OVERLAY_LABEL = 0;

    protected View loyaltyAlertView;

    protected View alert;

    private ViewGroup adFrame, adImageFrame;

    private ImageView adView;

    private View adButton;

    private WebView webAdView;

    // Width to height ratio of the web ad view
    private static final float WEB_ADVIEW_ASPECT_RATIO = 6.4F;

    private ViewGroup fullScreenAdFrame;

    private WebView fullScreenAdWebView;

    private View fullScreenAdButton;

    private DrawerLayout mDrawerLayout;

    protected ActionBarDrawerToggle mDrawerToggle;

    public static int RESOURCE_LAYOUT = 0;

    public static int RESOURCE_BOTTOM_BAR_ITEMS = 0;

    public static int RESOURCE_SIDE_ROOT = 0;

    public static int RESOURCE_NAV_ACTION_BAR = 0;

    protected View navActionBar;

    public static int RESOURCE_STRING_RESOURCE_MAJOR_RADIO_STREAM = 0;

    public static int RESOURCE_STRING_RESOURCE_MAJOR_LIVE_EVENT_AUDIO = 0;

    public static boolean USES_NAV_DRAWER = false;

    public ResideMenu resideMenu;
    protected ExpandableNavigationMenu sideMenu;
    protected ImageView sideMenuBackGroundImage, popoutMenubackgroundImage;
    protected FrameLayout sideMenuContainer;
    protected View sideActivityFrame;

    public static int RESOURCE_ID_SIDE_MENU = 0;
    public static int RESOURCE_ID_SIDE_MENU_BACKGROUND_IMAGE = 0;
    public static int RESOURCE_ID_SIDE_MENU_CONTAINER = 0;

    /**
     * Volatile because the tab list may be replaced from a background thread and read on the UI
     * thread.
     */
    protected volatile List<NavigationSideMenuEntry> tabs;

    protected View tabBarLayout;
    protected YinzBottomTabBar tabBar;

    public static int RESOURCE_ID_ANIMATION_FADE_IN = 0;
    public static int RESOURCE_ID_ANIMATION_FADE_OUT = 0;
    public static int RESOURCE_ID_SLIDE_DOWN_ANIM = 0;
    public static int INT_SLIDE_DOWN_DURATION = 0;
    public static int RESOURCE_ID_SLIDE_UP_ANIM = 0;
    public static int INT_SLIDE_UP_DURATION = 0;
    public static int RESOURCE_ID_ARROW_DOWN = 0;
    public static int RESOURCE_MODE_ARROW_TINT = 0;


    protected ImageView radioLogoView;

    public interface AdExtrasInterface{
        Bundle getAdExtras();
    }


    public interface PrerollConfigListener{
        void onPrerollConfigLoaded(PrerollConfig config);
    }

    // Reacts to geofence results for the currently playing radio stream
    private YinzGeoFenceListener geoRadioCallback = new YinzGeoFenceListener() {
        @Override
        public void onEnteringRadius() {
        }

        @Override
        public void onLeavingRadius() {
            /*
                User has left the radius of any stream that they are radio listening to.
                Throw up a warning and stop the service
             */
            Popup.popup(YinzMenuActivity.this, YinzMenuActivity.this.getString(R.string.radio_unavailable), TextUtils.isEmpty(RADIO_MSG_LEAVING)? getString(R.string.default_left_location_warning) : RADIO_MSG_LEAVING);
            // Stops the stream that was started with the shared static intent and stream, so both
            // must still refer to the playing stream when this fires.
            stopRadioService(radio_intent, currentRadioStream);
        }

        @Override
        public void onAcceptiblePositionFix(Location loc, YinzLocationManager.GeoFixRequest r) {
            DLog.v("onAcceptiblePositionFix");
            // Records the most recent acceptable request even when the fence is not server-side,
            // so later checks can reuse it.
            latest_request = r;
            // currentRadioStream is static and read without a null check, so a fix delivered after
            // the stream has been cleared would throw here. Only server-side fences trigger a
            // location check; other fence types ignore the fix apart from recording it.
            if(currentRadioStream.fence_type == Stream.FenceType.SERVER) {
                DLog.v("onAcceptible Position Fix callback for server-side fence in GeoRadioListener in YinzMenu");
                checkExistingLocationForRadio(r, loc);
            }
        }



        @Override
        public void onUnauthorizedLocation(YinzLocationManager.GeoFixRequest r) {
            /*
                The user is outside the market or the fix timed out, so we should show an alert and bail
             */
            if(r != null && r.reason == YinzLocationManager.GeoFixRequest.AcceptanceReason.TIMEOUT) {
                Popup.popup(YinzMenuActivity.this, YinzMenuActivity.this.getString(R.string.unknown_geolocation), YinzMenuActivity.this.getString(R.string.default_unknown_location_warning));
            } else {
                // Same fallback rule as the leaving message: a null or empty RADIO_MSG_UNAUTH uses
                // the default home-market text.
                Popup.popup(YinzMenuActivity.this, YinzMenuActivity.this.getString(R.string.radio_unavailable), TextUtils.isEmpty(RADIO_MSG_UNAUTH)? getString(R.string.default_home_market_only_warning) : RADIO_MSG_UNAUTH);
            }
            // Playback stops for both the timeout and the out-of-market case; only the wording of
            // the popup differs.
            stopRadioService(radio_intent, currentRadioStream);
            // Set after stopping so the flag reflects a completed eviction from the market.
            // Nothing here resets it to false.
            previouslyOutOfRadioMarket = true;
        }
    };

}
