/*
 * Base activity for menu screens. It wraps each screen in a shared shell layout: the subclass
 * content goes into an inner frame, and this class owns the titlebar, the side drawer or bottom
 * tab bar with an optional 3D menu, the banner, sponsor and full-page ads, the splash screens, a
 * mode switcher and a radio player gated by location and server market checks. onCreate builds the
 * shell through setupViews, then populateViews and populateTitlebar; onResume rebuilds tabs,
 * requests ads and prepares the mode switcher; onPause and onDestroy drop subscriptions and
 * listeners. Much state is static and so shared by every instance: the radio stream and data,
 * market status, the last navigated entry id, the splash file, and many resource ids the app must
 * set before use.
 */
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
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.Log;
import com.belravel.common.android.activity.NavigationManager;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.bus.events.NetworkMenuReloadComplete;
import com.belravel.common.android.bus.events.NetworkMenuReloadRequested;
import com.belravel.common.android.integrations.ProximityIntegrationManager;
import com.belravel.common.android.location.events.GeofenceStateChangeEvent;
import com.belravel.common.android.radio.RadioService;
import com.belravel.common.android.util.BitmapUtils;
import com.belravel.common.android.util.RxBus;
import com.belravel.residemenu.ResideMenuItem;
import rx.functions.Action1;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import com.squareup.picasso.Picasso;
import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.model.DynamicTitleBarData;
import com.belravel.common.android.radio.PulseRadioButtonListener;
import com.belravel.common.android.ui.DynamicTitlebarInflater;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ResourceCache;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.common.integration.util.URLResolver;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.webkit.WebChromeClient;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdSize;
import com.belravel.common.android.ads.AdData;
import com.belravel.common.android.analytics.events.AnalyticsBannerAdPageViewEvent;
import com.belravel.common.android.analytics.events.AnalyticsSponsorAdPageViewEvent;
import com.belravel.common.android.ui.UiUtils;
import com.belravel.common.android.util.ImageFormatter;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.belravel.common.android.analytics.AdobeManager;
import com.belravel.common.android.ui.menu.side.SideNavigationMenu;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import androidx.appcompat.app.AlertDialog;
import com.belravel.common.android.analytics.events.AnalyticsInMarketStatus;
import com.belravel.common.android.bus.events.RadioListenStartedEvent;
import com.belravel.common.android.location.GeoFencedVenueActivity;
import com.belravel.common.android.location.YinzGeoDispatcher;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.config.BaseConfig.MarketMode;
import com.belravel.common.android.xml.Node;
import java.util.Calendar;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.media.MediaPlayer;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.onboarding.interfaces.ProvideOnboardingConfig;
import com.belravel.common.android.util.FileSystemUtils;
import com.belravel.common.android.xml.NodeFactory;
import android.app.Activity;
import android.content.SharedPreferences.Editor;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.WindowManager.BadTokenException;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import android.content.res.ColorStateList;
import android.view.Menu;
import android.view.MenuItem;
import com.belravel.common.android.mode.Mode;

/**
 * Implements the menu, node-loading, bottom-tab and mode-switch listener interfaces so the side
 * menu, tab bar and mode manager can call back into it. It is abstract, so each screen supplies
 * its content through setContentView and may override the protected hooks near the end of the
 * class.
 */
public abstract class YinzMenuActivity extends YinzActivity implements NavigationMenu.NavigationMenuListener, View.OnClickListener, YinzNodeListener, YinzBottomTabBar.BottomTabListener, ModeManager.OnModeSwitchListener {
    /**
     * Intent extra key read into lowLevelFeature in onCreate. onCreate spells out the same literal
     * rather than using this constant, so the two must stay equal.
     */
    public static final String EXTRA_LOW_LEVEL_FEATURE = "Yinz Menu Activity is low level feature";
    /**
     * Intent extra key for a title bar color. startActivity writes it when titlebarColor is
     * nonzero and onCreate reads it back, so a color chosen on one screen carries into the next.
     * Both places spell out the literal, which must match this value.
     */
    public static final String TITLEBAR_COLOR_PARAM = "YinzMenuActivity title bar color param";
    /**
     * Tag set on all three ad close buttons in setupViews.
     */
    public static final String AD_CLOSE_STRING = "YinzMenuActivity ad close button";
    /**
     * Directory name for the downloaded second-splash images; the splash methods repeat the
     * literal instead of using this constant.
     */
    public static final String APP_IMAGES_DIRECTORY = "Images";
    /**
     * Prefix for a store details link; promptDownload builds the same prefix followed by the
     * entry's package name.
     */
    public static final String GOOGLE_PLAY_APP_URL = "market://details?id=";

    public static YinzMenuActivityYCUrlResolver GET_YCURL;
    /**
     * Turns a clicked menu entry into an Intent in navigationItemClicked, where a null result
     * means nothing is launched. It is static, so replacing it changes navigation for every menu
     * activity.
     */
    public static NavigationMenuIntentResolver INTENT_RESOLVER = new NavigationMenuUrlResolver();

    /**
     * Request codes for the settings screens opened by the location and Wi-Fi prompts.
     * onActivityResult clears lbs_prompt_showing for the network and GPS codes and passes the
     * Wi-Fi code on to the superclass.
     */
    protected static final int REQUEST_CODE_SETTINGS_WIFI = 11111;
    protected static final int REQUEST_CODE_SETTINGS_NETWORK = 22222;
    protected static final int REQUEST_CODE_SETTINGS_GPS = 33333;
    /**
     * When onboarding returns with this code, onActivityResult hides the splashes without
     * animation and restores touch input.
     */
    public static final int REQUEST_CODE_ONBOARDING = 44444;

    /**
     * Returned by the default getModeSwitcherContainerViewId. hasModeSwitcher reads it as no
     * container, which turns off the mode switcher paths in populateTitlebar, onPause, onClick and
     * setupModeSwitcher.
     */
    public static final int INVALID_CONTAINER = -4;

    public static boolean NETWORK_MENU_CONFIG = false;
    /**
     * When true, setupViews takes the expandable side menu branch even if the side-menu view's
     * class alone would not send it there.
     */
    public static boolean EXPAND_MENU_MODE = false;
    /**
     * When true, the timed path in showSplash fades the first splash only if the application
     * provides an onboarding config with pages to show. onSplashGone, called right after, still
     * hides any splash that is visible.
     */
    public static boolean ONBOARDING_ENABLED = false;

    /**
     * Created by the first showSubscriptionSpinner call and reset to null when
     * hideSubscriptionSpinner dismisses it.
     */
    private ProgressDialog subscriptionDialog;

    //Navigation Menu
    protected NavigationMenu menu;

    public static final int MAX_RADIO_RETRIES = 10;
    public static final int RETRY_DELAY = 2000;
    /**
     * The stream chosen for playback. It is static, so it persists across menu activities. It is
     * set by setRadioStream, the stream picker and toggleRadio, and read by the geofence callback,
     * analytics and the radio button listeners.
     */
    private static Stream currentRadioStream;
    /**
     * 1000 * 60 * 5 = 300000 ms, the same span as the literal timeout used by the single-fix
     * requests below.
     */
    public static final long RADIO_FIX_TIMEOUT = 1000 * 60 * 5;

    //Observables
    protected Observable<AdsData> adsDataConnectableObservable;

    //Subscriptions
    protected CompositeSubscription subscriptions;
    /**
     * Registered in onCreate on the named mode-update bus and unsubscribed only in onDestroy, so
     * menu reloads still arrive while the activity is paused.
     */
    private Subscription menuReloadSubscription;
    /**
     * Set only when isGeoFencedMenuEnabled returns true. It turns geofence state changes into menu
     * reload requests.
     */
    private Subscription geoFencedMenuReloadSubscription;

    /**
     * Id of the last menu entry navigated to. It is static, so every menu activity sees the same
     * value. navigationItemClicked compares the clicked id with it to choose between popping back
     * and launching a new screen.
     */
    protected static String currentId = null;
    /**
     * Fragment returned by getModeSwitcherFragment; setupModeSwitcher adds it hidden.
     */
    protected Fragment modeSwitcher = null;


    //Menu configurations
    public static boolean SUPPRESS_TRANSITIONS = false;
    public static boolean SIDE_MENU_MODE = false;

    //Views
    public static int RESOURCE_ID_ROOT;
    public static int RESOURCE_ID_MENU = 0;
    public static String RESOURCE_3D_BACKGROUND = " ";
    public static int RESOURCE_ID_3DBUTTON = 0;

    // Web activity extras
    public static String WEB_ACTIVITY_EXTRA_URL;
    public static String WEB_ACTIVITY_EXTRA_TITLE;
    public static String WEB_ACTIVITY_EXTRA_ANALYTICS_RES_MAJOR;
    public static String WEB_ACTIVITY_EXTRA_ANALYTICS_RES_MINOR;
    public static Intent WEB_ACTIVITY_INTENT = null;
    /**
     * Strategy behind INTENT_RESOLVER. navigationItemClicked calls intentForEntry and treats a
     * null result as nothing to launch.
     */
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
     * One Intent for RadioService, created by the first onCreate and shared statically, so start
     * and stop calls from any menu activity target the same service.
     */
    private static Intent radio_intent;
    /**
     * Set by onRadioMarketUpdateSuccess when the check finds the user in market. The next
     * setRadioStream consumes it and calls initiateRadioService again, so playback starts once
     * stream data is in place.
     */
    private static boolean radio_launch_pending_refresh = false;
    /**
     * When true, setRadioStream shows the titlebar radio button even if no stream is flagged to
     * show on home.
     */
    public static boolean always_show_radio = true;
    /**
     * Analytics major strings of the screens that get a titlebar radio button; see
     * childScreenTitlebarRadioEnabled.
     */
    public static ArrayList<String> radioScreens = new ArrayList<String>();

    /**
     * Main-thread handler created in onCreate. setSwitcherVisibility posts delayed callbacks on
     * it, and onPause removes all of them.
     */
    private Handler handler;
    /**
     * Title handed to DynamicTitlebarInflater by applyTitlebarStyling.
     */
    private String mTitle = "";
    public YinzToolbar titlebar;

    /**
     * When nonzero, setupViews hides the default titlebar and leaves the titlebar field null, so
     * titlebar code must then handle a null titlebar.
     */
    public int ALTERNATE_TOOLBAR_ID = 0;
    /**
     * Color taken from the incoming intent. startActivity passes it on, and navigationItemClicked
     * clears it so a jump through the menu starts without it.
     */
    public int titlebarColor;

    /*
        Menu Reference Resources
     */
    protected int menuPosition;
    /**
     * Milliseconds the first splash stays up before showSplash moves on.
     */
    public static long SPLASH_DURATION = 5000;


    //Splash Ads
    public static boolean FADE_SPLASH = false;
    /**
     * First splash image. showSplash, hideSplashScreens and the second-splash code expect the
     * layout to contain it.
     */
    private ImageView splashView;
    public static boolean ADS_ENABLED = false;
    public static boolean GOOGLE_ADS_TESTING = false;
    private static final boolean DEBUG_DFP_SMART_ADS = false;
    public static String RESOURCE_STRING_GOOGLE_DOUBLECLICK_AD_UNIT_ID;
    /**
     * Banner view created for each request in requestDoubleClickAd and destroyed in onDestroy.
     */
    private PublisherAdView gAdView;

    static public String AD_ANALYTICS_BAN_VIEW_RES_MAJOR_STRING;
    static public String AD_WEB_ANALYTICS_RES_MAJOR_STRING;
    static public String AD_NRL_SITE;

    /**
     * 1000 * 30 * 60 = 1,800,000 ms, which is 30 minutes.
     */
    public static int MARKET_CACHE_EXPIRATION_MILLIS = 1000*30*60;
    /**
     * 1000 * 60 * 30 = 1,800,000 ms. It goes with MARKET_MIN_ACCURACY into the location params of
     * both the market and the radio checks.
     */
    public static long MARKET_MAX_AGE_OF_FIX_MILLIS = 1000 * 60 * 30;
    /**
     * Accuracy limit passed into the location params of the market and radio checks.
     */
    public static float MARKET_MIN_ACCURACY = (float)1000;

    /**
     * Radio market status, static and shared. It is set from radioData's home-market code or,
     * after a server check, through setRadioMarket. UNKNOWN makes radioMarketStatusKnown false,
     * which keeps the check's retry ladder going.
     */
    private static BaseConfig.MarketMode RADIO_MARKET = BaseConfig.MarketMode.UNKNOWN;
    /**
     * App market status, kept apart from the radio one. setMarket sets it; the splash code reads
     * it to choose market-only splashes.
     */
    private static BaseConfig.MarketMode MARKET = BaseConfig.MarketMode.UNKNOWN;
    /**
     * True when the download chose the market-only splash image. showSecondSplash reads that file
     * only when both this and inMarket are true.
     */
    private static boolean usingMarketSplash = false;

    public static boolean SECONDSPLASH_ENABLED = false;
    /**
     * Image URL chosen by downloadSecondSplashImageAndVideo.
     */
    public static String SECONDSPLASH_URL;

    private ImageView secondsplashView;
    private Bitmap secondsplashImage;
    /**
     * Set when showSecondSplash finds nothing to show. hideSplash then clears the touch-blocking
     * window flag even when it hides the first splash.
     */
    public boolean secondSplashDoesNotExist = false;

    /**
     * Streams and home-market code stored by setRadioStream, static and shared. radioMarketStatus
     * reads it without a null check, so it must be set before that method is called.
     */
    private static RadioData radioData;

    /**
     * Button listeners that updateRadioButtonStates refreshes together and setRadioListeners
     * registers with RadioService. setRadioStream replaces it with an empty list when there are no
     * streams.
     */
    private ArrayList<RadioButtonListener> radioButtonListeners = new ArrayList<RadioButtonListener>();

    /**
     * Static flags. has_menu_radio is set when the side menu supplies a radio row.
     * has_titlebar_radio gates the titlebar radio button and the RadioService listener added in
     * onResume.
     */
    public static boolean has_menu_radio = false, has_titlebar_radio = false;

    //Set once the user has been found outside of their radio market
    private boolean previouslyOutOfRadioMarket = false;

    //Whether an LBS prompt is currently showing
    protected boolean lbs_prompt_showing = false;

    //GA tracking
    private ThirdPartyAnalyticsInterface thirdPartyAnalyticsListener;

    /**
     * Result of the space check in the layout pass that showFullPageDFPAd posts.
     */
    boolean isEnoughSpaceAvailable = true;

    /**
     * Random eight-digit page id. It is regenerated at the end of each updateAd and substituted
     * into web ad URLs.
     */
    public static String PAGE_ID;


    //LOC CHECK
    public static String LOC_CHECK_URL;
    /**
     * Latest accepted fix request passed to the radio geofence callback. The radio success and
     * failure handlers cancel it and reset it to null. It is static, so all instances share it.
     */
    protected static YinzLocationManager.GeoFixRequest latest_request;
    /**
     * Kept so onDestroy can close the market check thread.
     */
    private CheckLocationThread mCheckLocationThread;

    //Radio
    public static String RADIO_MSG_UNAUTH;
    /**
     * Texts for the popups shown when the user is out of market or leaves the area; when a text is
     * empty, a default string resource is used.
     */
    public static String RADIO_MSG_LEAVING;
    private String monitor_id = "";
    /**
     * Menu radio icons. updateRadioButtonStates shows the on icon while buffering or playing and
     * the off icon otherwise.
     */
    public static int RESOURCE_ID_RADIO_ICON_ON = 0, RESOURCE_ID_RADIO_ICON_OFF = 0;
    /**
     * RADIO_ANIM_PULSE chooses PulseRadioButtonListener over RadioButtonListener for the titlebar
     * button.
     */
    public static boolean RADIO_ANIM_PULSE = false, unreadMessage = false;
    public static int RESOURCE_ID_RADIO_ANIMATION = 0;
    /**
     * Optional overrides for the radio error popup; 0 keeps the built-in title and text.
     */
    public static int RESOURCE_ID_RADIO_ERROR_TITLE = 0;
    public static int RESOURCE_ID_RADIO_ERROR_MSG = 0;
    /**
     * String resource whose value is the radio logo URL; 0 turns off the titlebar radio logo.
     */
    public static int RESOURCE_STRING_RADIO_BRANDING_LOGO_URL = 0;

    //Titlebar resources
    public static int RESOURCE_ID_TITLEBAR = 0;
    /**
     * String resource holding the name prefix of the per-theme titlebar drawable, used when
     * MULTIPLE_THEMES is on.
     */
    public static int RESOURCE_ID_TITLEBAR_BACKROUND_ROOT = 0;
    /**
     * The sponsor icon drawable. It works with the string resource below that holds its link; the
     * button appears only when this id is nonzero and showTitlebarSponsorIcon returns true.
     */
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
    /**
     * Layout inflated for the titlebar radio button.
     */
    public static int RESOURCE_LAYOUT_TITLEBAR_RADIO_BUTTON = 0;
    /* END TITLEBAR */

    public static boolean SIDE_MENU_TEST = false;

    /**
     * When true, populateTitlebar chooses the titlebar background drawable by appending the
     * current resource id to a name prefix.
     */
    public static boolean MULTIPLE_THEMES = false;

    public static boolean USE_TWITTERKIT = true;

    //Loyalty Alert
    public static int RESOURCE_ID_LOYALTY_ALERT_VIEW = 0;

    /* BEGIN 2ND SPLASH SCREEN */
    protected static File secondsplashFile;
    /**
     * Created once in onCreate and shared statically. It holds the video splash downloads, their
     * versions and playback.
     */
    public static VideoSplashHelper videoSplashHelper;

    private ViewGroup secondSplashVideoViewContainer;
    private VideoView secondSplashVideoView;

    public static int RESOURCE_ID_SPLASH = 0;
    public static int RESOURCE_ID_SECONDSPLASH = 0;
    public static int RESOURCE_ID_SECOND_ANIMATED_VIDEO_SPLASH = 0;
    public static int RESOURCE_ID_SECOND_ANIMATED_VIDEO_SPLASH_CONTAINER = 0;
    /**
     * Second splash time in ms. The download sets it from the config's Duration attribute, which
     * is in seconds; a value of 0 makes showSecondSplash skip the second splash.
     */
    public static long SECONDSPLASH_DURATION;

    /**
     * Receives the preroll config from the ad data in updateAd; when it is null, the config is
     * only logged.
     */
    public PrerollConfigListener prerollConfigListener;

    /**
     * Config URL listing the splash images and videos, fetched by
     * downloadSecondSplashImageAndVideo.
     */
    public static String SECONDSPLASH_CONFIGSERVER_URL;

    /**
     * Receives clicks on video, audio and video-site ads from handleAdClick.
     */
    public static AdService.AdMediaListener adMediaListener;
    /**
     * Set when the user cancels a location or Wi-Fi prompt; read through userCanceledLbsDialog.
     */
    private boolean userCancelledLBSWindow;
    /**
     * Set when the user backs out of the location dialog. The next initiateRadioService call
     * clears it and returns without starting anything.
     */
    private boolean userDismissedGeoCheck;
    /**
     * Progress dialog for location checks. hideGeoFixingSpinner sets it to null, so it is rebuilt
     * after each hide.
     */
    private ProgressDialog geoDialog;

    /**
     * File names for the regular and the market-only second splash image; the methods below repeat
     * these literals.
     */
    private static final String splash_name = "splash.jpg";
    private static final String market_splash_name = "market_splash.jpg";

    /**
     * Makes the spinner methods use the frame-animation spinner instead of ProgressSpinner.
     */
    public static boolean USE_FRAME_ANIMATION_SPINNER = false;

    ViewGroup root;
    /**
     * True from showSplash until onSplashGone.
     */
    protected boolean isShowingSplash;

    /**
     * Titlebar and side-menu radio listeners. Each is created once and later given new views
     * through setButtonData.
     */
    private RadioButtonListener radioTitlebarListener;
    private RadioButtonListener radioMenuListener;

    protected View radioTitlebarButton;
    private ImageView radioTitlebarPlay, radioTitlebarStop, radioTitlebarBuffer;
    private TextView radioTitlebarLabel;
    protected Animation radioBufferingAnimation;

    /**
     * Read from the intent extra in onCreate and returned by lowLevelFeature().
     */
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

    /**
     * Inner frame that holds the subclass content; both setContentView overrides replace its
     * children.
     */
    private FrameLayout frame;
    public static int RESOURCE_ID_FRAME = 0;

    /**
     * Root of the subclass content. The overridden findViewById searches only inside it.
     */
    protected View childView;

    /**
     * Fragment manager set by setupModeSwitcher and used for every switcher transaction.
     */
    protected FragmentManager manager;

    protected Resources resources;

    /*
        Good old fashion spinner
     */
    protected ProgressSpinner spinner;

    protected View spinnerFrame;

    protected View activityShield;

    protected View menuShield;

    /**
     * Set true in onCreate; a subclass sets it false to stop updateAd from showing ads.
     */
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

    /**
     * Mode logo in the titlebar. populateTitlebar creates it when a mode switcher exists, and
     * setupModeSwitcher and onModeSwitched load images into it.
     */
    private ImageView titlebarImageView;

    /**
     * Down arrow next to the mode logo; it is rotated to 180 while the switcher shows and back to
     * 0 when it is hidden.
     */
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

    /**
     * Set from defaultAdSource in onCreate. A null value or NONE makes adsEnabled return false.
     */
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
    /**
     * Full-page ad currently on screen; its id and type drive the analytics and click handling.
     */
    private AdsData.Ad fullPageAd;
    /**
     * Analytics key from startFullPageAdView, ended on pause, on close and on click.
     */
    private String fullPageAdKey;

    /**
     * Banner ad last applied by setBannerAd; a click on adView handles this ad.
     */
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

    /**
     * Found in setUpTitlebar; null when the layout has no drawer.
     */
    private DrawerLayout mDrawerLayout;

    /**
     * Drawer toggle, synced in onPostCreate.
     */
    protected ActionBarDrawerToggle mDrawerToggle;

    public static int RESOURCE_LAYOUT = 0;

    public static int RESOURCE_BOTTOM_BAR_ITEMS = 0;

    public static int RESOURCE_SIDE_ROOT = 0;

    public static int RESOURCE_NAV_ACTION_BAR = 0;

    protected View navActionBar;

    public static int RESOURCE_STRING_RESOURCE_MAJOR_RADIO_STREAM = 0;

    public static int RESOURCE_STRING_RESOURCE_MAJOR_LIVE_EVENT_AUDIO = 0;

    /**
     * Set true by setUpTitlebar when a drawer layout exists, after which navigationItemClicked
     * closes the drawer following each pick. It is static, so once set it stays true for later
     * activities.
     */
    public static boolean USES_NAV_DRAWER = false;

    /**
     * 3D menu, built once by setUp3DMenu. onBackPressed and moreTabClicked use it when the 3D
     * more-menu option is on.
     */
    public ResideMenu resideMenu;
    protected ExpandableNavigationMenu sideMenu;
    protected ImageView sideMenuBackGroundImage, popoutMenubackgroundImage;
    protected FrameLayout sideMenuContainer;
    protected View sideActivityFrame;

    public static int RESOURCE_ID_SIDE_MENU = 0;
    public static int RESOURCE_ID_SIDE_MENU_BACKGROUND_IMAGE = 0;
    public static int RESOURCE_ID_SIDE_MENU_CONTAINER = 0;

    /**
     * Entries shown in the bottom tab bar. When the list is null or empty, loadTabs and onResume
     * rebuild it from the side menu.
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

    /**
     * Supplies a bundle that requestDoubleClickAd adds as network extras to banner requests.
     */
    public interface AdExtrasInterface{
        Bundle getAdExtras();
    }


    /**
     * Notified from updateAd with the preroll config of each ads result that carries a config.
     */
    public interface PrerollConfigListener{
        void onPrerollConfigLoaded(PrerollConfig config);
    }

    // Reacts to geofence results for the currently playing radio stream
    private YinzGeoFenceListener geoRadioCallback = new YinzGeoFenceListener() {
        @Override
        public void onEnteringRadius() {
        }

        // Fired when the user leaves the fence of the playing stream. The popup shows
        // RADIO_MSG_LEAVING or a default text, then playback stops.
        @Override
        public void onLeavingRadius() {
            /*
                User has left the radius of any stream that they are radio listening to.
                Throw up a warning and stop the service
             */
            Popup.popup(YinzMenuActivity.this, YinzMenuActivity.this.getString(R.string.radio_unavailable), TextUtils.isEmpty(RADIO_MSG_LEAVING)? getString(R.string.default_left_location_warning) : RADIO_MSG_LEAVING);
            stopRadioService(radio_intent, currentRadioStream);
        }

        // Only server-side fences are checked against the server here. For any other fence type,
        // the request is stored in latest_request and nothing more happens.
        @Override
        public void onAcceptiblePositionFix(Location loc, YinzLocationManager.GeoFixRequest r) {
            DLog.v("onAcceptiblePositionFix");
            latest_request = r;
            if(currentRadioStream.fence_type == Stream.FenceType.SERVER) {
                DLog.v("onAcceptible Position Fix callback for server-side fence in GeoRadioListener in YinzMenu");
                checkExistingLocationForRadio(r, loc);
            }
        }



        // A timeout gets the unknown-location message; any other reason gets the home-market
        // message. Setting previouslyOutOfRadioMarket makes the next check in initiateRadioService
        // force a fresh fix.
        @Override
        public void onUnauthorizedLocation(YinzLocationManager.GeoFixRequest r) {
            /*
                The user is outside the market or the fix timed out, so we should show an alert and bail
             */
            if(r != null && r.reason == YinzLocationManager.GeoFixRequest.AcceptanceReason.TIMEOUT) {
                Popup.popup(YinzMenuActivity.this, YinzMenuActivity.this.getString(R.string.unknown_geolocation), YinzMenuActivity.this.getString(R.string.default_unknown_location_warning));
            } else {
                Popup.popup(YinzMenuActivity.this, YinzMenuActivity.this.getString(R.string.radio_unavailable), TextUtils.isEmpty(RADIO_MSG_UNAUTH)? getString(R.string.default_home_market_only_warning) : RADIO_MSG_UNAUTH);
            }
            stopRadioService(radio_intent, currentRadioStream);
            previouslyOutOfRadioMarket = true;
        }
    };

    /**
     * True while geoDialog is on screen; the dialog's back handler reads it.
     */
    private boolean geoDialogShowing = false;


    /**
     * Requested switcher visibility. toggleModeSwitcherView flips it, and it is reset on pause and
     * after a mode switch.
     */
    private boolean shouldShowSwitcher = false;

    /**
     * Blocks overlapping switcher animations. It is set when a toggle starts and cleared after the
     * slide duration, or in onResume.
     */
    protected boolean isSwitching = false;


    /**
     * The order of steps matters: the handler and video helper come first, then the intent extras,
     * then setupViews, so that populateViews and populateTitlebar find their views. The radio
     * intent is created only once for all instances.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        if (videoSplashHelper == null) videoSplashHelper = new VideoSplashHelper(this);

        Intent intent = getIntent();
        // Only an extra that is present overwrites titlebarColor, so an intent without it keeps 0,
        // which startActivity reads as no color.
        if (intent.hasExtra("YinzMenuActivity title bar color param"))
            titlebarColor = intent.getIntExtra("YinzMenuActivity title bar color param", Color.BLACK);
        // Portrait is forced only on phones, and only when getLockToPortrait agrees.
        if (!BaseConfig.isTabletApp && getLockToPortrait())
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (getApplicationContext() instanceof ThirdPartyAnalyticsInterface) {
            thirdPartyAnalyticsListener = (ThirdPartyAnalyticsInterface) getApplicationContext();
        }

        lowLevelFeature = intent.getBooleanExtra("Yinz Menu Activity is low level feature", false);

        if (BaseConfig.MULTIPLE_URLS) {
            isNBAFeature = BaseConfig.isNBAFeature();
            isNHLFeature = BaseConfig.isNHLFeature();
            isNFLFeature = BaseConfig.isNFLFeature();
        }
        resources = this.getResources();
        // defaultAdSource is a hook; a subclass that returns NONE turns ads off.
        adSource = defaultAdSource();
        subscriptions = new CompositeSubscription();
        showAds = true;

        setupViews();
        populateViews();

        // radio_intent is static, so later activities reuse the one created first.
        if (radio_intent == null)
            radio_intent = new Intent(this, RadioService.class);

        // A null titlebar is left untouched.
        if (hideorshowTitlebar() && titlebar != null) {
            titlebar.setVisibility(View.VISIBLE);
            populateTitlebar();
        } else if (titlebar != null) {
            titlebar.setVisibility(View.GONE);
        }

        Log.w("YinzMenuActivity", "Registering network menu relod complete in" + YinzMenuActivity.this.toString());
        // Reload completions on the named bus rebuild the menu and tabs in this instance; the
        // subscription lives until onDestroy.
        menuReloadSubscription = RxBus.getNamedInstance("MODE_UPDATE_BUS").register(NetworkMenuReloadComplete.class, new Action1<NetworkMenuReloadComplete>() {
            @Override
            public void call(NetworkMenuReloadComplete networkMenuReloadComplete) {
                reloadMenu();
            }
        });

        // Each geofence change posts a reload request from the UI thread; the reload-complete
        // event then comes back through the subscription above.
        if (isGeoFencedMenuEnabled()) {
            geoFencedMenuReloadSubscription = RxBus.getInstance().register(GeofenceStateChangeEvent.class, new Action1<GeofenceStateChangeEvent>() {
                @Override
                public void call(GeofenceStateChangeEvent geofenceStateChangeEvent) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RxBus.getNamedInstance("MODE_UPDATE_BUS").post(new NetworkMenuReloadRequested());
                        }
                    });
                }
            });
        }
    }



    /**
     * Marks the tab bar stale, reloads the side menu entries and empties tabs, so loadTabs
     * rebuilds the tabs from the new entries instead of reusing the old list. With a bottom bar,
     * loadTabs is run through runOnUiThread because this method runs from a bus callback.
     */
    private void reloadMenu() {

        Log.w("YinzMenuActivity", "received network menu relod complete in " + YinzMenuActivity.this.toString());

        if (tabBar != null) {
            tabBar.needsRefresh = true;
        }
        if (sideMenu != null) {
            sideMenu.loadEntries();
            clearTabs();
        }
        if (ExpandableNavigationMenu.isBottomNav()) {
            //figure out if we need to reload the tabs
            runOnUiThread(new Runnable() {
                public void run() {
                    loadTabs();
                }
            });
        }
    }


    /**
     * Rebuilds the 3D menu items from sideMenu.entries. An entry is kept only if it is an Android
     * entry that matches the device: on a tablet it must be a tablet entry, on a phone a mobile
     * entry. items and itemEntries grow in step, so a click on item i resolves to
     * itemEntries.get(i). This reads sideMenu whenever resideMenu exists.
     */
    private void reload3dMenu() {
        if (resideMenu != null) {
            DLog.v("residecheck", "reload 3D menu");
            List<ResideMenuItem> items = new ArrayList<ResideMenuItem>();
            final List<NavigationSideMenuEntry> itemEntries = new ArrayList<NavigationSideMenuEntry>();
            for (NavigationSideMenuEntry item : sideMenu.entries) {

                if (item != null) {
                    if ((!BaseConfig.isTABLET || item.isTabletEntry()) && (BaseConfig.isTABLET || item.isMobileEntry())
                            && item.isAndroidEntry()) {
                        items.add(new ResideMenuItem(this, item.type.name(),
                                item.url, item.icon_uri, item.name, item.getTintColorWhenIn3d()));
                        itemEntries.add(item);
                    }
                }
            }
            // With a header image, item 0 is the header and a blank item is added at the end; both
            // map to null entries, and navigationItemClicked ignores a null entry.
            if (!TextUtils.isEmpty(ExpandableNavigationMenu.headerImageUrl)) {
                items.add(0, new ResideMenuItem(this, ExpandableNavigationMenu.headerImageUrl));
                itemEntries.add(0, null);
                // The trailing null item pairs with a trailing null entry, so item i still maps to
                // itemEntries index i when a header is present.
                items.add(items.size(), new ResideMenuItem(this, null));
                itemEntries.add(null);

                if (sideMenu != null && sideMenu.entries.size() > 0 && sideMenu.entries.get(0) != null) {
                    // Entries are padded with a leading and trailing null only once: the get(0) !=
                    // null check stops a second reload from padding again.
                    sideMenu.entries.add(0, null);
                    sideMenu.entries.add(sideMenu.entries.size(), null);
                }

            }
            for (int i = 0; i < items.size(); i++) {
                final int finalI = i;
                items.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Index i refers to itemEntries, which holds the entry behind each item.
                        navigationItemClicked(itemEntries.get(finalI));
                    }
                });

            }
            resideMenu.setMenuItems(items, ResideMenu.DIRECTION_RIGHT);
        }
    }


    /**
     * Emptying tabs makes the next loadTabs or onResume rebuild the tab bar from sideMenu.
     */
    private void clearTabs() {
        if (tabs != null)
            tabs.clear();
    }


    /**
     * Runs only when the side menu, its entries and the tab bar all exist and the tabs are missing
     * or stale. New tabs come from sideMenu.entries: if the entry count equals the bar capacity
     * and no entry is a MENU_OPEN link, all of them fill the bar; if a MENU_OPEN entry exists, the
     * tabs run up to and including it; otherwise one slot is left for an extra element. Stale tabs
     * that still exist are set again, with the extra element only when entries remain.
     */
    public void loadTabs() {
        if (sideMenu != null
                && sideMenu.entries != null
                && tabBar != null &&
                (tabs == null || tabs.isEmpty() || tabBar.needsRefresh)) {
            if (tabs == null || tabs.isEmpty()) {
                int maxElements = getResources().getInteger(RESOURCE_BOTTOM_BAR_ITEMS);
                boolean needs_extra_element = false;
                int menuOpenIndex = 0;
                boolean hasMenuOpenElement = false;
                // menuOpenIndex counts entries up to and including the first MENU_OPEN entry; with
                // MENU_OPEN in third place, the loop stops at 3. When no such entry exists, the
                // count ends at the number of entries but hasMenuOpenElement stays false.
                for (NavigationSideMenuEntry entry : sideMenu.entries) {
                    menuOpenIndex++;
                    if (entry != null && entry.url != null && entry.url.contains("MENU_OPEN")) {
                        hasMenuOpenElement = true;
                        break;
                    }
                }

                if (sideMenu.entries.size() == maxElements && !hasMenuOpenElement) {
                    needs_extra_element = false;

                    tabs = sideMenu.popEntries(maxElements);
                    tabBar.setTabs(this, tabs, needs_extra_element);

                } else {
                    if (menuOpenIndex > 0 && hasMenuOpenElement) {
                        tabs = sideMenu.popEntries(menuOpenIndex);
                        tabBar.setTabs(this, tabs, false);

                    } else {
                        // Example: a capacity of 5 from RESOURCE_BOTTOM_BAR_ITEMS and 8 entries
                        // with no MENU_OPEN give popEntries(4), plus an extra element for the
                        // fifth slot.
                        needs_extra_element = true;

                        tabs = sideMenu.popEntries(maxElements - 1);
                        tabBar.setTabs(this, tabs, needs_extra_element);

                    }

                }
            } else {
                tabBar.setTabs(this, tabs, sideMenu.entries.size() > 0);
            }
            // The 3D menu is rebuilt after the tabs are taken, so it lists whatever remains in
            // sideMenu.entries.
            reload3dMenu();

            // With a tab bar, the drawer is locked closed; moreTabClicked opens it by a direct
            // call instead of a swipe.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            tabBar.setVisibility(View.VISIBLE);
            tabBarLayout.setVisibility(View.VISIBLE);
        }

    }



    /**
     * The radio listener is added only when there is a titlebar radio, but onPause removes it in
     * every case. On each resume, ads are requested again, the stored menu position is restored,
     * proximity indicators are added to the titlebar, tabs are built if still empty, the 3D menu
     * is set up and the mode switcher is prepared.
     */
    @Override
    protected void onResume() {
        if (BitmapUtils.MEMORY_DEBUG)
            BitmapUtils.memoryCheck(this);
        if (has_titlebar_radio) {
            RadioService.addRadioListener(radioServiceListener);
            updateRadioButtonStates();
            resumeRadioAnimationIfBuffering();
        }
        super.onResume();
        // Clears a switch guard that can be left set, because onPause removes the handler
        // callbacks that would otherwise clear it.
        isSwitching = false;

        updateAd();
        // sideMenu may be null when no expandable menu was found.
        if (sideMenu != null)
            sideMenu.setPosition(menuPosition);

        // Each indicator view from the proximity manager is added to the right side of the
        // titlebar.
        ArrayList<View> views = ProximityIntegrationManager.getIndicatorViews(this);
        if (views.size() > 0 && titlebar != null) {
            for (View v : views)
                titlebar.setAdditionalRightView(this, v, true);
        }

        // Uses the same tab selection as loadTabs, but only when tabs are empty, and the bar's
        // visibility follows hideorshowBottomNav.
        if (ExpandableNavigationMenu.isBottomNav()) {
            if (sideMenu != null && sideMenu.entries != null) {
                if (tabs == null || tabs.isEmpty()) {
                    int maxElements = getResources().getInteger(RESOURCE_BOTTOM_BAR_ITEMS);
                    boolean needs_extra_element = false;
                    int menuOpenIndex = 0;
                    boolean hasMenuOpenElement = false;
                    for (NavigationSideMenuEntry entry : sideMenu.entries) {
                        menuOpenIndex++;
                        if (entry.url.contains("MENU_OPEN")) {
                            hasMenuOpenElement = true;
                            break;
                        }
                    }

                    if (sideMenu.entries.size() == maxElements && !hasMenuOpenElement) {
                        needs_extra_element = false;

                        tabs = sideMenu.popEntries(maxElements);
                        tabBar.setTabs(this, tabs, needs_extra_element);

                    } else {
                        if (menuOpenIndex > 0 && hasMenuOpenElement) {
                            tabs = sideMenu.popEntries(menuOpenIndex);
                            tabBar.setTabs(this, tabs, false);

                        } else {
                            needs_extra_element = true;

                            tabs = sideMenu.popEntries(maxElements - 1);
                            tabBar.setTabs(this, tabs, needs_extra_element);

                        }

                    }


                    reload3dMenu();

                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                    if (hideorshowBottomNav()) {
                        tabBar.setVisibility(View.VISIBLE);
                        tabBarLayout.setVisibility(View.VISIBLE);
                    } else {
                        tabBar.setVisibility(View.GONE);
                        tabBarLayout.setVisibility(View.GONE);
                    }
                    tabBarLayout.invalidate();
                }

            }
        }

        // setUp3DMenu builds the menu on its first call and only reloads the items after that.
        if (ExpandableNavigationMenu.is3dMoreMenu()) {
            setUp3DMenu();
        }

        setupModeSwitcher();
    }


    /**
     * Creates the ResideMenu once, with 3D on, the configured background and a 0.6 scale, attaches
     * it to this activity, and adds items using the same filter and header padding as
     * reload3dMenu. Both swipe directions are disabled, so only openMenu calls and item clicks
     * drive the menu.
     */
    private void setUp3DMenu() {
        DLog.v("residecheck", "inside 3D menu");
        if (resideMenu != null) {
            reload3dMenu();
            return;
        }

        // A ResideMenu is built and attached once; later resumes only reload its items.
        resideMenu = new ResideMenu(this);
        resideMenu.setUse3D(true);
        if (resideMenu != null && !TextUtils.isEmpty(ExpandableNavigationMenu.getBackgroundImageUrl()))
            resideMenu.setBackground(ExpandableNavigationMenu.getBackgroundImageUrl(), getApplicationContext());

        resideMenu.attachToActivity(this);
        resideMenu.setScaleValue(0.6f);

        List<ResideMenuItem> items = new ArrayList<ResideMenuItem>();
        final List<NavigationSideMenuEntry> itemEntries = new ArrayList<NavigationSideMenuEntry>();
        for (NavigationSideMenuEntry item : sideMenu.entries) {
            if (item != null) {
                if ((!BaseConfig.isTABLET || item.isTabletEntry()) && (BaseConfig.isTABLET || item.isMobileEntry())
                        && item.isAndroidEntry()) {
                    items.add(new ResideMenuItem(this, item.type.name(),
                            item.url, item.icon_uri, item.name, item.getTintColorWhenIn3d()));
                    itemEntries.add(item);
                }
            }
        }


        if (!TextUtils.isEmpty(ExpandableNavigationMenu.headerImageUrl)) {
            items.add(0, new ResideMenuItem(this, ExpandableNavigationMenu.headerImageUrl));
            itemEntries.add(0, null);
            items.add(items.size(), new ResideMenuItem(this, null));
            itemEntries.add(null);

            if (sideMenu != null && sideMenu.entries.size() > 0 && sideMenu.entries.get(0) != null) {
                sideMenu.entries.add(0, null);
                sideMenu.entries.add(sideMenu.entries.size(), null);
            }

        }


        for (int i = 0; i < items.size(); i++) {
            final int finalI = i;
            resideMenu.addMenuItem(items.get(i), ResideMenu.DIRECTION_RIGHT);
            items.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigationItemClicked(itemEntries.get(finalI));
                }
            });

        }

        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);

    }



    /**
     * Stops radio callbacks, ends the full-page ad view timer and drops the ad subscriptions so no
     * result lands on a paused screen; updateAd in onResume subscribes again. The mode switcher is
     * hidden and pending handler posts are removed.
     */
    @Override
    protected void onPause() {
        RadioService.removeRadioListener(radioServiceListener);
        AnalyticsManager.endFullPageAdView(fullPageAdKey);
        // Clearing drops the current subscriptions but keeps the composite usable, so
        // subscriptions added after resume still run.
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.clear();
        }
        videoSplashHelper.clearSubscriptions();
        super.onPause();
        shouldShowSwitcher = false;
        if (hasModeSwitcher()) {
            shouldShowSwitcher = false;
            // The switcher is hidden and the arrow reset, so the screen resumes with the switcher
            // closed.
            manager.beginTransaction().hide(modeSwitcher).commit();
            arrow.setRotation(0);
            modeSwitcherHidden();
        }
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

    }


    /**
     * Removes this activity from the navigation stack and from the radio service, tears down the
     * side menu, destroys the banner ad view, closes the market check thread and unsubscribes both
     * bus subscriptions before the superclass runs.
     */
    @Override
    protected void onDestroy() {
        NavigationManager.removeActivity(this);
        RadioService.removeRadioListener(radioMenuListener);
        RadioService.removeRadioListener(radioTitlebarListener);
        if (sideMenu != null) {
            sideMenu.removeListener();
            sideMenu.cleanUp();
        }

        thirdPartyAnalyticsListener = null;

        if (gAdView != null) {
            gAdView.destroy();
        }

        if (mCheckLocationThread != null)
            mCheckLocationThread.close();

        if (menuReloadSubscription != null && !menuReloadSubscription.isUnsubscribed()) {
            menuReloadSubscription.unsubscribe();
            Log.w("YinzMenuActivity", "unsubscribing from " + "network menu reload complete in " + YinzMenuActivity.this.toString());
        }

        if (geoFencedMenuReloadSubscription != null && !geoFencedMenuReloadSubscription.isUnsubscribed())
            geoFencedMenuReloadSubscription.unsubscribe();


        super.onDestroy();

    }


    /**
     * Removes this activity from NavigationManager before finishing; onDestroy removes it again
     * later.
     */
    @Override
    public void finish() {
        NavigationManager.removeActivity(this);
        super.finish();
    }


    /**
     * When the 3D menu is open, back only closes it; otherwise back works as usual. This expects
     * resideMenu to exist whenever the 3D option is on, which setUp3DMenu in onResume arranges.
     */
    @Override
    public void onBackPressed() {

        if (ExpandableNavigationMenu.is3dMoreMenu()) {
            if (resideMenu.isOpened()) {
                resideMenu.closeMenu();
                return;
            }
        }
        super.onBackPressed();
    }



    /**
     * Added in onResume and removed in onPause. radioAnalyticsKey pairs the page view started in
     * onStarted with the one ended in onStopped.
     */
    private RadioService.RadioServiceListener radioServiceListener = new RadioService.RadioServiceListener() {

        String radioAnalyticsKey;

        @Override
        public void onStopped(RadioService.RadioStoppageReason radioStoppageReason) {

            if (radio_intent != null)
                stopRadioService(radio_intent, currentRadioStream);

            String msg_title = "Radio Error";
            String msg_text = "An error has occurred attempting to play this stream.  Please try again later.";
            // Only ERROR shows a popup, using the override strings when their ids are nonzero;
            // other reasons end the page view without a message. The ERROR case falls into
            // default, which only breaks.
            switch (radioStoppageReason) {
                case ERROR:
                    if (RESOURCE_ID_RADIO_ERROR_TITLE != 0)
                        msg_title = getString(RESOURCE_ID_RADIO_ERROR_TITLE);
                    if (RESOURCE_ID_RADIO_ERROR_MSG != 0)
                        msg_text = getString(RESOURCE_ID_RADIO_ERROR_MSG);
                    Popup.popup(YinzMenuActivity.this, msg_title, msg_text);
                    DLog.v("Radio", "Updating radio state from error");
                    // runOnUiThread runs the refresh at once when already on the UI thread and
                    // posts it otherwise, since it touches views.
                    YinzMenuActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateRadioButtonStates();
                        }
                    });
                default:
                    break;

            }
            AnalyticsManager.endPageView(radioAnalyticsKey);
        }

        @Override
        public void onStarted() {

            // With several URL groups, the current group id tags the radio page view; otherwise
            // the tag is null. With no stream, the stream id is empty.
            String urlId = null;
            if (BaseConfig.MULTIPLE_URLS) {
                urlId = BaseConfig.CURRENT_URL_ID;
            }

            String radioStreamId = "";
            if (currentRadioStream != null)
                radioStreamId = currentRadioStream.id;
            radioAnalyticsKey = AnalyticsManager.startPageView(getRadioStreamAnalyticsMajorString(), radioStreamId, getAnalyticsGanString(), urlId);


        }

        @Override
        public void onBufferingStarted() {
        }


    };


    /**
     * Only an acceptable fix leads anywhere: it sends the location to the server check.
     * Unauthorized results, timeouts included, and radius events are ignored here. The timer in
     * requestSingleMarketFix reports failure if the request can still be cancelled.
     */
    private YinzGeoFenceListener marketCheckCallback = new YinzGeoFenceListener() {

        @Override
        public void onAcceptiblePositionFix(Location location, YinzLocationManager.GeoFixRequest request) {
            DLog.v("MarketCheck", "onAcceptiblePositionFix for Market Check");
            checkExistingLocationForMarket(request, location);
        }

        @Override
        public void onUnauthorizedLocation(YinzLocationManager.GeoFixRequest request) {
            if (request != null && request.reason == YinzLocationManager.GeoFixRequest.AcceptanceReason.TIMEOUT) {
                // nothing is done for an unauthorized location
            }
        }

        @Override
        public void onEnteringRadius() {
        }

        @Override
        public void onLeavingRadius() {
        }
    };


    /**
     * Besides setting the platform title, builds a titlebar layout that shows the title and a
     * message-center button, hides the titlebar's left views and adds the layout. It uses the
     * inherited inflate field when set, or else a LayoutInflater. With a null title or no
     * titlebar, only the platform title is set.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        LayoutInflater inflater = LayoutInflater.from(this);
        if(title != null && inflater != null && titlebar != null){
            final ConstraintLayout titlebarLayout;
            if(inflate != null){
                titlebarLayout = (ConstraintLayout) inflate.inflate(R.layout.titlebar_layout, titlebar, false);
            } else {
                titlebarLayout = (ConstraintLayout)inflater.inflate(R.layout.titlebar_layout, titlebar, false);
            }

            TextView textView = titlebarLayout.findViewById(R.id.titlebar_title_text_view);
            textView.setText(title);
            titlebarLayout.findViewById(R.id.titlebar_message_center).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The message center is opened through the URL resolver without launching;
                    // this class's startActivity then passes on any titlebar color.
                    String url = "yc://feature/MESSAGE_CENTER";

                    if (url != null && !TextUtils.isEmpty(url)) {
                        Intent i = BaseApplication.urlResolver.intentForUrl(url, YinzMenuActivity.this, URLResolver.LaunchType.DO_NOT_LAUNCH);
                        startActivity(i);
                    }
                }
            });

            titlebar.hideAllLeftViews();
            titlebar.addView(titlebarLayout);
        }
    }


    /**
     * Fills the titlebar once the views exist: per-theme background, titlebar radio button, title
     * display, colors from the current primary color, sponsor icon, and, with a mode switcher, a
     * centered mode logo plus a tinted arrow. onCreate calls it when hideorshowTitlebar returns
     * true. Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
     * getPrimaryColor must return a valid color.
     */
    protected void populateTitlebar()
    {
        //Set the titlebar background resource
        if (MULTIPLE_THEMES == true)
        {
            DLog.v("Retrieving titlebar resource: CURRENT_URL_ID" + BaseConfig.CURRENT_URL_ID +
            " getCurrentResourceId(): " + BaseConfig.getCurrentResourceId());
            // Example: a prefix string of titlebar_bg_ and a resource id of 2 give titlebar_bg_2,
            // which is looked up as a drawable.
            String resName = resources.getString(RESOURCE_ID_TITLEBAR_BACKROUND_ROOT) + BaseConfig.getCurrentResourceId();
            DLog.v("Setting titlebar resource: " + resName);
            int resourceId = ResourceCache.retrieveDrawableResourceId(this, resName);
            this.titlebar.setBackgroundResource(resourceId);
        }

        //Setup titlebar right view(s)
        if (has_titlebar_radio == true){
            DLog.v("Found has titlebar radio");
            //If the child has radio enabled, then setup the radio
            //The button view in the menu

            if (this.childScreenTitlebarRadioEnabled() == true)
            {
                DLog.v("Found child titlebar radio enabled");
                // The button starts GONE; setRadioStream shows it once stream data arrives.
                radioTitlebarButton = inflate.inflate(RESOURCE_LAYOUT_TITLEBAR_RADIO_BUTTON, null);
                radioTitlebarBuffer = radioTitlebarButton.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_BUFFER);
                radioTitlebarPlay = radioTitlebarButton.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_PLAY);
                radioTitlebarStop = radioTitlebarButton.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_STOP);
                radioTitlebarLabel = radioTitlebarButton.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_LABEL);
                radioTitlebarButton.setOnClickListener(YinzMenuActivity.this);
                radioTitlebarButton.setVisibility(View.GONE);

                //Setup button listener or update button
                //Radio button listener for the child button
                this.titlebar.setAdditionalRightView(this, radioTitlebarButton);

                // The listener is created once and added to radioButtonListeners; later calls
                // rebind it to the new views, so the list gets no duplicates.
                if (this.radioTitlebarListener == null)
                {
                    if (RADIO_ANIM_PULSE == true){
                        this.radioTitlebarListener = new PulseRadioButtonListener(YinzMenuActivity.this, radioTitlebarButton,
                                radioTitlebarPlay, radioTitlebarStop, radioTitlebarBuffer, YinzMenuActivity.currentRadioStream);
                    }else{
                        this.radioTitlebarListener = new RadioButtonListener(YinzMenuActivity.this, radioTitlebarButton,
                                radioTitlebarPlay, radioTitlebarStop, radioTitlebarBuffer, YinzMenuActivity.currentRadioStream);
                    }
                    this.radioButtonListeners.add(this.radioTitlebarListener);
                }
                else
                {
                    this.radioTitlebarListener.setButtonData(YinzMenuActivity.this, radioTitlebarButton,
                            radioTitlebarPlay, radioTitlebarStop, radioTitlebarBuffer, YinzMenuActivity.currentRadioStream);
                }

                //Radio branding
                if ((RESOURCE_STRING_RADIO_BRANDING_LOGO_URL != 0) &&
                        (RESOURCE_ID_TITLEBAR_RADIO_BUTTON_LOGO != 0))
                {
                    //Set the logo
                    radioLogoView = radioTitlebarButton.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_LOGO);
                    String logoUrl = this.getResources().getString(RESOURCE_STRING_RADIO_BRANDING_LOGO_URL);

                    // A cached logo is shown at once; otherwise it is fetched and shown when a
                    // non-null bitmap arrives.
                    if (ThumbnailCache.containsImageForUrl(logoUrl))
                    {
                        Bitmap bitmap = ThumbnailCache.cachedImageForUrl(logoUrl);
                        radioLogoView.setImageBitmap(bitmap);
                        radioLogoView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        ThumbnailCache.retreiveImage(mainHandler, logoUrl, new ImageCache.ImageCacheListener()
                        {
                            @Override
                            public void onImageRetreived(String url, Bitmap bmp, Object tag) {
                                if (bmp != null)
                                {
                                    radioLogoView.setImageBitmap(bmp);
                                    radioLogoView.setVisibility(View.VISIBLE);
                                }

                            }
                        }, null);
                    }
                }

                this.updateRadioButtonStates();
            }
        }

        //Make sure the action bar title is visible
        this.getSupportActionBar().setDisplayShowTitleEnabled(true);

        // Check if the titlebar has a configured background color, and use it if so.
        if(this.getSupportActionBar() != null && this.titlebarColor != 0) {
            // Applied only when a color came in with the intent; 0 means none was given.
            this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(this.titlebarColor));
        }

        //Change status bar color
        changeStatusBarColor(Color.parseColor(BaseConfig.getPrimaryColor()));

        Log.w("Mode", "Tint color: change titlebar color: primary: " + BaseConfig.getPrimaryColor() + " alternate:" + BaseConfig.getAlternateColor());

        //Titlebar color
        if(titlebar != null) {
            // setBackgroundColor replaces any background set earlier, including the per-theme
            // drawable above.
            titlebar.setBackgroundColor(Color.parseColor(BaseConfig.getPrimaryColor()));
        }

        //Change or add the sponsor icon if needed
        if (RESOURCE_ID_TITLEBAR_SPONSOR_ICON != 0)
        {
            // The sponsor button opens its URL through the resolver; an empty URL string does
            // nothing.
            if (this.showTitlebarSponsorIcon() == true)
            {
                //Add the button
                this.titlebar.setAdditionalRightUntintedIconButton(this, RESOURCE_ID_TITLEBAR_SPONSOR_ICON, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        String urlString = YinzMenuActivity.this.getResources().getString(RESOURCE_ID_TITLEBAR_SPONSOR_URL);
                        if (urlString.isEmpty() == false)
                        {
                            Intent intent = BaseApplication.urlResolver.intentForUrl(urlString, YinzMenuActivity.this, URLResolver.LaunchType.DO_NOT_LAUNCH);
                            YinzMenuActivity.this.startActivity(intent);
                        }
                    }
                }, 1);
            }
        }

        // Set up the mode switching custom titlebar
        if (hasModeSwitcher()) {

            // The mode logo and the arrow are both sized to their content and centered
            // horizontally; setupModeSwitcher attaches their click handlers later.
            Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;

            titlebarImageView = new ImageView(this);

            // The inherited status bar color is set to match the mode's primary color.
            YinzActivity.STATUS_BAR_COLOR = Color.parseColor(BaseConfig.getPrimaryColor());

            if(!TextUtils.isEmpty(ModeManager.getCurrentMode().getTitlebarLogoUrl())) {
                Picasso picasso = Picasso.get();
                picasso.load(ModeManager.getCurrentMode().getTitlebarLogoUrl()).into(titlebarImageView);
            }

            titlebarImageView.setContentDescription(getString(R.string.accessibility_app_mode_button));

            titlebar.addView(titlebarImageView, lp);

            arrow = new ImageView(this);
            Drawable drawable = ContextCompat.getDrawable(this, RESOURCE_ID_ARROW_DOWN);
            arrow.setImageDrawable(drawable);
            // mutate keeps this tint from reaching other users of the same drawable.
            DrawableCompat.setTint(drawable.mutate(), ContextCompat.getColor(this,RESOURCE_MODE_ARROW_TINT));
            titlebar.addView(arrow, lp);
        }
    }


    /**
     * Builds the titlebar radio button the same way populateTitlebar does, but returns it for
     * DynamicTitlebarInflater instead of adding it. Returns null when there is no titlebar radio.
     * When this screen is not listed in radioScreens, it returns whatever radioTitlebarButton
     * already holds.
     */
    public View setUpRadioButtonInDynamicTitleBar(){
        //Setup titlebar right view(s)
        if (has_titlebar_radio == true){
            DLog.v("Found has titlebar radio");
            //If the child has radio enabled, then setup the radio
            //The button view in the menu

            if (this.childScreenTitlebarRadioEnabled() == true)
            {
                Log.d("DynamicTitlebar","Found child titlebar radio enabled");
                radioTitlebarButton = inflate.inflate(RESOURCE_LAYOUT_TITLEBAR_RADIO_BUTTON, null);
                radioTitlebarBuffer = radioTitlebarButton.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_BUFFER);
                radioTitlebarPlay = radioTitlebarButton.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_PLAY);
                radioTitlebarStop = radioTitlebarButton.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_STOP);
                radioTitlebarLabel = radioTitlebarButton.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_LABEL);
                radioTitlebarButton.setOnClickListener(YinzMenuActivity.this);
                radioTitlebarButton.setVisibility(View.GONE);

                //Setup button listener or update button
                //Radio button listener for the child button

                if (this.radioTitlebarListener == null)
                {
                    if (RADIO_ANIM_PULSE == true){
                        this.radioTitlebarListener = new PulseRadioButtonListener(YinzMenuActivity.this, radioTitlebarButton,
                                radioTitlebarPlay, radioTitlebarStop, radioTitlebarBuffer, YinzMenuActivity.currentRadioStream);
                    }else{
                        this.radioTitlebarListener = new RadioButtonListener(YinzMenuActivity.this, radioTitlebarButton,
                                radioTitlebarPlay, radioTitlebarStop, radioTitlebarBuffer, YinzMenuActivity.currentRadioStream);
                    }
                    this.radioButtonListeners.add(this.radioTitlebarListener);
                }
                else
                {
                    this.radioTitlebarListener.setButtonData(YinzMenuActivity.this, radioTitlebarButton,
                            radioTitlebarPlay, radioTitlebarStop, radioTitlebarBuffer, YinzMenuActivity.currentRadioStream);
                }

                //Radio branding
                if ((RESOURCE_STRING_RADIO_BRANDING_LOGO_URL != 0) &&
                        (RESOURCE_ID_TITLEBAR_RADIO_BUTTON_LOGO != 0))
                {
                    //Set the logo
                    radioLogoView = radioTitlebarButton.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_LOGO);
                    String logoUrl = this.getResources().getString(RESOURCE_STRING_RADIO_BRANDING_LOGO_URL);

                    if (ThumbnailCache.containsImageForUrl(logoUrl))
                    {
                        Bitmap bitmap = ThumbnailCache.cachedImageForUrl(logoUrl);
                        radioLogoView.setImageBitmap(bitmap);
                        radioLogoView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        ThumbnailCache.retreiveImage(mainHandler, logoUrl, new ImageCache.ImageCacheListener()
                        {
                            @Override
                            public void onImageRetreived(String url, Bitmap bmp, Object tag) {
                                if (bmp != null)
                                {
                                    radioLogoView.setImageBitmap(bmp);
                                    radioLogoView.setVisibility(View.VISIBLE);
                                }

                            }
                        }, null);
                    }
                }

                this.updateRadioButtonStates();
            }
            return radioTitlebarButton;
        }
        return null;
    }

    /**
     * Expects a titlebar to exist; the field is null when ALTERNATE_TOOLBAR_ID is set.
     */
    public void showTitlebar() {
        this.titlebar.setVisibility(View.VISIBLE);
    }


    /**
     * Expects a titlebar to exist; the field is null when ALTERNATE_TOOLBAR_ID is set.
     */
    public void hideTitlebar() {
        this.titlebar.setVisibility(View.GONE);
    }


    /**
     * Colors the titlebar. With dynamic data, it removes every titlebar view and rebuilds the
     * contents from DynamicTitleBarData, using mTitle, the default logo and a newly built radio
     * button. If the inflater builds no view, the titlebar is left empty.
     */
    public void applyTitlebarStyling(int primary, int accentColor, DynamicTitleBarData dynamicTitleBarData) {
        DLog.v("Mode","Custom titlebar styling");
        titlebar.setBackgroundColor(primary);
        titlebar.setTitleTextColor(accentColor);
        if (dynamicTitleBarData!=null) {
            titlebar.removeAllViews();
            DynamicTitlebarInflater viewConstructor = new DynamicTitlebarInflater(YinzMenuActivity.this,dynamicTitleBarData);
            View titlebarView = viewConstructor.constructTitlebar(
                    titlebar,
                    mTitle,
                    accentColor,
                    primary,
                    RESOURCE_ID_TITLEBAR_DEFAULT_LOGO,
                    setUpRadioButtonInDynamicTitleBar());
            if (titlebarView != null) {
                titlebar.addView(titlebarView);
            }
        }
    }


    protected boolean lowLevelFeature() {
        return lowLevelFeature;
    }


    /**
     * Inflates the shell layout through super, because this class's setContentView puts layouts
     * inside the frame, and finds shell views with super.findViewById, because findViewById here
     * searches only childView. Resource ids come from the static fields, so the app must set them
     * before the first activity starts. The three ad close buttons must exist, since their tags
     * are set without null checks.
     */
    protected void setupViews() {
        try {
            // If the layout id is not found, the configuration is reloaded and inflation is tried
            // once more; a second failure propagates.
            super.setContentView(RESOURCE_LAYOUT);
        } catch (Resources.NotFoundException e) {
            BaseApplication.loadConfiguration();
            super.setContentView(RESOURCE_LAYOUT);
        }

        frame = (FrameLayout) super.findViewById(RESOURCE_ID_FRAME);


        sponsorImage = (ImageView) super.findViewById(RESOURCE_ID_SPONSOR_IMAGE);
        topSponsorImage = (ImageView) super.findViewById(com.belravel.common.android.R.id.yinz_menu_activity_sponsor_header_top);
        splashView = (ImageView) super.findViewById(RESOURCE_ID_SPLASH);
        secondsplashView = (ImageView) super.findViewById(RESOURCE_ID_SECONDSPLASH);
        secondSplashVideoView = (VideoView) super.findViewById(RESOURCE_ID_SECOND_ANIMATED_VIDEO_SPLASH);
        secondSplashVideoViewContainer = (ViewGroup) super.findViewById(RESOURCE_ID_SECOND_ANIMATED_VIDEO_SPLASH_CONTAINER);
        // Run early so the menu icon and listeners match the service state; on a new instance the
        // listener list is empty.
        updateRadioButtonStates();

        alert = super.findViewById(RESOURCE_ID_ALERT);
        spinner = (ProgressSpinner) super.findViewById(RESOURCE_ID_SPINNER);
        spinnerFrame = super.findViewById(RESOURCE_ID_SPINNER_FRAME);

        if(USE_FRAME_ANIMATION_SPINNER) {
            frame_spinner = (FramedProgressSpinner) super.findViewById(RESOURCE_ID_FRAME_SPINNER);
            frame_spinnerFrame = super.findViewById(RESOURCE_ID_FRAME_SPINNER_FRAME);
        }

        overlayView = super.findViewById(RESOURCE_ID_OVERLAY);
        overlayLabel = (TextView) super.findViewById(RESOURCE_ID_OVERLAY_LABEL);
        overlayHeader = (TextView) super.findViewById(RESOURCE_ID_OVERLAY_HEADER);
        overlayLogo = (ImageView) super.findViewById(RESOURCE_ID_OVERLAY_LOGO);
        overlaySponsor = (ImageView) super.findViewById(RESOURCE_ID_OVERLAY_SPONSOR);

        fullOverlayView = super.findViewById(RESOURCE_ID_FULL_OVERLAY);
        fullOverlayLabel = (TextView) super.findViewById(RESOURCE_ID_FULL_OVERLAY_LABEL);

        adFrame = (ViewGroup) super.findViewById(RESOURCE_ID_AD_FRAME);
        adImageFrame = (ViewGroup) super.findViewById(RESOURCE_ID_AD_IMAGE_FRAME);
        adView = (ImageView) super.findViewById(RESOURCE_ID_AD_VIEW);

        fullPageAdFrame = (ViewGroup) super.findViewById(RESOURCE_ID_FULL_PAGE_AD_FRAME);
        fullPageAdImageFrame = (ViewGroup) super.findViewById(RESOURCE_ID_FULL_PAGE_AD_IMAGE_FRAME);
        fullPageAdView = (ImageView) super.findViewById(RESOURCE_ID_FULL_PAGE_AD_VIEW);

        fullScreenAdFrame = (ViewGroup) super.findViewById(RESOURCE_ID_FULL_SCREEN_AD_FRAME);
        fullScreenAdWebView = (WebView) super.findViewById(RESOURCE_ID_FULL_SCREEN_AD_WEB_VIEW);
        fullScreenAdButton = super.findViewById(RESOURCE_ID_FULL_SCREEN_AD_BUTTON);
        fullScreenAdButton.setTag("YinzMenuActivity ad close button");

        webAdView = (WebView) super.findViewById(RESOURCE_ID_WEB_AD_VIEW);
        adButton = super.findViewById(RESOURCE_ID_AD_BUTTON);
        adButton.setTag("YinzMenuActivity ad close button");
        fullPageAdButton = super.findViewById(RESOURCE_ID_FULL_PAGE_AD_BUTTON);
        fullPageAdButton.setTag("YinzMenuActivity ad close button");

        sideActivityFrame = super.findViewById(RESOURCE_SIDE_ROOT);

        DLog.v("Menu","LOOKING FOR MENU");
        // The expandable menu branch runs when EXPAND_MENU_MODE is on or the side-menu view is an
        // ExpandableNavigationMenu; otherwise sideMenu stays null.
        if(!EXPAND_MENU_MODE && !(superFindViewById(RESOURCE_ID_SIDE_MENU) instanceof ExpandableNavigationMenu)) {
            DLog.v("Menu","SIDE MENU FOUND");

        }
        else {
            DLog.v("Menu","EXPAND MENU FOUND");
            sideMenu = (ExpandableNavigationMenu) superFindViewById(RESOURCE_ID_SIDE_MENU);
            sideMenuContainer = (FrameLayout) super.findViewById(RESOURCE_ID_SIDE_MENU_CONTAINER);
            // With a bottom bar, the drawer moves to the end edge, which moreTabClicked opens with
            // Gravity.END, and it gets the configured background image.
            if(ExpandableNavigationMenu.isBottomNav()) {
                sideMenu.setForegroundGravity(Gravity.RIGHT);
                ((DrawerLayout.LayoutParams) sideMenuContainer.getLayoutParams()).gravity = Gravity.END;
                sideMenuBackGroundImage = super.findViewById(RESOURCE_ID_SIDE_MENU_BACKGROUND_IMAGE);
                String bgImageStr = ExpandableNavigationMenu.getBackgroundImageUrl();
                if (!TextUtils.isEmpty(bgImageStr))
                    Picasso.get().load(bgImageStr).into(sideMenuBackGroundImage);
            } else {
                sideMenu.setForegroundGravity(Gravity.LEFT);
            }
        }
        // This reads sideMenu outside the branch above, so it is skipped when that branch did not
        // set it.
        if (sideMenu != null)
            menuPosition = sideMenu.getPosition();
        // The tab bar sends its more button to moreTabClicked.
        if (ExpandableNavigationMenu.isBottomNav()) {
            tabBarLayout = super.findViewById(RESOURCE_ID_ACTIVITY_TAB_BAR_LAYOUT);
            tabBar = tabBarLayout.findViewById(RESOURCE_ID_ACTIVITY_TAB_BAR);
            tabBar.setOnMoreButtonClickedListener(this);
            tabBarLayout.setVisibility(View.VISIBLE);
            tabBar.setVisibility(View.VISIBLE);
        }
        if(ALTERNATE_TOOLBAR_ID == 0) {
            titlebar = (YinzToolbar) super.findViewById(RESOURCE_ID_TITLEBAR);
            setUpTitlebar();
        } else {
            if(super.findViewById(RESOURCE_ID_TITLEBAR) != null) {
                super.findViewById(RESOURCE_ID_TITLEBAR).setVisibility(View.GONE);
            }
        }

        DLog.v("Menu","Menu position: " + menuPosition);
        if(sideMenu != null) {
            sideMenu.setListener(this);
        }
    }


    /**
     * Makes the titlebar the support action bar with home-as-up, showing the menu icon unless
     * there is a bottom bar, and wires the drawer toggle when the layout has a drawer. Opening the
     * drawer reports a menu-open to analytics, and to the third-party tracker when the application
     * implements it.
     */
    public void setUpTitlebar() {
        // The Toolbar Appbar
        if (titlebar != null) {
            setSupportActionBar(titlebar);
            if(getSupportActionBar() != null) {
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                if (ExpandableNavigationMenu.isBottomNav())
                    titlebar.setNavigationIcon(null);
                else
                    titlebar.setNavigationIcon(RESOURCE_ID_MENU_ICON);
                getSupportActionBar().setDisplayShowCustomEnabled(true);
            }
        }

        // Navigation Drawer
        mDrawerLayout = (DrawerLayout) super.findViewById(RESOURCE_ID_DRAWER_LAYOUT);
        if (mDrawerLayout != null) {
            USES_NAV_DRAWER = true;

            mDrawerToggle = new ActionBarDrawerToggle(
                    this,
                    mDrawerLayout,
                    titlebar,
                    RESOURCE_ID_STRING_DRAWER_OPEN,
                    RESOURCE_ID_STRING_DRAWER_CLOSE
            ) {
                /**
                 * Called when a drawer has settled in a completely closed state.
                 */
                @Override
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                }

                /**
                 * Called when a drawer has settled in a completely open state.
                 */
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    AnalyticsManager.registerMenuOpened();

                    if (thirdPartyAnalyticsListener != null) {
                        thirdPartyAnalyticsListener.trackEvent("menu");
                    }
                }
            };

            // Set the drawer toggle as the DrawerListener
            mDrawerLayout.setDrawerListener(mDrawerToggle);

            // With a bottom bar the drawer indicator is off, and the more tab opens the drawer
            // instead.
            if (ExpandableNavigationMenu.isBottomNav()) {
                mDrawerToggle.setDrawerIndicatorEnabled(false);
            }
        }
    }


    protected void updateAd() {
        updateAd(false);
    }


	/**
	 * Builds the ads observable for this screen's analytics strings, running on the IO scheduler
	 * and delivering on the main thread. It subscribes only when ads are enabled, showAds is set
	 * and the banner views exist. The subscriber applies the banner, sponsor, full-page ad and
	 * preroll config, and errors leave the views as they were. The subscription joins
	 * subscriptions, which onPause clears. PAGE_ID is replaced on every call, whether or not ads
	 * are shown.
	 */
	protected void updateAd(boolean updatePageId) {
		adsDataConnectableObservable = AdService.getAdsDataObservable(getAnalyticsMajorString(), getAnalyticsMinorString())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
		DLog.v("ADS", "Calling updateAd()");
		if(adsEnabled() && showAds)
		{
			if(this.adFrame != null && this.adButton != null && this.adView != null)
			{
				if(subscriptions != null)
				{
					subscriptions.add(adsDataConnectableObservable.subscribe(new Action1<AdsData>() {
						@Override
						public void call(AdsData adsData) {
							// A null result hides the banner and both sponsor images; a result
							// with no ads hides only the banner.
							if (adsData == null) {
								YinzMenuActivity.this.adFrame.setVisibility(View.GONE);
								sponsorImage.setVisibility(View.GONE);
								topSponsorImage.setVisibility(View.GONE);
							} else {

								if (adsData.ads == null) {
									YinzMenuActivity.this.adFrame.setVisibility(View.GONE);
								} else if (adsData.ads.length > 0) {
									// The server's bannerIndex is taken modulo the ad count; an
									// index of 5 with 3 ads shows ads[2].
									setBannerAd(adsData.ads[adsData.bannerIndex % adsData.ads.length]);
								} else {
									YinzMenuActivity.this.adFrame.setVisibility(View.GONE);
								}

								setSponsorAd(adsData.sponsor);

								if (adsData.fullPageAds == null) {
									YinzMenuActivity.this.fullPageAdFrame.setVisibility(View.GONE);
									YinzMenuActivity.this.fullScreenAdFrame.setVisibility(View.GONE);
								} else if (adsData.fullPageAds.size() > 0) {
									// Full-page ads are rate limited by a stored timestamp. With
									// an interval of 600000 and the last ad shown 300000 ms ago,
									// 300000 > 600000 fails and nothing shows. The timestamp is
									// written before the ad is applied, so a blank ad still starts
									// a new interval. As with banners, the ad is chosen by index
									// modulo the list size.
									SharedPreferences sp = getSharedPreferences("ad service preferences", MODE_PRIVATE);
									if (System.currentTimeMillis() - sp.getLong("ad service full page ad timestamp", 0L) > adsData.fullPageAds.interval) {
										sp.edit().putLong("ad service full page ad timestamp", System.currentTimeMillis()).commit();
										setFullpageAd(adsData.fullPageAds.get(adsData.fullPageIndex % adsData.fullPageAds.size()));
									}
								} else {
									YinzMenuActivity.this.fullPageAdFrame.setVisibility(View.GONE);
									YinzMenuActivity.this.fullScreenAdFrame.setVisibility(View.GONE);
								}

								if (adsData.config != null)
									setPreroll(adsData.config.preroll);
							}
						}

						private void setPreroll(PrerollConfig preroll) {
							if(prerollConfigListener != null) {
								DLog.v("Preroll", "Calling onPrerollConfigLoaded");
								prerollConfigListener.onPrerollConfigLoaded(preroll);
							}
							else{
								DLog.v("Preroll", "prerollListener is null");
							}
						}

						private void setSponsorAd(final AdsData.Ad sponsor) {
							// With no sponsor, or a blank one, bundled drawables named after the
							// activity are used: a local class name of ui.ScoresActivity gives
							// scoresactivity_hardcode_boxscore_sponsor. getIdentifier returns 0
							// when the drawable does not exist, which hides that image.
							if ((sponsor == null) || sponsor.isBlank()) {

								// No sponsor from the ad service: fall back to bundled drawables named after the activity.
								String className = getLocalClassName().toLowerCase();
								if (YinzMenuActivity.this.sponsorImage != null) {
									int resId = getResources().getIdentifier(className.substring(className.lastIndexOf(".") + 1) + "_hardcode_boxscore_sponsor", "drawable", getPackageName());
									if (resId > 0) {
										YinzMenuActivity.this.sponsorImage.setImageResource(resId);
										YinzMenuActivity.this.sponsorImage.setVisibility(View.VISIBLE);
									} else {
										YinzMenuActivity.this.sponsorImage.setVisibility(View.GONE);
									}
								}
								if (YinzMenuActivity.this.topSponsorImage != null) {
									int resId = getResources().getIdentifier(className.substring(className.lastIndexOf(".") + 1) + "_hardcode_boxscore_top_sponsor", "drawable", getPackageName());
									if (resId > 0) {
										YinzMenuActivity.this.topSponsorImage.setImageResource(resId);
										YinzMenuActivity.this.topSponsorImage.setVisibility(View.VISIBLE);
									} else {
										YinzMenuActivity.this.topSponsorImage.setVisibility(View.GONE);
									}
								}
							} else {
								final ImageView sponsorBarImage;
								// The sponsor chooses the top or the bottom image view; the other
								// view is left as it was.
								if (sponsor.isSponsorBarOnTop())
									sponsorBarImage = YinzMenuActivity.this.topSponsorImage;
								else
									sponsorBarImage = YinzMenuActivity.this.sponsorImage;
								final Context c = YinzMenuActivity.this;
								// A cached image is formatted at once; otherwise it is fetched and
								// formatted on the UI thread. With ad service version 1.5 or later
								// and a height from the server, the image is set to that height,
								// converted from dp and center-cropped; otherwise it fills the
								// width. The impression is logged when the image is set.
								if (ImageCache.containsImageForUrl(sponsor.image_url)) {
									final Bitmap b = ImageCache.cachedImageForUrl(sponsor.image_url);
									if (sponsorBarImage != null) {
										if ((AdService.majorVersionFloat() >= 1.5f) && sponsor.hasNetworkHeight()) {
											ImageFormatter.setImageWithHeight(c, b, sponsorBarImage, UiUtils.pixelsFromDips(sponsor.height, c), ImageView.ScaleType.CENTER_CROP);
										} else {
											ImageFormatter.setFullWidthImage(b, sponsorBarImage, YinzMenuActivity.this);
										}
										DLog.v("Sponsor id = " + sponsor.id);
										AnalyticsManager.registerSponsorBarImpressionEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), sponsor.id, getAnalyticsTeamId());
										RxBus.getInstance().post(new AnalyticsSponsorAdPageViewEvent(sponsor.id, sponsor.clickthrough_url, sponsor.image_url, sponsor.analytics_name));
									}
								} else {
									DLog.v("ADS", "Load image: " + sponsor.image_url);
									ImageCache.retreiveImage(mainHandler, sponsor.image_url, new ImageCache.ImageCacheListener() {
										@Override
										public void onImageRetreived(String s, final Bitmap b, Object userData) {
											DLog.v("ADS", "Image loaded.  Is null? " + (sponsorBarImage == null));
											if (sponsorBarImage != null) {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														DLog.v("Call imageformatter");
														if ((AdService.majorVersionFloat() >= 1.5f) && sponsor.hasNetworkHeight()) {
															ImageFormatter.setImageWithHeight(c, b, sponsorBarImage, UiUtils.pixelsFromDips(sponsor.height, c), ImageView.ScaleType.CENTER_CROP);
														} else {
															ImageFormatter.setFullWidthImage(b, sponsorBarImage, YinzMenuActivity.this);
														}
														DLog.v("Sponsor id = " + sponsor.id);
														AnalyticsManager.registerSponsorBarImpressionEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), sponsor.id, getAnalyticsTeamId());
														RxBus.getInstance().post(new AnalyticsSponsorAdPageViewEvent(sponsor.id, sponsor.clickthrough_url, sponsor.image_url, sponsor.analytics_name));
													}
												});
											}
										}
									}, sponsor);
								}

								// The click handler is set both when the image was cached and
								// when it is downloaded.
								if ((!TextUtils.isEmpty(sponsor.clickthrough_url)) && (sponsorBarImage != null)) {
									sponsorBarImage.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											handleAdClick(sponsor);
										}
									});
								}
							}
						}

						// A null or blank ad hides the banner. A publisher-network ad goes to
						// requestDoubleClickAd. Otherwise the close button is INVISIBLE for
						// persistent ads, so it keeps its space; a web-type ad loads into
						// webAdView and an image ad loads through Glide. The frame shows only when
						// Glide delivers the image and hides on failure; returning false lets
						// Glide still hand the result to the target. Image ad impressions are
						// logged when the load is requested.
						private void setBannerAd(AdsData.Ad ad) {
							if (ad == null || ad.isBlank())
								YinzMenuActivity.this.adFrame.setVisibility(View.GONE);
							else {
								YinzMenuActivity.this.dynamic_ad = ad;
								if (AdData.Type.fromString(ad.type) == AdData.Type.DOUBLECLICK) {
									requestDoubleClickAd(dynamic_ad.doubleclick_id);
								} else if (!ad.isBlank()) {
									DLog.v("ADS", "Received ad in YinzMenu: " + ad.image_url + " type: " + ad.type + " click url: " + ad.clickthrough_url + " click url doublick id: " + ad.doubleclick_id);
									YinzMenuActivity.this.dynamic_ad = ad;
									YinzMenuActivity.this.adButton.setVisibility(dynamic_ad.persistent ? View.INVISIBLE : View.VISIBLE);
									if (!YinzMenuActivity.this.dynamic_ad.persistent)
										YinzMenuActivity.this.adButton.setOnClickListener(YinzMenuActivity.this);

									if (AdData.Type.fromString(dynamic_ad.type) == AdData.Type.WEB_ADVIEW) {
										YinzMenuActivity.this.adView.setVisibility(View.GONE);
										if (webAdView != null) {
											YinzMenuActivity.this.webAdView.setVisibility(View.VISIBLE);
											setWebAdView(dynamic_ad);
										} else {
											DLog.v("ADS", "Web ad view is null");
										}
									} else {
										YinzMenuActivity.this.adView.setOnClickListener(YinzMenuActivity.this);

										RequestBuilder<Drawable> test = Glide.with((Context) YinzMenuActivity.this)
												.load(YinzMenuActivity.this.dynamic_ad.image_url)
												.listener(new RequestListener<Drawable>() {
													@Override
													public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
														YinzMenuActivity.this.adFrame.setVisibility(View.GONE);
														return false;
													}

													@Override
													public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
														YinzMenuActivity.this.adFrame.setVisibility(View.VISIBLE);
														return false;
													}
												});
										test.into(YinzMenuActivity.this.adView);
										if (YinzMenuActivity.this.dynamic_ad != null) {
											AnalyticsManager.registerBannerImpressionEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), dynamic_ad.id, getAnalyticsTeamId());
											RxBus.getInstance().post(new AnalyticsBannerAdPageViewEvent(YinzMenuActivity.this.dynamic_ad.id, YinzMenuActivity.this.dynamic_ad.clickthrough_url, YinzMenuActivity.this.dynamic_ad.image_url, YinzMenuActivity.this.dynamic_ad.analytics_name));
										}
									}
								}
							}
						}

						// Stores the ad and hides both full-page frames when it is null or blank;
						// otherwise it wires the click handler, and the close handlers unless the
						// ad is persistent. A web-type ad loads its URL into the full-screen
						// WebView with JavaScript on, or its inline HTML when the URL is empty. An
						// image ad loads through Glide and starts the full-page view timer. An ad
						// with a publisher-network id also goes through showFullPageDFPAd.
						private void setFullpageAd(AdsData.Ad ad) {

							YinzMenuActivity.this.fullPageAd = ad;

							if (YinzMenuActivity.this.fullPageAd == null || YinzMenuActivity.this.fullPageAd.isBlank())
							{
								DLog.v("ADS", "Full page add null or blank");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										YinzMenuActivity.this.fullPageAdFrame.setVisibility(View.GONE);
										YinzMenuActivity.this.fullScreenAdFrame.setVisibility(View.GONE);
									}
								});
							}
							else
							{
								if (!YinzMenuActivity.this.fullPageAd.persistent)
								{
									YinzMenuActivity.this.fullScreenAdButton.setOnClickListener(YinzMenuActivity.this);
									YinzMenuActivity.this.fullPageAdButton.setOnClickListener(YinzMenuActivity.this);
								}

								YinzMenuActivity.this.fullPageAdView.setOnClickListener(YinzMenuActivity.this);

								if(AdData.Type.fromString(YinzMenuActivity.this.fullPageAd.type) == AdData.Type.WEB_ADVIEW)
									{
										if(TextUtils.isEmpty(YinzMenuActivity.this.fullPageAd.web_ad_url)){
											// View.post queues the load to run on the UI thread
											// after the current work.
											fullScreenAdWebView.post(new Runnable() {
												@Override
												public void run() {
													fullScreenAdWebView.getSettings().setJavaScriptEnabled(true);
													fullScreenAdWebView.loadData(YinzMenuActivity.this.fullPageAd.html, "text/html", "UTF-8");
												}
											});
										}else{
											fullScreenAdWebView.post(new Runnable() {
												@Override
												public void run() {
													fullScreenAdWebView.getSettings().setJavaScriptEnabled(true);
													fullScreenAdWebView.loadUrl(YinzMenuActivity.this.fullPageAd.web_ad_url);
												}});
										}
										// Remote WebView debugging is turned on only for
										// debuggable builds on KitKat or later.
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
												&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
											WebView.setWebContentsDebuggingEnabled(true);
										}

										// When a script closes the window, the full-screen frame
										// is hidden.
										fullScreenAdWebView.setWebChromeClient(new WebChromeClient(){
											@Override
											public void onCloseWindow(WebView window){
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														YinzMenuActivity.this.fullScreenAdFrame.setVisibility(View.GONE);
													}
												});
											}
										});
										fullScreenAdWebView.setBackgroundColor(Color.TRANSPARENT);
										YinzMenuActivity.this.fullScreenAdFrame.setVisibility(View.VISIBLE);
										fullScreenAdWebView.setVisibility(View.VISIBLE);
										YinzMenuActivity.this.fullScreenAdButton.setVisibility(fullPageAd.persistent ? View.INVISIBLE : View.VISIBLE);
								}
								else{
									YinzMenuActivity.this.fullPageAdView.setScaleType(ImageView.ScaleType.FIT_CENTER);
									Glide.with(YinzMenuActivity.this).load(fullPageAd.image_url).into(YinzMenuActivity.this.fullPageAdView);
									YinzMenuActivity.this.fullPageAdFrame.setVisibility(View.VISIBLE);
									YinzMenuActivity.this.fullPageAdView.setVisibility(View.VISIBLE);
									YinzMenuActivity.this.fullPageAdButton.setVisibility(fullPageAd.persistent ? View.INVISIBLE : View.VISIBLE);
									if (YinzMenuActivity.this.fullPageAd != null) {
										YinzMenuActivity.this.fullPageAdKey = AnalyticsManager.startFullPageAdView(getAnalyticsMajorString(), getAnalyticsMinorString(), YinzMenuActivity.this.fullPageAd.id, getAnalyticsTeamId());
									}
								}
								if(fullPageAd.doubleclick_id != null){
									showFullPageDFPAd();
								}
							}
						}
					}, new Action1<Throwable>() {
						@Override
						public void call(Throwable throwable) {

						}
					}));
				}
			}
		} else if (adFrame != null) {
			adFrame.setVisibility(View.GONE);
		}

		PAGE_ID=getRandomPageId();

	}


	// MARK :- AdMob
	private AdSize getAdSize() {
		// Anchored adaptive banner sized to the screen width in dp.
        Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		// Example: 1080 px at density 2.625 gives 411 dp, the width passed to the adaptive banner
		// size.
		int adWidth = (int) (widthPixels / density);

		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}


	/**
	 * Replaces the image banner with a new PublisherAdView for the given unit id, sized by
	 * getAdSize, and loads it. The close button stays INVISIBLE until onAdLoaded and goes GONE on
	 * failure. The request is a test request when GOOGLE_ADS_TESTING is on, carries network extras
	 * when adExtrasInterface is set, and is plain otherwise. A null or empty unit id hides the
	 * banner frame.
	 */
	private void requestDoubleClickAd(String gAdUrl)
	{
		adButton.setOnClickListener(this);
		adButton.setVisibility(View.INVISIBLE);
		adView.setVisibility(View.GONE);
		// This value is only logged; the real size comes from getAdSize.
		float width_dp = BaseConfig.DISPLAY_WIDTH / BaseConfig.DISPLAY_DENSITY_FACTOR;

		if (gAdUrl != null && gAdUrl.length() > 0)
		{
			//using dfp
			DLog.v("ADS", "Requesting DC ad size: " + width_dp + " x 50" +
					"Device width: " + BaseConfig.DISPLAY_WIDTH + " density: " + BaseConfig.DISPLAY_DENSITY_FACTOR +
					" dpi: " + BaseConfig.DISPLAY_DPI);

			gAdView = new PublisherAdView(this);
			gAdView.setAdSizes(getAdSize());
			gAdView.setAdUnitId(gAdUrl);
			gAdView.setPadding(0, 0, 0, 0);

			PublisherAdRequest adRequest;
			if (GOOGLE_ADS_TESTING)
				adRequest = new PublisherAdRequest.Builder()
						.addTestDevice("F028F70547265C9506B96508832FE1EF")
						.build();
			else if (adExtrasInterface != null)
				adRequest = new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(adExtrasInterface.getAdExtras())).build();
			else
				adRequest = new PublisherAdRequest.Builder().build();

			// The new view goes first in the image frame, which is emptied of earlier ad views, or
			// first in adFrame when there is no image frame.
			if (adImageFrame != null)
			{
				adImageFrame.removeAllViews();
				adImageFrame.addView(gAdView, 0);
			} else
			{
				adFrame.addView(gAdView, 0);
			}

			adFrame.setVisibility(View.VISIBLE);

			gAdView.setAdListener(new AdListener()
			{
				@Override
				public void onAdLoaded()
				{
					adButton.setVisibility(View.VISIBLE);
					if (gAdView != null)
						DLog.v("ADS", "onAdLoaded:  gAdView size: " + gAdView.getWidth() + " " + gAdView.getHeight());

				}

				@Override
				public void onAdFailedToLoad(int reason)
				{
					adButton.setVisibility(View.GONE);
					DLog.v("ADS", "Ad error: " + reason);
				}
			});

			gAdView.loadAd(adRequest);
		} else
		{
			adFrame.setVisibility(View.GONE);
		}

	}


	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (mDrawerToggle != null)
		{
			mDrawerToggle.syncState();
		}
	}


	/**
	 * Sets the bitmap into the full page ad view or the banner ad view.
	 *
	 * @return true if the resulting image has a non-zero size, false otherwise or if no ad was supplied.
	 */
	private boolean setAdBitmap(Context context,Bitmap bitmap, AdsData.Ad ad) {
		if(ad==null) return false;

		ImageFormatter.ImageSpecs imageSpecs;
		// A full_page_type marks a full-page ad, which fills the width of the full-page view;
		// banners use the server height when the ad service version is at least 1.5 and a height
		// is given.
		if(!TextUtils.isEmpty(ad.full_page_type)) {
			imageSpecs = ImageFormatter.setFullWidthImage(bitmap, fullPageAdView, this);
		} else {
			if(AdService.majorVersionFloat()>=1.5 && ad.hasNetworkHeight()){
				imageSpecs = ImageFormatter.setImageWithHeight(context,bitmap, adView, UiUtils.pixelsFromDips(ad.height,context), ImageView.ScaleType.CENTER_CROP);
			}else{
				imageSpecs = ImageFormatter.setFullWidthImage(bitmap, adView, this);
			}
		}
		// Reports whether ImageFormatter produced both a nonzero width and a nonzero height.
		return (imageSpecs.width > 0 && imageSpecs.height > 0);
	}


	/**
	 * Sizes the banner frame to the display width and the smaller of two heights, centers a 320 by
	 * 60 dp web view with an 18 dp top margin for non-persistent ads, and loads the ad URL with
	 * JavaScript on. Example: a DISPLAY_WIDTH of 1080 gives 1080 / 6.4 = 168 px, and the frame
	 * height is the lesser of 168 and 56 dp converted by pixelsFromDips. 6.4 is the
	 * width-to-height ratio of a 320 by 50 banner.
	 */
	protected void setWebAdView(final AdsData.Ad ad) {

		int width = (int) (BaseConfig.DISPLAY_WIDTH / WEB_ADVIEW_ASPECT_RATIO);

		int height = UiUtils.pixelsFromDips(56, this);
		LinearLayout.LayoutParams adLparams = new LinearLayout.LayoutParams(BaseConfig.DISPLAY_WIDTH, Math.min(height, width));
		adFrame.setLayoutParams(adLparams);

		RelativeLayout.LayoutParams adLayout = new RelativeLayout.LayoutParams(UiUtils.pixelsFromDips(320, this), UiUtils.pixelsFromDips(60, this));

		//non-persistent ads get a top margin
		if (!ad.persistent)
			adLayout.topMargin = UiUtils.pixelsFromDips(18, this);

        adLayout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        webAdView.setLayoutParams(adLayout);


        WebSettings settings = webAdView.getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
       

        webAdView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Navigation to any URL other than the ad's own opens outside the app and logs an
				// ad click; returning true keeps the WebView on the ad. The comparison reads
				// ad.web_ad_url when it runs, so it sees the URL after substitution.
				if (!url.equals(ad.web_ad_url)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					AnalyticsManager.registerEvent(RESOURCE_STRING_RESOURCE_MAJOR_AD, ad.id, RESOURCE_STRING_EVENT_MINOR_AD, getAnalyticsTeamId());
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Every finished page shows the frame; an impression is logged only when the ad
				// URL itself has finished.
				adFrame.setVisibility(View.VISIBLE);
				if (url.equals(ad.web_ad_url)) {
					AnalyticsManager.registerBannerImpressionEvent(getAnalyticsMajorString(),
							getAnalyticsMinorString(),
							ad.id,
							getAnalyticsTeamId());
					RxBus.getInstance().post(new AnalyticsBannerAdPageViewEvent(ad.id, ad.clickthrough_url, ad.image_url, ad.analytics_name));
				}
			}
        });

		// Placeholders are filled only when AD_NRL_SITE is set: the site, a random id drawn after
		// PAGE_ID, the page id, a fixed customer string and an encoded user agent. The ad object
		// is changed in place, so a second call with the same ad finds no placeholders left.
		if (AD_NRL_SITE != null) {
			ad.web_ad_url = ad.web_ad_url.replace("?SITE?", AD_NRL_SITE);
			ad.web_ad_url = ad.web_ad_url.replace("?RANDOM?", getRandomIdNotMatching(PAGE_ID));
			ad.web_ad_url = ad.web_ad_url.replace("?PAGEID?", PAGE_ID);
			ad.web_ad_url = ad.web_ad_url.replace("?CUSTOMER?", "ANDROID.APP");
			try {
				ad.web_ad_url = ad.web_ad_url.replace("?USERAGENT?", URLEncoder.encode("Mozilla/5.0 (Linux; U; Android 4.0.4; en-gb; GT-I9300 Build/IMM76D) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30", "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				DLog.e("Couldn't encode URL: " + ad.web_ad_url, e);
			}
		}
		DLog.v("ADS", "Attempting to load : " + ad.web_ad_url);
		webAdView.loadUrl(ad.web_ad_url);

		int adViewWidth = UiUtils.pixelsFromDips(320, this);
	}


	/**
	 * Returns an eight-digit id from 10000000 to 99999999; a Math.random() result of 0.5 gives
	 * floor(45000000) + 10000000 = 55000000.
	 */
	private String getRandomPageId() {
		Double d = Math.floor(Math.random() * 90000000) + 10000000;
		return Long.toString(d.longValue());
	}


	/**
	 * s starts as excludedId, so the loop draws at least one id from getRandomPageId.
	 */
	private String getRandomIdNotMatching(String excludedId) {
		String s = excludedId;
		while (s == excludedId) {
			s = getRandomPageId();
		}
		return s;
	}


	/**
	 * Returns 0 when there is no banner frame; otherwise the laid-out height, which is 0 before
	 * the first layout pass.
	 */
	protected int getAdHeight(){
		if(adFrame==null) return 0;
		return adFrame.getHeight();
	}


	/**
	 * Returns the height from the last measure pass, or 0 when there is no banner frame.
	 */
	protected int getAdMeasuredHeight(){
		if(adFrame==null) return 0;
		return adFrame.getMeasuredHeight();
	}


	/**
	 * Passes force to whichever of the two menus exist.
	 */
	protected void updateNavSponsorLogo(boolean force)
	{
		if (menu != null)
			menu.updateSponsorLogo(force);
		if(sideMenu!=null){
			sideMenu.updateSponsorLogo(force);
		}
	}


	/**
	 * Shows the on icon in the menu while RadioService is buffering or playing and the off icon
	 * otherwise, then lets every registered button listener refresh itself. With no menu and no
	 * listeners, it does nothing.
	 */
	private void updateRadioButtonStates()
	{
		DLog.v("Radio", "Calling update radio button states");

		if (menu != null && menu.iconForEntryType(NavigationMenuEntry.EntryType.RADIO) != null)
		{
			if (RadioService.BUFFERING || RadioService.PLAYING)
				menu.iconForEntryType(NavigationMenuEntry.EntryType.RADIO).setImageResource(RESOURCE_ID_RADIO_ICON_ON);
			else
				menu.iconForEntryType(NavigationMenuEntry.EntryType.RADIO).setImageResource(RESOURCE_ID_RADIO_ICON_OFF);
		}

		for (RadioButtonListener listener : radioButtonListeners)
		{
			DLog.v("Made it to updateRadioBUtton");
			listener.updateRadioButtonState();
		}
	}


	/**
	 * A null view is ignored.
	 */
	protected void setViewVisibility(View view, int visibility){
		if(view ==null) return;
		view.setVisibility(visibility);
	}


	/**
	 * Content layouts are inflated into the inner frame, not the window, replacing what was there;
	 * childView then becomes the root that findViewById searches.
	 */
	@Override
	public void setContentView(int layoutResID){
		childView = inflate.inflate(layoutResID, frame, false);
		frame.removeAllViews();
		frame.addView(childView);
	}


	@Override
	public void setContentView(View v) {
		childView = v;
		frame.removeAllViews();
		frame.addView(v);
	}


	/**
	 * Sets the window content directly, skipping the inner frame.
	 */
	public void superSetContentView(int resId){
		super.setContentView(resId);
	}


	/**
	 * Searches only the subclass content, so shell views need superFindViewById; setContentView
	 * must have set childView first.
	 */
	@Override public <T extends View> T findViewById(int id)
	{
		return childView.findViewById(id);
	}


	public View superFindViewById(int id)
	{
		return super.findViewById(id);
	}


	/**
	 * The side menu hands over each row view. A RADIO row gets its play, stop and buffer images
	 * wired to one menu listener, which is created once and rebound on later calls, and is
	 * refreshed at once. Other entry types are ignored.
	 */
	@Override
	public void navigationViewProvided(NavigationMenuEntry entry, View view)
	{
		switch (entry.type)
		{
			case RADIO:
				has_menu_radio = true;
				DLog.v("Received radio Menu View from side menu");
				ImageView buffer_button = (ImageView) view.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_BUFFER);
				ImageView play_button = (ImageView) view.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_PLAY);
				ImageView stop_button = (ImageView) view.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_STOP);

				if (radioMenuListener != null)
				{
					radioMenuListener.setButtonData(YinzMenuActivity.this, view, play_button, stop_button, buffer_button, currentRadioStream);
				} else
				{
					radioMenuListener = new RadioButtonListener(this, view, play_button, stop_button, buffer_button, currentRadioStream);
					radioButtonListeners.add(radioMenuListener);
				}
				radioMenuListener.updateRadioButtonState();

				break;
			default:
				break;
		}
	}


	/**
	 * Ignores null entries, such as the 3D menu header rows. With several URL groups, it switches
	 * the base URL to the entry's group and then pops back or launches. Otherwise, radio entries
	 * toggle playback, picking the current entry again pops back, the root entry pops to the root,
	 * app-launch entries start an external app, and other entries open through INTENT_RESOLVER
	 * after a delay of 300. Afterwards the 3D menu and drawer close unless the entry opens the
	 * menu, and the click is tracked. The early returns skip the closing and the tracking.
	 */
	@Override
	public void navigationItemClicked(NavigationMenuEntry entry)
	{
		if (entry != null)
		{
			DLog.v("Menu", "Navigation item clicked: Entry type: " + entry.type + " entry id: " + entry.id + " entry url: " + entry.url + " currentId: " + currentId + " current group: " + BaseConfig.CURRENT_URL_ID);
			// Clears the carried titlebar color so the next screen starts without it.
			titlebarColor = 0;

			// The inherited league override is popped and cleared before navigating.
			BaseConfig.popLeagueOverride(overrideLeague);

			overrideLeague = null;

			if (BaseConfig.MULTIPLE_URLS)
			{
				DLog.v("RADIO", "In Multiple urls case");

				NavigationSideMenuEntry sideMenuEntry = (NavigationSideMenuEntry) entry;

				BaseConfig.CURRENT_URL_ID.equals(sideMenuEntry.group_id);
				BaseConfig.CURRENT_URL_ID.equals(BaseConfig.DEFAULT_URL_ID);

				BaseConfig.setBaseUrlFromKey(sideMenuEntry.group_id);
				BaseConfig.CURRENT_URL_ID = sideMenuEntry.group_id;

				// When the current entry is picked again, a venue home goes to the root and
				// anything else back to the second activity, with no new launch.
				if (entry.id.equals(currentId))
				{
					switch (entry.type)
					{
						case VENUE_HOME:
							NavigationManager.popToRoot();
							break;
						default:
							NavigationManager.popToSecondActivity();
							break;
					}
				} else
				{
					if (entry.type.equals(NavigationMenuEntry.EntryType.VENUE_HOME))
					{
						NavigationManager.popToRoot();
						currentId = entry.id;
					} else
					{
						Intent entryIntent = INTENT_RESOLVER.intentForEntry(this, entry);

						// A null intent returns before currentId changes, so the same entry can be
						// tried again.
						if (entryIntent == null)
							return;

						currentId = entry.id;
						NavigationManager.setSecondIntentDelayed(this, entryIntent, 300, SUPPRESS_TRANSITIONS);
					}
				}

			} else
			{
				DLog.v("Menu", "Calling single stack: " + "current_id = " + currentId + " clicked id = " + entry.id);
				// Radio entries never navigate; they toggle playback, and only once radio data has
				// loaded.
				if (entry.type == NavigationMenuEntry.EntryType.RADIO)
				{
					if (radioData != null)
						toggleRadio();
					return;
				}

				if (entry.id.equals(currentId))
				{

					DLog.v("Menu", "Entry id equals current idx");
					// The home feature URL, compared ignoring case, or the root id goes to the
					// root; any other repeat goes back to the second activity.
					if (entry.url.equalsIgnoreCase("yc://feature/HOME"))
					{
						NavigationManager.popToRoot();
					} else if (entry.id.equals(SideNavigationMenu.getNavigationRootId()))
					{
						NavigationManager.popToRoot();
					} else
					{
						NavigationManager.popToSecondActivity();
					}
				} else
				{
					if (entry.id.equals(SideNavigationMenu.getNavigationRootId()))
					{
						DLog.v("Menu", "Found home id");
						NavigationManager.popToRoot();
					} else
					{
						DLog.v("Menu", "FOund another intent");

						Intent entryIntent = INTENT_RESOLVER.intentForEntry(this, entry);
						// App-launch entries set currentId even when the app turns out to be
						// missing.
						if (entry.type == NavigationMenuEntry.EntryType.APP_DL_LAUNCH)
						{

							currentId = entry.id;
							launchApp(entryIntent, this, entry);
							return;
						} else
						{
							// A null intent launches nothing and leaves currentId as it was.
							if (entryIntent != null)
							{
								currentId = entry.id;
								NavigationManager.setSecondIntentDelayed(this, entryIntent, 300, SUPPRESS_TRANSITIONS);
							}
						}
					}
				}
			}

			Log.d("YinzMenuActivity", "navigationItemClicked() called with: entry = [" + entry.url + "], 3d [" + ExpandableNavigationMenu.is3dMoreMenu() + "]");
			// MENU_OPEN entries keep the 3D menu and the drawer open.
			if (ExpandableNavigationMenu.is3dMoreMenu() && !entry.url.contains("MENU_OPEN"))
			{
				Log.d("YinzMenuActivity", "navigationItemClicked() called with: entry = [" + entry.url + "]");
				resideMenu.closeMenu();
			}

			if (USES_NAV_DRAWER && !entry.url.contains("MENU_OPEN"))
			{
				mDrawerLayout.closeDrawer(sideMenuContainer);
			}

			if(AdobeManager.ADOBE_ENABLED) AdobeManager.trackMenuClick(entry);

			// The entry title is sent as the single extra of the menu event.
			if(getApplicationContext() instanceof ThirdPartyAnalyticsInterface){
				ArrayList<String> extrasList = new ArrayList<>();
				extrasList.add(entry.title);
				((ThirdPartyAnalyticsInterface)getApplicationContext()).trackEventWithExtras("menu",extrasList);
			}
		}
	}


	/**
	 * Starts the external app's intent through super.startActivity, so no titlebar color is added.
	 * A null intent or an ActivityNotFoundException leads to a download prompt for store builds or
	 * test entries, and otherwise to a popup with the entry's message or a default naming the app.
	 */
	private void launchApp(Intent entryIntent, Context context, final NavigationMenuEntry entry)
	{
		String app_launch_message_string = "This phone does not appear to have " + entry.app_launch_app_name + " installed.";

		if (entry.app_launch_message != null && !"".equals(entry.app_launch_message))
		{
			app_launch_message_string = entry.app_launch_message;
		}

		if (entryIntent == null)
		{
			if (BaseConfig.isFromPlayStore || entry.app_launch_test)
			{
				//show download Dialog
				promptDownload(entry);

			} else
			{
				Popup.popup(this, entry.app_launch_app_name, app_launch_message_string);
			}

		} else
		{
			try
			{

				super.startActivity(entryIntent);

			} catch (ActivityNotFoundException anfe)
			{
				/*
				 * If the Activity cant be found, present the user with a dialog asking if they want to
				 * download the app, or just simply tell them the target app cant be found.
				 */

				//check if its from the playstore
				if (BaseConfig.isFromPlayStore || entry.app_launch_test)
				{
					//show download Dialog
					promptDownload(entry);

				} else
				{
					Popup.popup(this, entry.app_launch_app_name, app_launch_message_string);
				}

			}
		}
	}


	/**
	 * Asks whether to get the app, using the entry's message and button texts in place of the
	 * defaults when they are set. The positive action opens a store details link built from the
	 * entry's package name; cancel does nothing.
	 */
	private void promptDownload(final NavigationMenuEntry entry)
	{
		String app_launch_message_string = "This phone does not appear to have " + entry.app_launch_app_name + " installed. Would you like to download it now?";

		if (entry.app_launch_message != null && !"".equals(entry.app_launch_message))
		{
			app_launch_message_string = entry.app_launch_message;
		}

		String positiveButtonString = "Play Store";

		if (entry.app_launch_download_button_text != null && !"".equals(entry.app_launch_download_button_text))
		{
			positiveButtonString = entry.app_launch_download_button_text;
		}

		String negativeButtonString = "Cancel";
		if (!TextUtils.isEmpty(entry.app_launch_cancel_button_text))
		{
			negativeButtonString = entry.app_launch_cancel_button_text;
		}

		Popup.actionPopup(this, entry.app_launch_app_name, app_launch_message_string,
				new Runnable()
				{
					@Override
					public void run()
					{
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse("market://details?id=" + entry.app_launch_package_name));
						startActivity(i);
					}
				}, positiveButtonString,
				new Runnable()
				{
					@Override
					public void run()
					{
						//nothing happens
					}
				}, negativeButtonString);
	}



	/**
	 * Starts or stops playback. When the service is not running: several enabled streams open a
	 * picker, no enabled stream shows the game-day error, and exactly one becomes current and
	 * starts through initiateRadio. When the service is running, it is stopped. The menu entries
	 * and button states are refreshed afterwards.
	 */
	protected void toggleRadio() {

		DLog.v("Calling toggle radio");

		if (radioData==null) return;
		DLog.v("Calling toggle radio and currentRadioStream not null");


		if(!RadioService.RUNNING) {  // service not running

			// If we have more than one open stream, pop up a selection dialog
			if (radioData.getEnabledStreamCount() > 1) {
				setCurrentRadioStream();
			} else if (radioData.getFirstEnabledStream() == null) {

				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getAppCustomizations().getRadioErrorTitle());
				builder.setMessage(getAppCustomizations().getGamedayRadioErrorMessage());

				AlertDialog dialog = builder
						.setPositiveButton(getString(com.belravel.common.android.R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
						.create();
				dialog.show();

			} else {
				// otherwise, grab the enabled stream
				currentRadioStream = radioData.getFirstEnabledStream();
				initiateRadio();
			}


		} else { // service running

			stopRadioService(radio_intent, currentRadioStream);

		}


		if(menu!= null){
			menu.populateEntries();
		}
		updateRadioButtonStates();
	}


	/**
	 * Starts currentRadioStream if it is enabled. A fenced stream first needs the network location
	 * provider on; otherwise checkLbsSettings prompts and returns false, and nothing starts until
	 * the user tries again. A disabled stream gets the game or the general error popup, depending
	 * on its type.
	 */
	private void initiateRadio() {

		if (currentRadioStream == null) {
			Log.w("YinzMenuActivity", "current radio stream is null");
			return;
		}

		DLog.v("After setCurrentRadioStream stream = " + currentRadioStream.label);

		if (currentRadioStream.is_enabled) {

			// if it's geofenced, check lbs before starting the service
			if (currentRadioStream.is_fenced) {
				boolean locOn = checkLbsSettings(YinzLocationManager.Provider.NETWORK, true);
				if (locOn) {
					this.initiateRadioService(radio_intent, currentRadioStream);
				}
			} else { // otherwise, just start the service
				this.initiateRadioService(radio_intent, currentRadioStream);
			}

		} else {
			if (currentRadioStream.type == Stream.Type.GAME) {
				Popup.popup(YinzMenuActivity.this, getAppCustomizations().getRadioErrorTitle(), getAppCustomizations().getGamedayRadioErrorMessage());
			} else {
				Popup.popup(YinzMenuActivity.this, getAppCustomizations().getRadioErrorTitle(), getAppCustomizations().getRadioErrorMessage());
			}
		}

	}


	private void setCurrentRadioStream() {


		if (radioData.getInHomeMarket() != null) {
			if (radioData.getInHomeMarket().equals("I")) {
				RADIO_MARKET = MarketMode.IN_MARKET;
			} else if (radioData.getInHomeMarket().equals("U")) {
				RADIO_MARKET = MarketMode.UNKNOWN;
			} else if (radioData.getInHomeMarket().equals("O")) {
				RADIO_MARKET = MarketMode.OUT_OF_MARKET;
			} else if (radioData.getInHomeMarket().equals("")) {
				RADIO_MARKET = MarketMode.UNKNOWN;
			}
		}

		DLog.v("RADIO", "In setCurrentRadioStream");
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(YinzMenuActivity.this);
		CharSequence[] streamLabelArray = new CharSequence[radioData.getEnabledStreamCount()];

		final ArrayList<Stream> streams = radioData.getEnabledStreams();

		for (int i = 0; i < streams.size(); i++) {
			streamLabelArray[i] = streams.get(i).label;
		}

		builder.setTitle("Pick a Stream").setItems(streamLabelArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				currentRadioStream = streams.get(which);
				DLog.v("RADIO", "which = " + which + " stream = "
						+ currentRadioStream.label);

				initiateRadio();

			}
		});
		builder.show();
	}



	/**
	 * Gate before playback. A pending back-out from the location dialog is consumed and nothing
	 * happens. An unfenced stream starts at once. A server-fenced stream starts at once only when
	 * RADIO_MARKET is already in market; otherwise a location check begins, forcing a fresh fix if
	 * the user was out of market before, and playback waits for setRadioStream after a successful
	 * check. Fenced streams of other fence types start nothing here.
	 */
	protected void initiateRadioService(final Intent intent, final Stream stream){

		DLog.v("Checking Market Mode in initiateRadioService(): " + radioMarketStatus().toString());

		if (this.userDismissedGeoCheck) {
			this.userDismissedGeoCheck = false;
			DLog.v("Found user dismissed GeoCheck and returning");
			return;
		}

		if (stream.is_fenced) {

			if (stream.fence_type == Stream.FenceType.SERVER) {

				// if already in market, start the radio service and retain the current market status until we know more
				if(inRadioMarket()){
					DLog.v("Authorized, starting radio");
					postHideGeoFixingSpinner();
					this.startRadioService(intent, stream);
					return;
				}

				// otherwise, start the check and show the spinner
				initiateRadioCheck(true, this.previouslyOutOfRadioMarket);
			}
		} else {
			postHideGeoFixingSpinner();
			DLog.v("Unfenced stream, starting radio");
			this.startRadioService(intent, stream);
		}

		this.userDismissedGeoCheck = false;
	}



	/**
	 * MARKET_MAX_AGE_OF_FIX_MILLIS and MARKET_MIN_ACCURACY bound the fix, and the radio geofence
	 * callback receives the result.
	 */
	private void initiateRadioCheck(boolean showGeoFixingSpinner, boolean forceUpdate) {
		if(showGeoFixingSpinner){
			postShowGeoFixingSpinner();
		}
		YinzLocationManager.Params params = new YinzLocationManager.Params(MARKET_MAX_AGE_OF_FIX_MILLIS, MARKET_MIN_ACCURACY);
		requestSingleRadioFix(params, forceUpdate);
	}


	/**
	 * Asks for one network fix for radio use. If cancelSingleFixRequest still returns true after 5
	 * * 60 * 1000 = 300000 ms, the check is reported as a failure that the user sees.
	 */
	private void requestSingleRadioFix(YinzLocationManager.Params params, boolean forceUpdate) {
		final String requestId = YinzGeoDispatcher.getInstance().requestSingleFix(YinzGeoDispatcher.UseType.RADIO, params, geoRadioCallback, YinzLocationManager.Provider.NETWORK, forceUpdate);
		mainHandler.postDelayed(new Runnable() {
			public void run() {
				if(YinzGeoDispatcher.getInstance().cancelSingleFixRequest(requestId)) {
					onRadioMarketUpdateFailure(true);
				}
			}
		}, 5 * 60 * 1000);
	}


	/**
	 * Sends an existing request again, with its provider possibly changed by the retry ladder,
	 * under the same 300000 ms timer.
	 */
	private void requestSingleRadioFix(final YinzLocationManager.GeoFixRequest request, boolean forceUpdate) {
		final String requestId = YinzGeoDispatcher.getInstance().requestSingleFix(request, forceUpdate);
		mainHandler.postDelayed(new Runnable() {
			public void run() {
				if(YinzGeoDispatcher.getInstance().cancelSingleFixRequest(requestId)) {
					onRadioMarketUpdateFailure(true);
				}
			}
		}, 5 * 60 * 1000);
	}


	/**
	 * Checks the fine location permission for this package; the retry ladder moves to GPS only
	 * when it is granted.
	 */
	public boolean hasFineLocationPermission() {

		boolean isGPSPermitted = (getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", getPackageName()) == PackageManager.PERMISSION_GRANTED);
		DLog.v("GeoCheck", "APP HAS FINE LOC: " + isGPSPermitted);
		return isGPSPermitted;
	}

	/*
		Check the server to determine if received location was good enough to get in/out market status
	 */
	private void checkExistingLocationForRadio(final YinzLocationManager.GeoFixRequest originalRequest, Location loc) {
		// Sends the fix to LOC_CHECK_URL over HTTPS on a CheckLocationThread. A 200 reply with the
		// expected child node sets RADIO_MARKET from its InHomeMarket attribute, and a known
		// status stores the fix as the best location and reports success. An unknown status
		// retries by provider and force flag: unforced network goes to unforced GPS if fine
		// location is granted, else to forced network; unforced GPS goes to forced network; forced
		// network goes to forced GPS if granted, else fails; anything else fails.
		DLog.v("GeoCheck", "GEOFENCED: Checking existing location for radio in YinzMenuActivity");
		String checkUrl = ConnectionFactory.urlToHttps(LOC_CHECK_URL);
		CheckLocationThread thread = new CheckLocationThread(checkUrl, loc, new GeoFencedVenueActivity.CheckLocationCallback() {

			@Override
			public void onCheckLocationComplete(int responseCode, Node node, double lat, double log, double accuracy, Calendar dateCapturedCalendar) {
				// A null reply returns with neither a retry nor a failure call.
				if(node == null) {
					DLog.v("GeoCheck", "RESPONSE FROM RADIO LOC CHECK WAS NULL");
					return;
				}

				/* Try to set the market from the response */
				if(responseCode==200 && node.hasChildWithName("YinzNode")) {
					YinzMenuActivity.updateRadioMarketFromNode(node.getChildWithName("YinzNode"));
				} else if (responseCode==CheckLocationThread.RESPONSE_CODE_NULL_LOCATION){
					DLog.v("GeoCheck", "RADIO LOCATION WAS NULL");
				}

				DLog.v("GeoCheck", "GEOFENCED: Acme server returned code " + responseCode + " status = " + radioMarketStatus().name());
				/* If we've received a status, we can update market */
				if(radioMarketStatusKnown()) {
					BaseConfig.updateBestLocation(lat, log, (float)accuracy, dateCapturedCalendar);
					DLog.v("GeoCheck", "Received known market status: " + RADIO_MARKET.name());
					YinzMenuActivity.this.onRadioMarketUpdateSuccess();
					return;
				} else {
					DLog.v("GeoCheck", "GEOFENCED: Acme server says location accuracy insufficient");
					// Without the original request, no retry is made.
					if(originalRequest != null) {
						if(originalRequest.provider == YinzLocationManager.Provider.NETWORK && !originalRequest.force_update){
							DLog.v("GeoCheck", "GEOFENCED: Found a stale network provider location time, trying network again");
							if(hasFineLocationPermission()) {
								originalRequest.provider = YinzLocationManager.Provider.GPS;
								requestSingleRadioFix(originalRequest, false);
							} else {
								requestSingleRadioFix(originalRequest, true);
							}
						/* Unforced GPS attempt failed -> retry with a forced network update */
						} else if (originalRequest.provider == YinzLocationManager.Provider.GPS && !originalRequest.force_update){
							DLog.v("GeoCheck", "GEOFENCED: Found a stale network provider location time, trying network again");
							originalRequest.provider = YinzLocationManager.Provider.NETWORK;
							requestSingleRadioFix(originalRequest, true);
						/* Fall back to GPS after forced update call to NETWORK fails */
						} else if (originalRequest.provider == YinzLocationManager.Provider.NETWORK) {
							DLog.v("GeoCheck", "GEOFENCED: Have exhausted network provider attempts, requesting GPS fix");
							if(hasFineLocationPermission()){
								originalRequest.provider = YinzLocationManager.Provider.GPS;
								requestSingleRadioFix(originalRequest, true);
							} else {
								onRadioMarketUpdateFailure(true);
							}
						/* At this point, we've exhausted all attempts with anything that returns a location and failed to get a clean market status -> geocheck fail*/
						} else {
							onRadioMarketUpdateFailure(true);
						}
					}
				}
			}
		});
		thread.start();
	}



	/**
	 * Records the result. In market, it sets radio_launch_pending_refresh so the next
	 * setRadioStream starts playback, and clears previouslyOutOfRadioMarket. Out of market, it
	 * runs the unauthorized path, which shows a popup and stops the radio. The spinner is hidden,
	 * and the pending fix request is cancelled and dropped.
	 */
	protected void onRadioMarketUpdateSuccess() {
		DLog.v("GeoCheck", "onRadioMarketUpdateSuccess()");

		radio_launch_pending_refresh = inRadioMarket();
		previouslyOutOfRadioMarket = !inRadioMarket();

		postHideGeoFixingSpinner();
		geoDialogShowing = false;

		// finally, hide the spinner if needed
		postHideGeoFixingSpinner();


		if(!inRadioMarket()) {
			this.geoRadioCallback.onUnauthorizedLocation(latest_request);
		}

    		/* Cancel and clean pending request */
		if(latest_request != null) {
			YinzGeoDispatcher.getInstance().cancelSingleFixRequest(latest_request.id);
			latest_request = null;
		}
	}



	/**
	 * Treats failure like being out of market: no start is pending, the next check forces a fresh
	 * fix, and the last request is marked TIMEOUT so the unauthorized path shows the
	 * unknown-location message and stops the radio. It ends with checkWifiSettings, which prompts
	 * when Wi-Fi is off.
	 */
	protected void onRadioMarketUpdateFailure(boolean userFacing) {
		DLog.v("GeoCheck", "Market update failed");
		radio_launch_pending_refresh = false;
		previouslyOutOfRadioMarket = true;
		postHideGeoFixingSpinner();
		geoDialogShowing = false;

		// finally, hide the spinner if needed
		postHideGeoFixingSpinner();

		geoDialogShowing = false;


		/* Treat timeout as unauthorized location */
		if(latest_request != null) {
			latest_request.reason = YinzLocationManager.GeoFixRequest.AcceptanceReason.TIMEOUT;
			this.geoRadioCallback.onUnauthorizedLocation(latest_request);
			YinzGeoDispatcher.getInstance().cancelSingleFixRequest(latest_request.id);
			latest_request = null;
		}

		checkWifiSettings();
	}




	/**
	 * Registers each listener with RadioService once, skipping any already registered, so repeated
	 * start and stop calls add no duplicates.
	 */
	private void setRadioListeners() {
		for (RadioButtonListener listener: radioButtonListeners) {
			if (listener!=null && !RadioService.isRegisteredListener(listener)) {
				RadioService.addRadioListener(listener);
			}
		}
	}



	/**
	 * Refuses a null stream or an empty URL with a popup. Otherwise it registers the button
	 * listeners, gives the URL, label and id to RadioService through its static fields, and starts
	 * it as a foreground service with the button animations. A stream of the YCURL type is opened
	 * through the URL resolver instead of the service. onRadioStarted runs on both paths.
	 */
	protected void startRadioService(Intent intent, Stream stream){
		// if we don't have a url or a stream object, don't try to start anything
		if ( (stream == null) ) {
			Popup.popup(YinzMenuActivity.this,
					"Radio Load Error", 
					"There's a problem loading the radio stream.  Try refreshing or restarting the app.  If the problem persists, please report this error to support@radio-help.example.");
			return;
		} else if ((stream.url == null) || (stream.url.length() == 0)) {
			Popup.popup(YinzMenuActivity.this,
					"Radio Stream Error", 
					"There's a problem retrieving the radio stream data from the server.  Try refreshing or restarting the app.  If the problem persists, please report this error to support@radio-help.example.");
			return;
		}


		// register the radio button listeners with the service
		setRadioListeners();

		// set the radio URL 
		RadioService.url = stream.url;
		RadioService.streamName = stream.label;
		RadioService.streamId = stream.id;

		// start the thing
		if (stream!=null) {
			DLog.v("START!!! Attempting to START radio service: is_fenced: " + stream.is_fenced + " url: " + stream.url);
		}
		if(!stream.streamType.equals(Stream.StreamType.YCURL)) {
			ContextCompat.startForegroundService(this,intent);
			startRadioAnimations();
		} else {
			startActivity(BaseApplication.urlResolver.intentForUrl(stream.url, this, URLResolver.LaunchType.DO_NOT_LAUNCH));

			
		}

		/* Register the geofence monitor for fenced streams */
		if(stream.is_fenced){
			registerGeoFenceMonitor();
		}
		onRadioStarted(stream);
	}


	/**
	 * Posts RadioListenStartedEvent on the default bus.
	 */
	protected void onRadioStarted(Stream stream){
		RxBus.getInstance().post(new RadioListenStartedEvent(stream));
	}


	/**
	 * Registers the button listeners so they see the stop, gives the stream URL to RadioService,
	 * stops the service, and cancels the fence monitor for fenced streams.
	 */
	protected void stopRadioService(Intent intent, Stream stream) {
		setRadioListeners();
		if (stream != null) {
			RadioService.url = stream.url;
		}

		DLog.v("STOP!!! STOPPING radio service: is_fenced: " + stream.is_fenced + " url: " + stream.url);
		stopService(intent);

		if (stream.is_fenced) {
			DLog.v("Made it to cancelGeoFenceMonitor");
			cancelGeoFenceMonitor();
		}
	}



	/**
	 * Starts the animation on every registered button listener.
	 */
	private void startRadioAnimations() {
		for (RadioButtonListener listener: radioButtonListeners) {
			if (listener!=null) {
				listener.startRadioAnimation();
			}
		}
	}



	/**
	 * When the service is still buffering after a resume, the listeners are registered again and
	 * the buffering animation restarted.
	 */
	private void resumeRadioAnimationIfBuffering() {
		if (RadioService.BUFFERING) {
			setRadioListeners();
			startRadioAnimations();
		}
	}


	/**
	 * Reads the home-market code from radioData again, with the same mapping as
	 * setCurrentRadioStream, then returns RADIO_MARKET; an unrecognized code returns the previous
	 * value. radioData must be set.
	 */
	public static MarketMode radioMarketStatus() {

		if(radioData.getInHomeMarket()!=null) {
			if (radioData.getInHomeMarket().equals("I")) {
				RADIO_MARKET = MarketMode.IN_MARKET;
			} else if (radioData.getInHomeMarket().equals("U")) {
				RADIO_MARKET = MarketMode.UNKNOWN;
			} else if (radioData.getInHomeMarket().equals("O")) {
				RADIO_MARKET = MarketMode.OUT_OF_MARKET;
			} else if (radioData.getInHomeMarket().equals("")) {
				RADIO_MARKET = MarketMode.UNKNOWN;
			}
		}
		return RADIO_MARKET;
	}


	public static boolean inRadioMarket() { return RADIO_MARKET == MarketMode.IN_MARKET; }

	/**
	 * Known means any value but UNKNOWN; the server check retries while the status stays unknown.
	 */
	public static boolean radioMarketStatusKnown() { return RADIO_MARKET!=MarketMode.UNKNOWN; }

	/**
	 * The conversion is done by MarketMode.fromString; updateRadioMarketFromNode passes in the
	 * InHomeMarket attribute.
	 */
	public static void setRadioMarket(String market) { RADIO_MARKET = MarketMode.fromString(market); }


	public static void updateRadioMarketFromNode(Node market) {
		String inHomeMarket = market.getAttributeWithName("InHomeMarket");
		setRadioMarket(inHomeMarket);
	}




	// to pass to analytics
	private String getRadioStreamAnalyticsMajorString() {

		// No stream, or an always-on or game stream, uses the radio stream string; an event stream
		// uses the live-event string; any other type gives the empty string.
		if (currentRadioStream == null) { return getResources().getString(RESOURCE_STRING_RESOURCE_MAJOR_RADIO_STREAM); }

		switch (currentRadioStream.type) {
			case ALWAYS:
			case GAME:
				return getResources().getString(RESOURCE_STRING_RESOURCE_MAJOR_RADIO_STREAM);
			case EVENT:
				return getResources().getString(RESOURCE_STRING_RESOURCE_MAJOR_LIVE_EVENT_AUDIO);
		}

		return "";
	}



	public static MarketMode marketStatus() { return MARKET; }

	public static boolean inMarket() { return MARKET == MarketMode.IN_MARKET; }

	public static boolean marketStatusKnown() { return MARKET!=MarketMode.UNKNOWN; }


	/**
	 * Every call posts an AnalyticsInMarketStatus event, even when the status has not changed.
	 */
	public static void setMarket(String market) {
		MARKET = MarketMode.fromString(market);
		RxBus.getInstance().post(new AnalyticsInMarketStatus(MARKET));
	}


	public static void updateMarketFromNode(Node market) {
		String inHomeMarket = market.getAttributeWithName("InHomeMarket");
		setMarket(inHomeMarket);
	}



	/**
	 * Shows the spinner when asked and starts an unforced network fix for the app market check.
	 */
	protected void initiateMarketCheck(Context context, boolean showSpinner, int successCount) {

		DLog.v("MarketCheck", "Intiating market check");

		if(showSpinner){
			postShowGeoFixingSpinner();
		}
		YinzLocationManager.Params params = new YinzLocationManager.Params(MARKET_MAX_AGE_OF_FIX_MILLIS, MARKET_MIN_ACCURACY);
		requestSingleMarketFix(params, false);
	}


	/**
	 * Works like the radio version but uses the market callback; after 300000 ms, a request that
	 * can still be cancelled is reported as failed.
	 */
	private void requestSingleMarketFix(YinzLocationManager.Params params, boolean forceUpdate) {
		DLog.v("MarketCheck", "requesting market fix: force:" + forceUpdate);
		final String requestId = YinzGeoDispatcher.getInstance().requestSingleFix(YinzGeoDispatcher.UseType.MARKET_CHECK, params, marketCheckCallback, YinzLocationManager.Provider.NETWORK, forceUpdate);
		mainHandler.postDelayed(new Runnable() {
			public void run() {
				if(YinzGeoDispatcher.getInstance().cancelSingleFixRequest(requestId)) {
					onMarketUpdateFailure(null, true);
				}
			}
		}, 5 * 60 * 1000);
	}


	private void requestSingleMarketFix(final YinzLocationManager.GeoFixRequest request, boolean forceUpdate) {
		DLog.v("MarketCheck", "requesting market fix (2): force:" + forceUpdate);
		final String requestId = YinzGeoDispatcher.getInstance().requestSingleFix(request, forceUpdate);
		mainHandler.postDelayed(new Runnable() {
			public void run() {
				if(YinzGeoDispatcher.getInstance().cancelSingleFixRequest(requestId)) {
					onMarketUpdateFailure(null, true);
				}
			}
		}, 5 * 60 * 1000);
	}


	/**
	 * Runs the same server check and retry ladder as the radio version, but applies the result to
	 * MARKET through updateMarketFromNode. The thread is stored so onDestroy can close it. Success
	 * and every failure end in onMarketStatusUpdate.
	 */
	private void checkExistingLocationForMarket(final YinzLocationManager.GeoFixRequest originalRequest, Location l){
		DLog.v("MarketCheck","GEOFENCED: Checking existing location for Market in YinzMenuActivity at url: ");
		String url = ConnectionFactory.urlToHttps(LOC_CHECK_URL);
		DLog.v("MarketCheck",url);
		mCheckLocationThread = new CheckLocationThread(url, l,
				new GeoFencedVenueActivity.CheckLocationCallback() {
					@Override
					public void onCheckLocationComplete(int responseCode, Node resultNode,
														double locationLastAccurateLatitude, double locationLastAccurateLongitude,
														double locationLastAccurateAccuracy, Calendar locationLastAccurateTime) {

						// A null reply ends the check with no callback.
						if(resultNode == null){
							DLog.v("MarketCheck","RESPONSE FROM RADIO LOC CHECK WAS NULL");
							return;
						}

						if ((responseCode == 200) && (resultNode.hasChildWithName("YinzNode")))
						{
							Node yinzNodeNode = resultNode.getChildWithName("YinzNode");
							updateMarketFromNode(yinzNodeNode);
						}
						else if(responseCode == CheckLocationThread.RESPONSE_CODE_NULL_LOCATION){
							DLog.v("MarketCheck","RADIO LOCATION WAS NULL");
						}

						DLog.v("MarketCheck","GEOFENCED: BelraVel server returned code " + responseCode + " status = " + marketStatus().name());

						if(marketStatusKnown()){
							// update the most recently fixed location time with the accurate time
							BaseConfig.updateBestLocation(locationLastAccurateLatitude, locationLastAccurateLongitude, (float) locationLastAccurateAccuracy, locationLastAccurateTime);

							DLog.v("MarketCheck","Received known market status: " + MARKET.name());
							onMarketUpdateSuccess(originalRequest);
						}
						else{
							DLog.v("MarketCheck","GEOFENCED: BelraVel server says location accuracy insufficient");
							if(originalRequest != null)
							{
								if((originalRequest.provider == YinzLocationManager.Provider.NETWORK) && !originalRequest.force_update){
									DLog.v("MarketCheck","GEOFENCED: Found a stale network provider location time, trying network again");
									if(YinzMenuActivity.this.hasFineLocationPermission()){
										originalRequest.provider = YinzLocationManager.Provider.GPS;
										requestSingleMarketFix(originalRequest, false);
									}
									else{
										requestSingleMarketFix(originalRequest, true);
									}
								}
								//otherwise retry on the network provider, forcing the update
								else if(originalRequest.provider == YinzLocationManager.Provider.GPS && !originalRequest.force_update){
									DLog.v("MarketCheck","GEOFENCED: Found a stale network provider location time, trying network again");
									originalRequest.provider = YinzLocationManager.Provider.NETWORK;
									requestSingleMarketFix(originalRequest, true);
								}
								else if(originalRequest.provider == YinzLocationManager.Provider.NETWORK){
									DLog.v("MarketCheck","GEOFENCED: Have exhausted network provider attempts, requesting GPS fix");
									if(YinzMenuActivity.this.hasFineLocationPermission()){
										originalRequest.provider = YinzLocationManager.Provider.GPS;
										requestSingleMarketFix(originalRequest, true);
									}
									else
									{
										onMarketUpdateFailure(originalRequest, true);
									}
								}else{
									onMarketUpdateFailure(originalRequest, true);
								}
							}
						}
					}
				});
		mCheckLocationThread.start();
	}


	/**
	 * Hides the spinner, cancels the fix request when one is given, and calls the
	 * onMarketStatusUpdate hook.
	 */
	protected void onMarketUpdateSuccess(YinzLocationManager.GeoFixRequest request){
		DLog.v("MarketCheck","onMarketUpdateSuccess()");
		postHideGeoFixingSpinner();
		geoDialogShowing = false;
		if(request != null) YinzGeoDispatcher.getInstance().cancelSingleFixRequest(request.id);

		onMarketStatusUpdate();
	}


	/**
	 * Runs the same steps as success, so the hook must read marketStatus to tell the two outcomes
	 * apart.
	 */
	protected void onMarketUpdateFailure(YinzLocationManager.GeoFixRequest request, boolean reverse){
		DLog.v("MarketCheck", "Market update failed");
		postHideGeoFixingSpinner();
		geoDialogShowing = false;
		if(request != null) YinzGeoDispatcher.getInstance().cancelSingleFixRequest(request.id);
		
		onMarketStatusUpdate();
	}

	
	/**
	 * Converts meters to whole miles at 1609.344 m each; 5000 m gives 3.107, which rounds to 3.
	 */
	private String getMiles(int meters){
		return String.valueOf(Math.round(meters / 1609.344f));
	}

	
	/**
	 * Shows the first splash, waits SPLASH_DURATION ms on a background thread, then continues on
	 * the UI thread. Without a second splash, it hides the first and calls onSplashGone. With one,
	 * it plays a downloaded video splash, the market-only one when in market, or falls back to the
	 * image second splash. The second-splash download starts right away, in parallel with the
	 * wait, so what shows depends on the files already on disk.
	 */
	protected void showSplash()
	{
		if (splashView == null) return;
		splashView.setVisibility(View.VISIBLE);
		isShowingSplash = true;
		
		Thread thread = new Thread()
		{
			public void run()
			{
				try
				{
					// An interruption only shortens the wait.
					sleep(SPLASH_DURATION);
				}
				catch (InterruptedException e) { }
				
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (!SECONDSPLASH_ENABLED) {
							if (!ONBOARDING_ENABLED || ((getApplication() instanceof ProvideOnboardingConfig) && ((ProvideOnboardingConfig)getApplication()).provideInstance().hasOnBoardingPagesToShow())) {
								if(FADE_SPLASH)
								{
									fadeOutSplash();
								}
								else
								{
									splashView.setVisibility(View.GONE);
								}
							}
							onSplashGone();
						}
						else{
							// Conditions for if we are going to show the video splash
							if(videoSplashHelper.hasVideoSplashesReady()){
								DLog.v("Video Splash", "Local video splash found.. starting video");
								// Playback goes through videoSplashHelper.play: the video is
								// muted, the completion and error handlers are set, and the image
								// splash is hidden before the video starts.
								videoSplashHelper.play(() -> {
									if(inMarket()){
										// Market Video Splash
										secondSplashVideoView.setVideoPath(videoSplashHelper.getCurrentMarketOnlyVideoSplash().getAbsolutePath());
									}
									else{
										//Default Video Splash
										secondSplashVideoView.setVideoPath(videoSplashHelper.getCurrentVideoSplash().getAbsolutePath());
									}

									muteVideoSplash();
									setSplashVideoCompleteAction();
									setSplashVideoErrorAction();
									secondSplashVideoViewContainer.setVisibility(View.VISIBLE);
									secondSplashVideoView.setVisibility(View.VISIBLE);
									splashView.setVisibility(View.GONE);
									secondSplashVideoView.start();
								});
							}
							else{
								DLog.v("Video Splash", "No local Video Splash found.. Falling back to legacy second splash");
								showSecondSplash();
							}
						}
					}
				});
			}
		};
		
		thread.start();
		
		if (SECONDSPLASH_ENABLED) {
			downloadSecondSplashImageAndVideo();
		}

	}


	/**
	 * Fades the image splash out and the video container in over the platform's short animation
	 * time, hiding the splash at the end. The container is made visible at alpha 0 first so that
	 * it can fade in. The video is started both before and after the fade.
	 */
	protected void crossFadeSplashes() {
		// Set the content view to 0% opacity but visible, so that it is visible
		// (but fully transparent) during the animation.
		int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
		secondSplashVideoViewContainer.setAlpha(0f);
		secondSplashVideoViewContainer.setVisibility(View.VISIBLE);
		secondSplashVideoView.start();
		// Animate the splash image to 0% opacity and hide it once the animation ends.
		splashView.animate()
				.alpha(0f)
				.setDuration(shortAnimTime)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						splashView.setVisibility(View.GONE);
					}
				});

		// Animate the video container to 100% opacity and start the video once the animation ends.
		secondSplashVideoViewContainer.animate()
				.alpha(1f)
				.setDuration(shortAnimTime)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						secondSplashVideoView.start();
					}
				});
	}


	/**
	 * Fades the first splash out; fill-after keeps it transparent until the listener sets it GONE.
	 */
	protected void fadeOutSplash() {
		Animation fadeAnimation = AnimationUtils.loadAnimation(this, RESOURCE_ID_ANIMATION_FADE_OUT);;
		fadeAnimation.setFillAfter(true);
		
		fadeAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
				splashView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) { }

			@Override
			public void onAnimationStart(Animation animation) { }
			
		});
		
		// A null splash view skips the animation.
		if (splashView != null) splashView.startAnimation(fadeAnimation);
	}

	/**
	 * When the video ends, hides both the video and the image second splash, restores touch input
	 * and runs onSplashGone.
	 */
	private void setSplashVideoCompleteAction() {
		secondSplashVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				secondSplashVideoViewContainer.setVisibility(View.GONE);
				secondsplashView.setVisibility(View.GONE);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				onSplashGone();
			}
		});
	}


	/**
	 * Returning true marks the error as handled, so the completion listener is not called and
	 * showSecondSplash takes over.
	 */
	private void setSplashVideoErrorAction(){
		secondSplashVideoView.setOnErrorListener((mp, what, extra) -> {
			secondSplashVideoViewContainer.setVisibility(View.GONE);
			DLog.v("Video Splash","Error playing Splash video. Falling back to legacy second splash" );
			showSecondSplash();
			return true;
		});
	}


	/**
	 * The volume is set once the player is prepared, when the MediaPlayer becomes available.
	 */
	private void muteVideoSplash(){
		secondSplashVideoView.setOnPreparedListener(mp -> mp.setVolume(0f,0f));
	}

	/**
	 * Sets the static splash file once: the market-only image when in market and that image was
	 * chosen, or else the regular one. If the view or file is missing or SECONDSPLASH_DURATION is
	 * 0, it hides the first splash, restores touch, calls onSplashGone and records that no second
	 * splash exists. Otherwise it shows the file, blocks touch for SECONDSPLASH_DURATION ms with a
	 * background wait, then hides both splashes and restores touch.
	 */
	protected void showSecondSplash()
	{
		if(secondsplashFile != null){
			DLog.v("SECOND", "value of secondSplashFile.exists() in showSecondSplash: " + secondsplashFile.exists() + " for path " + secondsplashFile.getPath());
		}

		DLog.v("SECOND", "Market Mode at time of ready to show in showSecondSplash: " + MARKET.name());

		if(secondsplashFile == null){
			DLog.v("SECOND", "Determining file path in showSecondSplash()");
			String dirPath = FileSystemUtils.getApplicationFileDirectory(this, "Images").getPath();
			if(inMarket() && usingMarketSplash){
				secondsplashFile = new File(	dirPath, "market_splash.jpg");
			}
			else{
				secondsplashFile = new File(	dirPath, "splash.jpg");
			}
			DLog.v("SECOND", "Set splash file path (in show method) to: " + secondsplashFile.getPath());
		}
		else{
			DLog.v("SECOND", "Spalsh file path already set (in show method) to: " + secondsplashFile.getPath());
		}

		
		if ((secondsplashView == null) || !secondsplashFile.exists() || SECONDSPLASH_DURATION == 0)
		{
			DLog.v("SECOND", "null view or secondsplashFile does not exist returning");
			splashView.setVisibility(View.GONE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			onSplashGone();
			secondSplashDoesNotExist = true;
			return;
		}

		secondSplashDoesNotExist = false;
		
		loadSplashFromFile(secondsplashFile);
		animateSecondSplash();
		// FLAG_NOT_TOUCHABLE blocks taps during the second splash; the timed path below and the
		// hide paths clear it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		
		Thread thread = new Thread()
		{
			public void run()
			{
				try
				{
					DLog.v("SECOND","Second splash showing");
					sleep(SECONDSPLASH_DURATION);
					DLog.v("SECOND","Second splash showing, past sleep duration");
				}
				catch (InterruptedException e) { }
				
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						DLog.v("SECOND","setting second visibility to gone after showing second");
						splashView.setVisibility(View.GONE);
                        secondsplashView.setVisibility(View.GONE);
						
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
						
						onSplashGone();
					}
				});
				
				DLog.v("SECOND", "After sleep and runnable to hide splashes");
			}
		};
		
		thread.start();
	}


	/**
	 * True when either splash image file exists in the Images directory.
	 */
	public static boolean hasAnySecondSplashReady(Context context){
		String dirPath = FileSystemUtils.getApplicationFileDirectory(context, "Images").getPath();
		File marketFile = new File(dirPath, "market_splash.jpg");
		File regularFile = new File(	dirPath, "splash.jpg");
		DLog.v("SECOND", "Checking if any file exists: market: " + marketFile.exists() + " regular: " + regularFile.exists());
		return marketFile.exists() || regularFile.exists();
	}


	/**
	 * On a background thread, fetches the splash config and chooses among its Item nodes: on
	 * phones those with Platform Android, split by MarketOnly; on tablets those with Platform
	 * AndroidTablet and the current orientation. A later match replaces an earlier one. Video
	 * splashes are downloaded or cleared when their versions differ from the stored ones. The
	 * image splash is chosen by market status and downloaded when its file is missing or its
	 * version differs.
	 */
	protected void downloadSecondSplashImageAndVideo()
	{
		Thread thread = new Thread()
		{
			public void run()
			{
                DLog.v("SECOND", "Network Requesting file...");
				Connection conn = ConnectionFactory.getConnection(SECONDSPLASH_CONFIGSERVER_URL, ConnectionFactory.RequestMethod.GET, null, null, null, true, true, true);
				
				if (conn.successfulResponse())
				{
					DLog.v("SECOND", "Network Response received");
					Node node = NodeFactory.nodeFromBytes(conn.data);

					ArrayList<Node> splashes = node.getChildrenWithName("Item");

					// Empty nodes are used when no item matches, so the lookups below always have
					// a node to read from.
					Node portraitSplash = new Node();
					Node marketPortraitSplash = new Node();

					String orientation = isLandscapeOrientation()? "Landscape" : "Portrait";

					//load the phone/tablet and orientation settings here
					for(Node splash : splashes){
						if(!BaseConfig.isTABLET){
							if(splash.getAttributeWithName("Platform").equals("Android")
									&& splash.getBooleanAttributeWithName("MarketOnly") ){
								marketPortraitSplash = splash;
							}
							else if(splash.getAttributeWithName("Platform").equals("Android")){
								portraitSplash = splash;
							}
						}
						else // IS TABLET!
						{
							if(splash.getAttributeWithName("Platform").equals("AndroidTablet")
									&& splash.getAttributeWithName("Orientation").equals(orientation)){
								if(splash.getBooleanAttributeWithName("MarketOnly")){
									marketPortraitSplash = splash;
								}
								else{
									portraitSplash = splash;
								}
							}
						}
					}

					String baseSplashUrl = portraitSplash.getTextForChild("Url");
					String marketOnlySplashUrl = marketPortraitSplash.getTextForChild("Url");

					String baseVideoSplashUrl = portraitSplash.getTextForChild("VideoUrl");
					String marketOnlyVideoSplashUrl = marketPortraitSplash.getTextForChild("VideoUrl");

					String baseSplashVersion = portraitSplash.getAttributeWithName("Version");
					String marketOnlySplashVersion = marketPortraitSplash.getAttributeWithName("Version");

					// When there is a base video but no market-only video, the base video and its
					// version are used for both.
					if(!TextUtils.isEmpty(baseVideoSplashUrl) && TextUtils.isEmpty(marketOnlyVideoSplashUrl)){
						marketOnlyVideoSplashUrl = baseVideoSplashUrl;
						marketOnlySplashVersion = baseSplashVersion;
					}

					videoSplashHelper.setVideoSplashVersion(baseSplashVersion);
					videoSplashHelper.setVideoMarketOnlySplashVersion(marketOnlySplashVersion);

					// Video Splash Downloading
					String splashVideoVersion = videoSplashHelper.getVideoSplashVersion();
					String marketOnlyVideoSplashVersion = videoSplashHelper.getVideoMarketOnlySplashVersion();

					String currentVideoSplashVersion = videoSplashHelper.getCurrentVideoSplashVersion();
					String currentMarketOnlyVideoSplashVersion = videoSplashHelper.getCurrentMarketOnlyVideoSplashVersion();

					// A new version with an empty URL clears the cache instead of downloading.
					if(!splashVideoVersion.equals(currentVideoSplashVersion))
					{
						if(!baseVideoSplashUrl.isEmpty()){
							DLog.v("Video Splash","Downloading new Video Splash");
							videoSplashHelper.downloadVideoSplash(baseVideoSplashUrl, false);
						}
						else{
							videoSplashHelper.clearVideoSplashCache();
						}
					}

					if(!marketOnlyVideoSplashVersion.equals(currentMarketOnlyVideoSplashVersion)){
						if(!marketOnlyVideoSplashUrl.isEmpty()){
							DLog.v("Video Splash","Downloading new Market Only Video Splash");
							videoSplashHelper.downloadVideoSplash(marketOnlyVideoSplashUrl, true);
						}
						else{
							videoSplashHelper.clearMarketOnlyVideoSplashCache();
						}
					}
					// VIDEO DOWNLOAD MANAGEMENT END

					boolean shouldUseMarketSplash = inMarket();
					DLog.v("SECOND", "Deciding on Splash now. In Market as of right now: " + shouldUseMarketSplash);

					String selectedVersion;
					//Check if we can use the market only splash
					if(shouldUseMarketSplash && (marketOnlySplashUrl.length() > 0))
					{
						// The market-only image is used when in market and it has a URL. Duration
						// is in seconds, with a default of 4; Duration 6 gives 6000 ms.
						SECONDSPLASH_URL = marketOnlySplashUrl;
						SECONDSPLASH_DURATION = 1000 * marketPortraitSplash.getIntAttributeWithName("Duration", 4);
						selectedVersion = marketPortraitSplash.getAttributeWithName("Version");
						usingMarketSplash = true;
					}	
					//otherwise load default portrait splash
					else
					{
						DLog.v("SECOND", "Didnt find sponsor url : " + marketOnlySplashUrl);
						SECONDSPLASH_URL = baseSplashUrl;
						SECONDSPLASH_DURATION = 1000 * portraitSplash.getIntAttributeWithName("Duration", 4);
						selectedVersion = baseSplashVersion;
						usingMarketSplash = false;
					}

					// The static file path is fixed by whichever method sets it first;
					// showSecondSplash may already have set it.
					if(secondsplashFile == null){
						DLog.v("SECOND", "Determining file path in downloadSecondSplash()");
						String dirPath = FileSystemUtils.getApplicationFileDirectory(YinzMenuActivity.this, "Images").getPath();
						if(usingMarketSplash){
							secondsplashFile = new File(	dirPath, "market_splash.jpg");
						}
						else{
							secondsplashFile = new File(	dirPath, "splash.jpg");
						}
						DLog.v("SECOND", "Set splash file path (in downlaod method) to: " + secondsplashFile.getPath());
					}


					// A missing file or a changed version triggers the download; the version is
					// stored only after writeSecondSplash has written the file.
					if ((secondsplashFile.exists() == false) || (!selectedVersion.equals(getCurrentSplashVersion())))
					{
						if (SECONDSPLASH_URL != null)
						{
							final String version = selectedVersion;
							ImageCache.retreiveImage(YinzMenuActivity.this.mainHandler, SECONDSPLASH_URL, new ImageCache.ImageCacheListener()
							{
								public void onImageRetreived(String url, Bitmap bitmap, Object item)
								{
									secondsplashImage = bitmap;
									writeSecondSplash(secondsplashImage, version);
								}
							}, null);
						}
						else if (!selectedVersion.equals(getCurrentSplashVersion()) && (secondsplashFile.exists()))
						{
							// With no URL and a stale version, both stored splash images are
							// deleted.
							String dirPath = FileSystemUtils.getApplicationFileDirectory(YinzMenuActivity.this, "Images").getPath();
							File marketSplash = new File(dirPath, "market_splash.jpg");
							if(marketSplash.exists()) marketSplash.delete();
							File regularSplash = new File(	dirPath, "splash.jpg");
							if(regularSplash.exists()) regularSplash.delete();
							return;
						}
					}
				}
				else{
					Log.d("SECOND","Data from config url was not valid");
				}
			}
		};
		
		thread.start ();
	}


    /**
     * Compresses the bitmap to JPEG at quality 100, writes it to secondsplashFile and then stores
     * the version, so the version advances only after a complete write. A null bitmap deletes the
     * file instead. Errors are logged.
     */
    protected void writeSecondSplash(Bitmap bm, String version) {
        OutputStream fOut;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (bm != null) {
                if (bm.compress(Bitmap.CompressFormat.JPEG, 100, baos)) {
                    fOut = new FileOutputStream(this.secondsplashFile);
                    fOut.write(baos.toByteArray());
                    fOut.close();
                    setCurrentSplashVersion(version);
                }
            }
            else {
                secondsplashFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("SECOND", "FILE NOT FOUND");
        }
    }


    /**
     * Decodes the file into the second splash view; if the file is missing, the first splash is
     * hidden.
     */
    protected void loadSplashFromFile(File file) {
        try {
            FileInputStream is = new FileInputStream(file);
            if(file != null) DLog.v("SECOND", "Retriveing splash from local file path: " + file.getPath());
            secondsplashView.setImageBitmap(BitmapFactory.decodeStream(is));
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d("SECOND", "Couldn't decode the bitmap");
            this.splashView.setVisibility(View.GONE);
        }
    }


    /**
     * Fades the first splash out and shows the second in its place.
     */
    protected void animateSecondSplash() {
        this.hideSplash(splashView, true, false);
        Log.d("SECOND", "Set secondsplashView to visible");
        this.secondsplashView.setVisibility(View.VISIBLE);
    }


    /**
     * Hides any visible splash with animation, clears isShowingSplash, and swaps in newly
     * downloaded video splashes.
     */
    protected void onSplashGone(){
        this.hideSplashScreens(true);

        isShowingSplash = false;

        //if a new video splash is available
        if (videoSplashHelper.newVideoSplashAvailable) {
            videoSplashHelper.updateFile(false);

        }
        if (videoSplashHelper.newVideoMarketOnlySplashAvailable) {
            videoSplashHelper.updateFile(true);
        }
    }


    /**
     * Expects splashView to exist; the second splash is checked only when it is present.
     */
    protected void hideSplashScreens(boolean animate) {
        if (this.splashView.getVisibility() == View.VISIBLE)
            this.hideSplash(this.splashView, animate, false);
        if (this.secondsplashView != null && this.secondsplashView.getVisibility() == View.VISIBLE)
            this.hideSplash(this.secondsplashView, animate, true);
    }


    /**
     * Hides a splash and drops its bitmap to free memory, with a fade when asked. Touch input is
     * restored only for the second splash, or when no second splash exists, so hiding the first
     * while a second is coming keeps touches blocked. System.gc only asks the runtime to collect
     * the released bitmap.
     */
    private void hideSplash(final ImageView view, final boolean animate, final boolean isSecondSplashScreen) {
        if (animate) {

            Animation fadeOut = AnimationUtils.loadAnimation(this, RESOURCE_ID_ANIMATION_FADE_OUT);
            fadeOut.setFillAfter(true);
            view.startAnimation(fadeOut);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    view.setVisibility(View.GONE);
                    view.setImageBitmap(null);
                    view.clearAnimation();

                    System.gc();
                    if (isSecondSplashScreen || secondSplashDoesNotExist) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        else {
            view.setVisibility(View.GONE);
            view.setImageBitmap(null);

            System.gc();
            if (isSecondSplashScreen || secondSplashDoesNotExist) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        }
    }


    /**
     * Version of the second splash last written, kept in the SplashPrefs file.
     */
    protected String getCurrentSplashVersion() {
        SharedPreferences prefs = super.getSharedPreferences("SplashPrefs", Activity.MODE_PRIVATE);
        return prefs.getString("SplashVersion", "");
    }


    protected void setCurrentSplashVersion(String version) {
        SharedPreferences prefs = super.getSharedPreferences("SplashPrefs", Activity.MODE_PRIVATE);
        Editor edit = prefs.edit();
        edit.putString("SplashVersion", version);
        edit.commit();

    }


	/**
	 * The frame spinner starts only once the window has focus, picking up the ready flag set by
	 * showLoadingSpinner.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		if (USE_FRAME_ANIMATION_SPINNER) {
			if ( frame_spinnerFrame == null ) return;
			if ( frame_spinner == null ) return;

			if (frame_spinner.shouldBeAnimating()) {
				frame_spinnerFrame.setVisibility(View.VISIBLE);
				frame_spinner.startFrameAnimation();
			}
		}
		
		super.onWindowFocusChanged(hasFocus);
	}

	
	
	 /**
	  * With the frame spinner, this only marks it ready and onWindowFocusChanged starts it; the
	  * plain spinner shows at once.
	  */
	 protected void showLoadingSpinner() {
	        if (USE_FRAME_ANIMATION_SPINNER) {
	            if (frame_spinnerFrame != null && frame_spinner != null) {
	                frame_spinner.setReadyForAnimation(true);
	            }
	            //run the animation clientside when it hits window focus
	        }
	        else {
	            if (spinnerFrame != null && spinner != null) {
	                spinnerFrame.setVisibility(View.VISIBLE);
	                spinner.startAnimation();
	            }
	        }
	    }

	 
	 
	
	 	/**
	 	 * Unlike showLoadingSpinner, starts the frame spinner at once.
	 	 */
	 	public void showSpinner() {
	 		
	 		if (USE_FRAME_ANIMATION_SPINNER) {
	 			if (frame_spinnerFrame == null) return;
	 			if ( frame_spinner == null) return;
	 			frame_spinnerFrame.setVisibility(View.VISIBLE);
	 			frame_spinner.startFrameAnimation();
	 			
	 		} else {
	 			showLoadingSpinner();
	 		}
	 	}


	    
	    public void hideSpinner() {
	    	if (USE_FRAME_ANIMATION_SPINNER) {
	    		if (frame_spinnerFrame == null) return;
 				if ( frame_spinner == null) return;
 				
	    		frame_spinnerFrame.setVisibility(View.GONE);
	    		frame_spinner.stopFrameAnimation();
	    		
	    	} else {
	    		if (spinnerFrame != null && spinner != null) {

	    			spinnerFrame.setVisibility(View.GONE);
	    			spinner.stopAnimation();
	    		}
	    	}
	    }

	    /**
	     * The same as showSpinner(), but can be called from outside the UI thread
	     */
	    public void postShowSpinner() {
	    	runOnUiThread(new Runnable() {                
	            @Override
	            public void run() {
	            	showSpinner();
	            }
	        });
	        
	    }

	    /**
	     * The same as hideSpinner(), but can be called from outside the UI thread
	     */
	    public void postHideSpinner() {
	    	runOnUiThread(new Runnable() {                
	            @Override
	            public void run() {
	            	hideSpinner();
	            }
	        });
	    }

		/**
		 * Builds the location dialog if there is none. While it shows, a back press sets
		 * userDismissedGeoCheck, so the next initiateRadioService call returns early. A dialog
		 * that is already showing is dismissed before it is shown again. BadTokenException, thrown
		 * when the window is gone, is caught.
		 */
		protected void showGeoFixingSpinner() {
    		 try{
	    		if (geoDialog == null) {
					geoDialog = new ProgressDialog(this){
						@Override
						public void onBackPressed() {
							DLog.v("Calling on back pressed in geo dialog");
							if (geoDialogShowing) {
								DLog.v("Found dialog showing and setting bools");
								geoDialogShowing = false;
								userDismissedGeoCheck = true;
							}
							super.onBackPressed();
						}
					};
					geoDialog.setIndeterminate(true);
					geoDialog.setMessage("Checking Location...");
					geoDialog.setCancelable(true);
				}
				if (geoDialogShowing) {
					geoDialog.dismiss();
				}
				geoDialog.show();
				geoDialogShowing = true;

			} catch (BadTokenException e) {
				e.printStackTrace();
			}
	    }

	    /**
	     * Dismisses and drops the dialog, so the next show builds a new one.
	     */
	    protected void hideGeoFixingSpinner() {
	    	if (geoDialog != null) {
	    		try{
					geoDialog.dismiss();
					geoDialog = null;
					geoDialogShowing = false;
	    		} catch (Exception e){
	    			e.printStackTrace();
	    		}
	    	}
	    	
	    }

	    
	    
	    public void postShowGeoFixingSpinner() {
	    	runOnUiThread(new Runnable() {                
	            @Override
	            public void run() {
	            }
	        });
	        
	    }

	    /**
	     * Hides the dialog from any thread by posting to the UI thread.
	     */
	    public void postHideGeoFixingSpinner() {
	    	runOnUiThread(new Runnable() {                
	            @Override
	            public void run() {
	            	hideGeoFixingSpinner();
	            }
	        });
	    }

		// Show the 'checking your subscription status' progress spinner
		protected void showSubscriptionSpinner() {
			// The first show builds an indeterminate, non-cancelable dialog through
			// ProgressDialog.show, which is made cancelable right after; later calls show the same
			// dialog again.
			try{
				if (subscriptionDialog == null) {
					subscriptionDialog = ProgressDialog.show(this, "", "Checking Subscription...", true, false);
				}
				else {
					subscriptionDialog.show();
				}
			} catch (BadTokenException e) {
				DLog.e("Token exception trying to show SubscriptionDialog", e);
			}

			if (subscriptionDialog != null) {
				subscriptionDialog.setCancelable(true);
			}
		}


		/**
		 * Dismisses and drops the dialog, logging any failure.
		 */
		protected void hideSubscriptionSpinner() {
			if (subscriptionDialog != null) {
				try{
					subscriptionDialog.dismiss();
					subscriptionDialog = null;
				} catch (Exception e){
					DLog.e("Token exception trying to hide SubscriptionDialog", e);
				}

			}
		}


		/**
	     * The same as showSubscriptionSpinner(), but can be called from outside the UI thread
	     */
	    public void postShowSubscriptionSpinner() {
	    	runOnUiThread(new Runnable() {                
	            @Override
	            public void run() {
	            	showSubscriptionSpinner();
	            }
	        });
	        
	    }

	    /**
	     * The same as hideSubscriptionSpinner(), but can be called from outside the UI thread
	     */
	    public void postHideSubscriptionSpinner() {
	    	runOnUiThread(new Runnable() {                
	            @Override
	            public void run() {
	            	hideSubscriptionSpinner();
	            }
	        });
	    }


	    @Override
	    public void onLowMemory() {
	    	//Clear the image cache if we're running low on memory
	    	ImageCache.clearCache();
	    }

	    
	    /**
	     * One handler for every clickable shell view, matched by identity. Close buttons hide
	     * their ad and end the full-page timer; ad images handle their click; the titlebar radio
	     * button toggles playback when a stream is set; and the titlebar, the mode logo, or the
	     * arrow when there is a mode switcher, toggle the switcher.
	     */
	    @Override
		public void onClick(View v) {
			//User hit the 'x' on a titlebar ad
			if (v.equals(adButton)) {
				adFrame.setVisibility(View.GONE);
			}
			//User hit the 'x' on a full page ad
			else if (v.equals(fullPageAdButton)) {
				fullPageAdFrame.setVisibility(View.GONE);
				AnalyticsManager.endFullPageAdView(fullPageAdKey);
			}

            //User hit the 'x' on a full screen ad
            else if (v.equals(fullScreenAdButton)) {
                fullScreenAdFrame.setVisibility(View.GONE);
                AnalyticsManager.endFullPageAdView(fullPageAdKey);
            }

			//User clicked a dynamic ad
			else if (v.equals(adView)) {
				handleAdClick(dynamic_ad);
			}
			//User clicked a full page ad
			else if (v.equals(fullPageAdView)) {
				handleAdClick(fullPageAd);
				AnalyticsManager.endFullPageAdView(fullPageAdKey);
			}
			else if(v.equals(radioTitlebarButton)){
				if(currentRadioStream != null)
					toggleRadio();
			}else if( v.equals(titlebar) || v.equals(titlebarImageView) || (v.equals(arrow) && hasModeSwitcher()) ){
				toggleModeSwitcherView();
			}
		}

	    
	    /**
	     * Subclasses override this; returning NONE makes adsEnabled false.
	     */
	    protected AdSource defaultAdSource() {
	    	return AdSource.BELRAVEL;
	    }


	/**
	 * Web-page ads with an http link open in the in-app web screen through the resolver, carrying
	 * title, URL and analytics extras; other links are resolved directly. Video, audio and
	 * video-site ads go to adMediaListener. Only unknown types return before the click is logged;
	 * a web-page ad with an empty link still logs a click.
	 */
	protected void handleAdClick(AdsData.Ad ad) {
		DLog.v("Handling Ad Click: \nad type: " + ad.type);

		switch (AdData.Type.fromString(ad.type)) {
			case WEBPAGE:
				if (ad.clickthrough_url.length() > 0) {
					Intent intent;
					if (ad.clickthrough_url.startsWith("http")) {
						Uri.Builder builder = Uri.parse("yc://feature/WEB").buildUpon().appendQueryParameter("url", ad.clickthrough_url);
						intent = BaseApplication.urlResolver.intentForUrl(builder.toString(), this, URLResolver.LaunchType.DO_NOT_LAUNCH);
						if (intent != null) {
							intent.putExtra(YinzMenuActivity.WEB_ACTIVITY_EXTRA_TITLE, ad.title);
							intent.putExtra(YinzMenuActivity.WEB_ACTIVITY_EXTRA_URL, ad.clickthrough_url);
							intent.putExtra(YinzMenuActivity.WEB_ACTIVITY_EXTRA_ANALYTICS_RES_MAJOR, AD_WEB_ANALYTICS_RES_MAJOR_STRING);
							intent.putExtra(YinzMenuActivity.WEB_ACTIVITY_EXTRA_ANALYTICS_RES_MINOR, ad.id);
						}
					} else {
						intent = BaseApplication.urlResolver.intentForUrl(ad.clickthrough_url, this, URLResolver.LaunchType.DO_NOT_LAUNCH);
					}
					if (intent != null) {
						super.startActivity(intent);
					}
				}
				break;

			case VIDEO:
			case AUDIO:
			case YOUTUBE:
				if (adMediaListener != null) {
					adMediaListener.onMediaAdClicked(ad);
				}
				break;

			default:
				return;
		}

		// full_page_type tells a full-page click apart from a banner click for analytics.
		if (!TextUtils.isEmpty(ad.full_page_type))
			AnalyticsManager.registerFullPageAdClickEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), ad.id, getAnalyticsTeamId());
		else
			AnalyticsManager.registerBannerClickEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), ad.id, getAnalyticsTeamId());

	}

	
	protected boolean adsEnabled() {
		return adSource != null && adSource != AdSource.NONE;
	}

	
	/**
	 * A screen gets the titlebar radio only if its analytics major string is listed in
	 * radioScreens.
	 */
	protected boolean childScreenTitlebarRadioEnabled(){
		return radioScreens.contains(this.getAnalyticsMajorString());
	}

	
	/**
	 * Empty data removes the titlebar radio button and drops all button listeners, which expects
	 * the button to exist. Otherwise it stores the data, makes the first stream current, labels
	 * the button, and shows it when a stream is flagged for home or always_show_radio is set, or
	 * removes it otherwise. A refresh left pending by a successful market check then starts
	 * playback.
	 */
	protected void setRadioStream(RadioData rd){
		if(rd.size() <= 0){
			radioTitlebarButton.setVisibility(View.GONE);
			titlebar.removeView(radioTitlebarButton);
			
			radioButtonListeners = new ArrayList<RadioButtonListener>();
			return;
		}
		
		radioData = rd;
		Stream s = currentRadioStream = radioData.get(0);
		if(has_titlebar_radio){
			if(radioTitlebarLabel != null)
				radioTitlebarLabel.setText(s.label);
			
			if(radioTitlebarButton != null){
				DLog.v("RADIO", "Setting radioTitlebarButton to "+(radioData.hasStreamShowOnHome() || always_show_radio));
                if(!radioData.hasStreamShowOnHome() && !always_show_radio)
					titlebar.removeView(radioTitlebarButton);

				else{
					if(radioTitlebarButton.getParent() == null)
						titlebar.addView(radioTitlebarButton);
					radioTitlebarButton.setVisibility(View.VISIBLE);
				}
			}
		}
		DLog.v("setRadioStream(): radio pending refresh: "+radio_launch_pending_refresh);
		if(radio_launch_pending_refresh){
			radio_launch_pending_refresh = false;
			DLog.v("Just set stream and re-initiatingRadioService()");
			initiateRadioService(radio_intent, currentRadioStream);
		}
	}


    /**
     * Works like setRadioStream, but also removes the titlebar button when the home-market code is
     * O, meaning out of market.
     */
    protected void setRadioStreamCustom(RadioData rd){
        setRadioStream(rd);

        String market = rd.getInHomeMarket();
        if ("O".equals(market)){
            //also remove the titlebar radio image
            titlebar.removeView(radioTitlebarButton);
        }
    }

	
    //------------BEGIN LBS Methods----------------------------------------------------------------

    /**
     * Simple method that checks the Wi-fi setting and prompts the user to turn wifi on
     * if it is not currently enabled.
     */
    public void checkWifiSettings(){
        // Gets the Wi-Fi service from the application context, and a missing manager counts as
        // Wi-Fi off. When Wi-Fi is off, a prompt offers Wi-Fi settings or cancel; cancel records
        // userCancelledLBSWindow.
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        boolean isWifiEnabled = false;

        if( wifi != null ){
            isWifiEnabled = wifi.isWifiEnabled();
        }

        DLog.v("Wifi enabled? "+isWifiEnabled);
        if( !isWifiEnabled ){ //this tells us if we have wifi turned on or not
            lbs_prompt_showing = true;
            Popup.actionPopup( this, "Enable Wi-Fi for Location Services",
                    "Your location is required for this feature due to rights restrictions." +
                            "  For best results, enable Wi-Fi on your device in addition to location services to obtain sufficient accuracy.  Would you like to enable Wi-Fi in your device Settings?",
                    new Runnable() {
                        @Override
                        public void run() {
                            lbs_prompt_showing = false;
                            Intent myIntent = new Intent( Settings.ACTION_WIFI_SETTINGS);
                            try{
                                final int request_code = REQUEST_CODE_SETTINGS_WIFI;
                                DLog.v("request code is: "+request_code);
                                startActivityForResult(myIntent, request_code);
                            } catch(ActivityNotFoundException e){
                                DLog.e("Error trying to show settings",e);
                            }
                        }
                    }, "Settings", new Runnable(){
                        @Override
                        public void run() {
                            lbs_prompt_showing = false;
                            userCancelledLBSWindow = true; //mark the fact that they cancelled
                        }
                    }, "Cancel");

        }
    }


    /**
     * Returns true when the requested provider is enabled. Otherwise it returns false and, when
     * prompt is set and no prompt is already up, offers the location settings, with the request
     * code chosen by provider. Example: asking for NETWORK with network off and GPS on returns
     * false, since only the requested provider counts.
     */
    public boolean checkLbsSettings(final YinzLocationManager.Provider provider, boolean prompt) {

        boolean networkenabled = YinzLocationManager.networkEnabled();
        boolean gpsenabled = YinzLocationManager.gpsEnabled();

        DLog.v("Network enabled: " + networkenabled + ", gps? " + gpsenabled);
        if ((provider == YinzLocationManager.Provider.NETWORK && networkenabled) || (provider == YinzLocationManager.Provider.GPS && gpsenabled)) {
            return true;
        }

        if (prompt && !lbs_prompt_showing) {
            lbs_prompt_showing = true;

            Popup.actionPopup(this, "Enable Location Services", "Your location is required for this feature due to rights restrictions.  For best results, please enable Wi-Fi and GPS in addition to network-only location based services.  You may also need to toggle the location settings on and off.  Would you like to go to LBS Settings now?",new Runnable() {
                @Override
                public void run() {
                    lbs_prompt_showing = false;

                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    try{
                        if (provider == YinzLocationManager.Provider.NETWORK)
                            startActivityForResult(intent, REQUEST_CODE_SETTINGS_NETWORK);
                        else
                            startActivityForResult(intent, REQUEST_CODE_SETTINGS_GPS);
                    }
                    catch (ActivityNotFoundException e) {
                        DLog.e("Error trying to show settings", e);
                    }
                }
            }, "Settings",new Runnable() {
                @Override
                public void run() {
                    lbs_prompt_showing = false;
                    userCancelledLBSWindow = true;
                }
            },"Cancel");
        }

        return false;
    }

    public boolean userCanceledLbsDialog(){
        return userCancelledLBSWindow;

    }


    /**
     * Results from the location settings only clear the prompt flag, so the user must retry the
     * action. An onboarding result hides the splashes at once and restores touch. Every other
     * result, including the Wi-Fi code, goes to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent intent){

        DLog.v("GeoCheck","onActivityResult returned with code: " + requestCode);

        if(requestCode == REQUEST_CODE_SETTINGS_NETWORK || requestCode == REQUEST_CODE_SETTINGS_GPS){
            DLog.v("GeoCheck|Keepsake", "onActivityResult returned blocked");
            lbs_prompt_showing = false;
        }
        else if(requestCode == REQUEST_CODE_ONBOARDING){
            hideSplashScreens(false);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        else{
            DLog.v("GeoCheck|Keepsake", "super onActivityResult called");
            super.onActivityResult(requestCode, resultCode,intent);
        }
    }

    /**
     * Toggles the side menu, if there is one, instead of showing an options menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the options menu is prepared, so each call flips the side menu; returning
        // true lets the options menu show.
        if (this.menu != null)
        {
            this.menu.toggleShowing();
        }
        return true;
    }


    /**
     * Wraps the item's icon and applies the titlebar icon tint list, so the icon color follows its
     * state.
     */
    public static void tintMenuIcon(Context context, MenuItem item) {
        final ColorStateList colorStateList = ContextCompat.getColorStateList(context, com.belravel.common.android.R.color.titlebar_icon_tint);
        Drawable drawable = DrawableCompat.wrap(item.getIcon());
        DrawableCompat.setTintList(drawable, colorStateList);
        item.setIcon(drawable);
    }


    /**
     * mutate keeps the tint from reaching other users of the same icon drawable.
     */
    public static void tintMenuItemModeSwitch(Context context, MenuItem item) {
        Drawable drawable = DrawableCompat.wrap(item.getIcon());
        DrawableCompat.setTint(drawable.mutate() ,Color.parseColor(BaseConfig.getPrimaryColor()));
        item.setIcon(drawable);
    }


    /**
     * Adds the titlebar color as an extra when one is set, so the next menu activity reads it in
     * onCreate. launchApp skips this by calling super directly.
     */
    @Override
    public void startActivity(Intent intent){

        if(titlebarColor!=0){
            intent.putExtra("YinzMenuActivity title bar color param", titlebarColor);
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options){
        if(titlebarColor!=0){
            intent.putExtra("YinzMenuActivity title bar color param", titlebarColor);
        }
        super.startActivity(intent,options);
    }



    /**
     * Shows a publisher-network full-page ad in the full-page image frame and hides the image
     * view. A new view has no size yet, so it gets 540 by 720 on tablets and 320 by 480 on phones.
     * After layout, the frame's size in dp, minus padding, is compared with the ad size; the frame
     * and close button are hidden only when both sides are smaller than the ad.
     */
    private void showFullPageDFPAd(){
        PublisherAdView fullPageDFPAdView = new PublisherAdView(this);
        if (fullPageDFPAdView.getAdSize() == null) {
            if (BaseConfig.isTABLET) {
                fullPageDFPAdView.setAdSizes(new AdSize(540, 720));
            } else {
                fullPageDFPAdView.setAdSizes(new AdSize(320, 480));
            }
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        fullPageAdImageFrame.setLayoutParams(layoutParams);
        final int adSizeHeightindp = fullPageDFPAdView.getAdSize().getHeight();
        final int adSizeWidthindp = fullPageDFPAdView.getAdSize().getWidth();
        // Set the ad unit ID.
        if (fullPageDFPAdView.getAdUnitId() == null){
            fullPageDFPAdView.setAdUnitId(fullPageAd.doubleclick_id);
        }
        fullPageAdButton.setVisibility(View.VISIBLE);
        fullPageAdFrame.setVisibility(View.VISIBLE);
        fullPageAdImageFrame.setVisibility(View.VISIBLE);
        fullPageAdView.setVisibility(View.GONE);
        fullPageAdImageFrame.addView(fullPageDFPAdView);
        fullPageAdImageFrame.post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                float logicalDensity = metrics.density;
                DLog.v("ads","logicalDensity : " + logicalDensity);

                // Example at density 2: a 600 by 900 px frame with 32 px of padding on each side
                // gives 300 - 32 = 268 by 450 - 32 = 418 dp, below 320 by 480, so the ad is
                // hidden.
                int fullPageAdImageFrameHeight = (int) Math.floor(fullPageAdImageFrame.getHeight() / logicalDensity);
                int fullPageAdImageFrameWidth = (int) Math.floor(fullPageAdImageFrame.getWidth() / logicalDensity);
                DLog.v("ads","padding : " + fullPageAdImageFrame.getPaddingLeft() + ": " + fullPageAdImageFrame.getPaddingRight() + " : " + fullPageAdImageFrame.getPaddingTop() + " : " + fullPageAdImageFrame.getPaddingBottom());
                DLog.v("ads","paddingdp : " +  fullPageAdImageFrame.getPaddingLeft() / logicalDensity + ": " + fullPageAdImageFrame.getPaddingRight() / logicalDensity + " : " + fullPageAdImageFrame.getPaddingTop() / logicalDensity + " : " + fullPageAdImageFrame.getPaddingBottom() / logicalDensity);

                fullPageAdImageFrameWidth = (int) (fullPageAdImageFrameWidth - (fullPageAdImageFrame.getPaddingLeft() / logicalDensity + fullPageAdImageFrame.getPaddingRight() / logicalDensity));
                fullPageAdImageFrameHeight = (int) (fullPageAdImageFrameHeight - (fullPageAdImageFrame.getPaddingTop() / logicalDensity + fullPageAdImageFrame.getPaddingBottom() / logicalDensity));
                DLog.v("ads","Layout:  : "  + fullPageAdImageFrameWidth + "X" + fullPageAdImageFrameHeight);

                if (fullPageAdImageFrameHeight < adSizeHeightindp && fullPageAdImageFrameWidth < adSizeWidthindp){
                    isEnoughSpaceAvailable =false;
                } else {
                    isEnoughSpaceAvailable = true;
                }

                DLog.v("ads","isEnoughSpaceAvailable " + isEnoughSpaceAvailable);

                if(!isEnoughSpaceAvailable){
                    fullPageAdButton.setVisibility(View.GONE);
                    fullPageAdImageFrame.setVisibility(View.GONE);

                }

            }
        });



        PublisherAdRequest fullPageAdRequest = new PublisherAdRequest.Builder().
                addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        // Load the PublisherAdView with the ad request.
        fullPageDFPAdView.loadAd(fullPageAdRequest);
        // A failed load hides only the close button; the frame stays visible.
        fullPageDFPAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                DLog.v("Ads","Ad failed to load , Error code : " + errorCode);
                fullPageAdButton.setVisibility(View.GONE);
            }
        });

        // Keeps the close button above the ad view just added.
        fullPageAdButton.bringToFront();
    }


    /**
     * With a bottom bar, the more tab opens the 3D menu when that option is on, keeping the drawer
     * locked; otherwise it opens the drawer at the end edge set in setupViews.
     */
    @Override
    public void moreTabClicked() {
        Log.d("YinzMenuActivity", "moreTabClicked() called");
        if(ExpandableNavigationMenu.isBottomNav() && ExpandableNavigationMenu.is3dMoreMenu()) {
            resideMenu.openMenu(1);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else if(ExpandableNavigationMenu.isBottomNav()) {
            mDrawerLayout.openDrawer(Gravity.END);
        }
    }


    public ViewGroup getFrame(){
        return frame;
    }

    /**
     * Needs populateTitlebar to have created titlebarImageView and arrow, which it does when
     * hasModeSwitcher is true. Loads the mode logo, adds the fragment hidden to the subclass's
     * container, and sends titlebar, logo and arrow clicks to onClick. Runs on every onResume.
     */
    protected void setupModeSwitcher() {

        if(!hasModeSwitcher()) {
            Log.e(this.getClass().getName(), "Mode switching fragment will not show. Mode switcher container not set by:"+this.getClass().getName());
            return;
        }

        if(!TextUtils.isEmpty(ModeManager.getCurrentMode().getTitlebarLogoUrl())) {
            Picasso.get()
                    .load(ModeManager.getCurrentMode().getTitlebarLogoUrl())
                    .into(titlebarImageView);
        }

        // Grab support fragment manager
        manager = getSupportFragmentManager();

        // Create new mode switcher
        modeSwitcher = getModeSwitcherFragment();

        // Check if mode switcher is present
        if(modeSwitcher == null) {
            Log.e("YinzMenuActivity", "Provide a mode switcher fragment by overriding getModeSwitcherFragment()");
            return;
        }

        // Set up the fragment's views
        manager.beginTransaction()
                .add(getModeSwitcherContainerViewId(), modeSwitcher)
                .hide(modeSwitcher)
                .commit();

        // Set button listeners
        titlebar.setOnClickListener(this);
        titlebarImageView.setOnClickListener(this);
        arrow.setOnClickListener(this);


        // Hide the mode switcher initially
        manager.beginTransaction()
                .hide(modeSwitcher)
                .commit();

        // Reset arrow rotation
        arrow.setRotation(0);
    }


    // INVALID_CONTAINER means the subclass provides no mode switcher container.
    private boolean hasModeSwitcher() {
        return getModeSwitcherContainerViewId() != INVALID_CONTAINER;
    }


    /**
     * A toggle is ignored while another is in progress; setSwitcherVisibility clears isSwitching
     * after the slide delay.
     */
    protected void toggleModeSwitcherView() {
        if (isSwitching) { return;}
        isSwitching = true;

        Log.w("ModeManager", "CLICKED");
        shouldShowSwitcher ^= true; // toggle switcherIsVisible
        setSwitcherVisibility(shouldShowSwitcher, true);
    }


    /**
     * With a mode switcher, reloads the logo, recolors the status bar and titlebar from the new
     * primary color, and slides the switcher closed.
     */
    @Override
    public void onModeSwitched(Mode mode) {
        if (hasModeSwitcher()) {
            Log.w("ModeManager", "NBAHomeActivity: onModeSwitched() called");
            // Change the image
            if(!TextUtils.isEmpty(mode.getTitlebarLogoUrl())) {
                Picasso.get()
                        .load(mode.getTitlebarLogoUrl())
                        .into(titlebarImageView);
            }

            changeStatusBarColor(Color.parseColor(BaseConfig.getPrimaryColor()));
            if (titlebar!=null){
                titlebar.setBackgroundColor(Color.parseColor(BaseConfig.getPrimaryColor()));
            }
            shouldShowSwitcher = false;
            setSwitcherVisibility(shouldShowSwitcher, true);
        }
    }


    /**
     * Shows or hides the switcher fragment and turns the arrow. When animated, showing calls
     * modeSwitcherShown and clears isSwitching after INT_SLIDE_UP_DURATION, a resource read with
     * getInteger; hiding calls modeSwitcherHidden at once and clears isSwitching after
     * INT_SLIDE_DOWN_DURATION. Without animation, it commits allowing state loss and finishes at
     * once.
     */
    protected void setSwitcherVisibility(boolean showing, boolean animated) {
        if(animated) {
            if(showing) {
                // Animate in position
                manager.beginTransaction()
                        .setCustomAnimations(
                                RESOURCE_ID_SLIDE_DOWN_ANIM,
                                RESOURCE_ID_SLIDE_UP_ANIM)
                        .show(modeSwitcher)
                        .commit();


                // Rotate to point up
                arrow.setRotation(180);

                // Report the switcher as shown once the animation is over
                int time = getResources().getInteger(INT_SLIDE_UP_DURATION);
                // Posted on handler, which onPause clears; in that case onResume resets
                // isSwitching.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        modeSwitcherShown();
                        isSwitching = false;
                    }
                },time);

            } else {
                // Animate out of position
                manager.beginTransaction()
                        .setCustomAnimations(
                                RESOURCE_ID_SLIDE_DOWN_ANIM,
                                RESOURCE_ID_SLIDE_UP_ANIM)
                        .hide(modeSwitcher)
                        .commit();

                // Rotate to pointing down
                arrow.setRotation(0);

                modeSwitcherHidden();

                int time = getResources().getInteger(INT_SLIDE_DOWN_DURATION);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isSwitching = false;
                    }
                },time);
            }

        } else {

            if(showing) {
                manager.beginTransaction()
                        .show(modeSwitcher)
                        .commitAllowingStateLoss();

                // Rotate to point up
                arrow.setRotation(180);

                getResources().getInteger(INT_SLIDE_UP_DURATION);
                modeSwitcherShown();
                isSwitching = false;

            } else {
                manager.beginTransaction()
                        .hide(modeSwitcher)
                        .commitAllowingStateLoss();

                // Rotate to pointing down
                arrow.setRotation(0);

                modeSwitcherHidden();

                isSwitching = false;
            }

        }
    }


    /**
     * Override this to be notified when the mode switcher has been shown.
     */
    protected void modeSwitcherShown() {
    }


    /**
     * Override this to be notified when the mode switcher has been hidden.
     */
    protected void modeSwitcherHidden() {
    }


    /**
     * Override this to provide the ID of a {@link FrameLayout} to be used for the mode switcher.
     *
     * @return The ID of the mode switcher container.
     */
    protected int getModeSwitcherContainerViewId(){
        // The default turns off all the mode switcher code.
        return INVALID_CONTAINER;
    }


    /**
     * Override this to provide a mode switcher UI.
     *
     * @return a mode switcher UI
     */
    protected Fragment getModeSwitcherFragment() {
        return null;
    }


    /**
     * Override this to control whether the activity is locked into portrait-only mode.
     */
    public boolean getLockToPortrait(){
        // Read in onCreate and ignored on tablets.
        return true;
    }



    private void cancelGeoFenceMonitor() {
    }



    private void registerGeoFenceMonitor() {
    }


    /**
     * Read in onCreate: true shows and fills the titlebar, false hides it.
     */
    protected boolean hideorshowTitlebar(){

        return true;
    }

    /**
     * Read in onResume when the tabs are first built.
     */
    protected boolean hideorshowBottomNav(){

        return true;
    }


    /**
     * Whether the activity is still loading; activities that show loading override this.
     **/
    protected boolean isLoading(){
        return false;
    }


    protected boolean isRootActivity() {
        return false;
    }


    /**
     * Hook run in onCreate after setupViews and before the titlebar is filled.
     */
    protected void populateViews(){}


    @Override
    public void onVenueStatusUpdate() {}


    /**
     * Called after each market check, whether it succeeded or failed.
     */
    @Override
    public void onMarketStatusUpdate() {}


    @Override
    public void setAdSource(AdSource adSource) {}


    /**
     * Expects all five views to be present in the layout.
     */
    public void hideAds() {
        adFrame.setVisibility(View.GONE);
        fullScreenAdFrame.setVisibility(View.GONE);
        fullPageAdFrame.setVisibility(View.GONE);
        sponsorImage.setVisibility(View.GONE);
        topSponsorImage.setVisibility(View.GONE);
    }


    /**
     * Makes every ad view visible, whether or not it holds an ad.
     */
    public void showAds() {
        adFrame.setVisibility(View.VISIBLE);
        fullScreenAdFrame.setVisibility(View.VISIBLE);
        fullPageAdFrame.setVisibility(View.VISIBLE);
        sponsorImage.setVisibility(View.VISIBLE);
        topSponsorImage.setVisibility(View.VISIBLE);
    }


    protected void onLocationFixUpdate() {}


    public interface InlineAdListener{
        void onInlineAdsReceived(AdsData.InlineAds inlineAds);
    }


    /**
     * Read once in onCreate; true subscribes to geofence changes that trigger menu reloads.
     */
    protected boolean isGeoFencedMenuEnabled() {
        return true;
    }


    /**
     * Checked in populateTitlebar, together with a nonzero RESOURCE_ID_TITLEBAR_SPONSOR_ICON.
     */
    protected boolean showTitlebarSponsorIcon() {
        return true;
    }

}
