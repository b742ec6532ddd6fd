/*
 * Drives the home screen: a paged headline strip at the top (box scores, events, media lists, web
 * pages, draft results, key dates, blank spacers, links and an inline video) sits over a tab bar
 * whose pager lists come from the waistband feed. Around these it adds an alert banner, a rotating
 * background photo and a watch/listen dialog with location-checked radio. initLoaders builds the
 * loaders and starts a photo fetch, dispatchLoaders fires them, and loadWithNode parses each
 * response into HomeData or WaistbandData. populate then creates one stats card per box-score
 * headline item, and each card's onGameStatsLoaded callback rebuilds the strip through
 * populateHeadlineContent. selectedTab, the focused headline page, is shared by that rebuild, the
 * scroll listener and the autoscroll runnable, and -1 means the default page is still to be
 * picked. onAttach must run before population, because it supplies mContext and the main-thread
 * Handler that the autoscroll and photo-flip loops post to.
 */
package com.belravel.nba.mobile.home.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.ads.AdService;
import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.ads.PrerollConfig;
import com.belravel.common.android.analytics.AdobeManager;
import com.belravel.common.android.analytics.AnalyticsAction;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.analytics.ThirdPartyAnalyticsInterface;
import com.belravel.common.android.bus.events.ForceRefreshDataEvent;
import com.belravel.common.android.fragment.DataSupportLoader;
import com.belravel.common.android.fragment.LoadingSupportFragment;
import com.belravel.common.android.location.CheckLocationThread;
import com.belravel.common.android.location.GeoFencedVenueActivity;
import com.belravel.common.android.location.YinzGeoDispatcher;
import com.belravel.common.android.location.YinzGeoFenceListener;
import com.belravel.common.android.location.YinzLocationManager;
import com.belravel.common.android.model.Media;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.model.MediaSection;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.network.RxAsyncNetworkTask;
import com.belravel.common.android.radio.EdgeGlowRadioButtonListener;
import com.belravel.common.android.radio.RadioButtonListener;
import com.belravel.common.android.radio.RadioService;
import com.belravel.common.android.radio.Stream;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.Tokenizer;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.analytics.events.HomePageTabPageViewStartedEvent;
import com.belravel.nba.mobile.calendar.events.EventDetailActivity;
import com.belravel.nba.mobile.calendar.events.VenueEvent;
import com.belravel.nba.mobile.draft.results.DraftResultsActivity;
import com.belravel.nba.mobile.gamestats.GameStatsCache;
import com.belravel.nba.mobile.gamestats.GameStatsCardData;
import com.belravel.nba.mobile.gamestats.GameStatsTabActivity;
import com.belravel.nba.mobile.gamestats.basketball.BasketballStatsCardData;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.gamestats.football.FootballStatsCardData;
import com.belravel.nba.mobile.gamestats.hockey.HockeyStatsCardData;
import com.belravel.nba.mobile.gamestats.soccer.SoccerStatsCardData;
import com.belravel.nba.mobile.home.Blur;
import com.belravel.nba.mobile.home.NBAHomeActivity;
import com.belravel.nba.mobile.home.NBAHomeActivityListener;
import com.belravel.nba.mobile.home.cards.pager.PageControl;
import com.belravel.nba.mobile.home.data.FilterBarTab;
import com.belravel.nba.mobile.home.data.HeadlineGame;
import com.belravel.nba.mobile.home.data.HeadlineItem;
import com.belravel.nba.mobile.home.data.HeadlineItemType;
import com.belravel.nba.mobile.home.data.HeadlineLink;
import com.belravel.nba.mobile.home.data.HeadlinePhotoData;
import com.belravel.nba.mobile.home.data.HomeAlert;
import com.belravel.nba.mobile.home.data.HomeData;
import com.belravel.nba.mobile.home.data.KeyDate;
import com.belravel.nba.mobile.home.data.OffseasonData;
import com.belravel.nba.mobile.home.data.WaistbandData;
import com.belravel.nba.mobile.home.data.WatchListenItem;
import com.belravel.nba.mobile.home.view.DraftHeadlineView;
import com.belravel.nba.mobile.http.CurrentGameRequest;
import com.belravel.nba.mobile.http.MediaRequest;
import com.belravel.nba.mobile.media.data.MediaData;
import com.belravel.nba.mobile.rewards.LoyaltyManager;
import com.belravel.nba.mobile.settings.application.HiddenSettingsActivity;
import com.belravel.nba.mobile.ui.CountdownClock;
import com.belravel.nba.mobile.ui.RedesignHeadlineScrollView;
import com.belravel.nba.mobile.util.LogoFactory;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.video.ima.ImaController;
import com.belravel.nba.mobile.video.ima.ImaVideoPlayer;
import com.belravel.nba.mobile.video.ima.ImaVideoPlayerActivity;
import com.belravel.nba.mobile.video.ima.FullScreenImaVideoPlayerActivity;
import com.belravel.nba.mobile.video.ima.ImaVideoView;
import com.belravel.nba.mobile.video.ima.VideoPlayerInterface;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nfl.titans.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Request;
import okhttp3.Response;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The fragment is its own listener for several sources: tab changes, finished game-stats loads,
 * clicks on the alert buttons and box-score cards, inline ad consumers, the headline video player
 * and the preroll ad controller. Each callback below feeds the shared fields rather than returning
 * values.
 */
public class NBAHomeFragment extends LoadingSupportFragment implements
        TabLayout.OnTabSelectedListener, GameStatsCache.GameStatsListener, YinzMenuActivity.InlineAdListener,
        View.OnClickListener, InlineAdsProvider, ImaVideoPlayer.OnAdCompleteListener,
        VideoPlayerInterface.PlayerCallback,MediaPlayer.OnSeekCompleteListener, NBAHomeActivityListener {

    public static boolean GAMES_INLINE_ADS_DISABLED;

    private static final String TAG = "NBAHomeFragment";
    private static final String VIDEO_FRAGMENT = "videofragment";
    /**
     * Loader type ids let loadWithNode, loadRefreshWithNode and populate tell which loader
     * delivered a response. The three values must stay distinct or one loader's data would be
     * parsed as another's.
     */
    private static final int LOADER_TYPE_HOME = 1;
    private static final int LOADER_TYPE_WATCH = 8;
    private static final int LOADER_TYPE_WAISTBAND = 19;

    /**
     * Rebuilt from each waistband response on the UI thread and used to build and style the tab
     * bar.
     */
    private WaistbandData waistbandData;

    private PageControl mPagerIndicator;

    /**
     * The radio item the user last tapped in the watch/listen dialog. The asynchronous location
     * check reads it when the server answers, and replaces it with the refreshed copy from
     * watchListenButtonMap.
     */
    private WatchListenItem requestedListenItem;

    private ArrayList<WatchListenItem> watchListenData;

    private CurrentGameRequest currentGameRequest;
    /**
     * One stats card per box-score headline item, keyed by item id. populate and populateRefresh
     * create or refresh the entries, onGameStatsLoaded stores the loaded card, and the headline
     * rebuild reads each entry's boxScoreData to draw the card.
     */
    public ConcurrentHashMap<String, GameStatsCardData> gameDataMap;
    /**
     * Records the box state last rendered for each game id; every box-score view insertion
     * overwrites the entry for its game.
     */
    private ConcurrentHashMap<String, BoxScoreData.BoxState> headlineBoxScoreState;

    private TabLayout mTabLayout;
    private ViewPager listPager;

    private LayoutInflater mLayoutInflater;

    private HomeData homeData;
    private HeadlinePhotoData mPhotoData;

    private RedesignHeadlineScrollView headlineScrollView;

    /**
     * alertView is the banner that replaces the headline pages; alert_close and alert_go are its
     * buttons, looked up in checkAlerts and matched by identity in onClick.
     */
    private View alertView, alert_close, alert_go, headlineAreaParent;

    private HomeAlert current_alert;

    /**
     * Ids of one-time alerts already shown, rebuilt from the preferences string on every check.
     */
    private ArrayList<String> previous_alerts;

    /**
     * alerts holds the raw comma-joined id list as stored in preferences. addAlertId appends to
     * it, so loadAlertIds must have filled it first.
     */
    private String alerts, alert_url;

    /**
     * Index of the headline page in focus. It is -1 until a default page is picked, and after a
     * force refresh it is reset to -1 so the strip returns to the default page.
     */
    private int selectedTab;

    /**
     * alertDismissed stops checkAlerts from showing the banner again after the user closes it; it
     * lives as long as this fragment instance. finishedTask is set when the headline video's media
     * lookup ends, whether or not it found an item.
     */
    private boolean alertDismissed, alertShowing, finishedTask ;

    private ImageView backgroundImage;
    private ImageView unblurredBackgroundImage;
    private DataSupportLoader homeLoader;
    private DataSupportLoader waistbandLoader;
    private DataSupportLoader watchListenLoader;
    /**
     * The game id and path for the watch/listen loader. They are read lazily by its URL and id
     * callbacks, so a headline button click must set both before loadWatchListen dispatches.
     * Before any click the path is empty and the URL is just the base URL.
     */
    private String watchListenGameId;
    private String watchListenPath = "";
    private ImaController imaController;
    private Context mContext;
    private HeadlineGameChangedListener mListener;
    public AppBarLayout mAppBarLayout;
    private MediaController videoMediaController;
    /**
     * The latest non-empty inline ads, kept so consumers that register later can be handed them at
     * once.
     */
    private AdsData.InlineAds inlineAds;

    private ArrayList<FilterBarTab> currentTabs;
    private HeadlinePhotoData headlinePhotos;
    private ImaVideoView headlineVideo;
    private MediaItem mediaItem;

    private ViewGroup headlineVideoContainer;

    private ImageView headlineVideoFullScreen;
    private TextView headlineVideoTitle;
    private TextView headlineVideoTime;
    private TextView headlineVideoLiveText;
    private View headlineVideoLayout;

    /**
     * Static, so the preroll settings fetched by the first subscription are reused by every later
     * setupPreroll call, in this and any other instance.
     */
    private static PrerollConfig prerollConfig;

    private Subscription forceReloadSubscription;

    /**
     * Preference file and key under which the ids of shown one-time alerts persist across
     * launches.
     */
    public final String   PREFS_FILE_NAME = "Home activity shared preferences",
            PREF_ALERTS = "Home activity preference previous alert ids";
    //flag to keep track of the first time that content is shown so that we start autoscrolling
    boolean firstTimeShown = false;
    boolean isLive = false;

    /**
     * Wall-clock time of the content start or of the last progress milestone, reset after each
     * milestone report.
     */
    private long startTime;
    private ProgressReportingThread reportThread;
    private ThirdPartyAnalyticsInterface analyticsInterface;

    /**
     * Makes the loyalty OPEN_APP action report at most once per fragment instance, on the first
     * populate after attach.
     */
    private boolean reported_app_visit;

    /**
     * The preroll config subscription. Non-null means the config has already been requested, so
     * initPreroll goes straight to setupPreroll.
     */
    private Subscription subscription;

    /**
     * The host activity must implement this; onAttach throws otherwise. It is told the id of each
     * headline item that gains focus.
     */
    public static interface HeadlineGameChangedListener {
        void onHeadlineGameFocusedChanged(String gameId);
    }

    private static HashSet<Integer> visiblePositions = new HashSet<>();

    private Handler mHandler;

    /**
     * Static switches read when the strip is populated: one turns on the timed page advance, the
     * other the timed background photo rotation.
     */
    public static boolean autoscrollHeadline = false, flipFeatureImages = true;

    private String tabViewKey;

    public static boolean MERGED_EVENT_LIST = true;

    /**
     * Autoscroll step. It snaps to the next page, wrapping from the last page to page 0, and
     * reposts itself every 10 s until removeCallbacks stops it. Example: with headlineScrollSize 3
     * and selectedTab 2 it snaps to page 0. In the wrap case selectedTab is left for the scroll
     * listener to recompute from the scroll offset.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            DLog.v("Scroll", "executing autoscroll runnable");
            if(selectedTab == headlineScrollSize-1){
                headlineScrollView.snapToChild(0);
            }
            else {
                // The pre-increment updates selectedTab before the snap, so the next run continues
                // from the new page.
                headlineScrollView.snapToChild(++selectedTab);
            }
            // The loop period is fixed at 10000 ms; it does not follow delayMillis.
            mHandler.postDelayed(runnable, 10000);
        }
    };

    //headline autoscrolling
    private int headlineScrollSize;
    /**
     * Period of the background photo rotation.
     */
    int delayMillis = 10000;

    /**
     * Background photo rotation. While more than one photo is loaded, each run shows the next one,
     * blurred when blurRadius is positive. noPlaceholder and noFade keep the previous image on
     * screen until the new one is ready. It reposts itself even when photos are missing, so photos
     * that arrive later start rotating without another post.
     */
    private Runnable featureImageFlip = new Runnable() {
        @Override
        public void run() {
            if (headlinePhotos != null && headlinePhotos.size() > 1) {
                if (headlinePhotos.blurRadius > 0) {
                    Picasso.get().load(headlinePhotos.nextPhoto().url).noPlaceholder().noFade()
                            .transform(new GaussianBlurImage(headlinePhotos.blurRadius))
                            .into(backgroundImage);
                } else {
                    Picasso.get().load(headlinePhotos.nextPhoto().url).noPlaceholder().noFade().into(backgroundImage);
                }
            }
            mHandler.postDelayed(featureImageFlip, delayMillis);
        }
    };

    /**
     * Keeps repeated populateHeadlineContent calls from starting a second copy of the rotation
     * loop. onDestroy clears it along with the posted callbacks.
     */
    public boolean flipFeatureRunnableAdded = false;
    /**
     * Measured size of the headline area, set by the first global layout pass. While the width is
     * 0, the scroll listener does no page detection.
     */
    private int headlineWidth = 0, headlineHeight = 0;

    /**
     * Optional hooks for the headline page types. When one of the static fields below is non-null,
     * the matching insert method adds the view it returns instead of inflating the built-in
     * layout.
     */
    public interface CustomizeHeadlineBoxScoreView{
        View getView(ViewGroup headlineContentLayout, BoxScoreData boxScoreData, HomeData homeData);
    }
    public interface CustomizeHeadlineEventView{
        View getView(ViewGroup headlineContentLayout, VenueEvent event);
    }
    public interface CustomizeHeadlineLinkView{
        View getView(ViewGroup headlineContentLayout, HeadlineLink headlineLink);
    }
    public interface CustomizeHeadlineBlankView {
        View getView(ViewGroup headlineContentLayout, HeadlineItem item, HeadlineItem itemOnLeft, HeadlineItem itemOnRight);
    }
    public interface CustomizeHeadlineMediaView {
        View getView(ViewGroup headlineContentLayout, HeadlineItem item);
    }
    public interface CustomizeHeadlineKeydatesView {
        View geteView(ViewGroup headlineContentLayout, OffseasonData offseasonData);
    }
    public interface CustomizeDraftView {
        View getView(ViewGroup headlineContentLayout, HomeData homeData);
    }
    /**
     * Static, so a hook set once applies to every instance of this fragment; null keeps the
     * built-in layouts.
     */
    public static CustomizeHeadlineBoxScoreView customBoxScore = null;
    public static CustomizeHeadlineEventView customEvent = null;
    public static CustomizeHeadlineLinkView customLinkView = null;
    public static CustomizeHeadlineBlankView customBlankView = null;
    public static CustomizeHeadlineMediaView customMediaView = null;
    public static CustomizeHeadlineKeydatesView customKeydatesView = null;
    public static CustomizeDraftView customDraftView = null;

    public static NBAHomeFragment newInstance() {
        return new NBAHomeFragment();
    }

    public NBAHomeFragment(){

    }

    /**
     * Sets up the shared maps and the -1 "no page chosen" state before any view exists. It then
     * subscribes to force-refresh events, which send the strip back to its default page and reload
     * all data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A system-service inflater kept for building headline views later, outside onCreateView.
        mLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gameDataMap = new ConcurrentHashMap<>();
        headlineBoxScoreState = new ConcurrentHashMap<>();
        selectedTab = -1;

        // Arms the one extra delayed rebuild that populateHeadlineFromItems performs after content
        // is shown for the first time.
        firstTimeShown = true;
        // Registered on the named mode-update bus; onDestroy unsubscribes it.
        forceReloadSubscription = RxBus.getNamedInstance("MODE_UPDATE_BUS").register(ForceRefreshDataEvent.class, new Action1<ForceRefreshDataEvent>() {
            @Override
            public void call(ForceRefreshDataEvent forceRefreshDataEvent) {
                selectedTab = -1;
                dispatchLoaders();
            }
        });
    }

    /**
     * Binds the header, tab and pager views, then installs the headline scroll listener and a
     * one-shot layout listener that measures the headline area.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_nbahome, container, false);

        mTabLayout = (TabLayout) layout.findViewById(R.id.home_screen_tabs);
        headlineScrollView = (RedesignHeadlineScrollView) layout.findViewById(R.id.redesign_headline_headline_scroll);

        headlineAreaParent = layout.findViewById(R.id.headline_area_parent);
        alertView = layout.findViewById(R.id.home_screen_alert);

        mPagerIndicator = layout.findViewById(R.id.redesign_headline_headline_indicator);

        mPagerIndicator.setHeadlineTheme();
        mAppBarLayout = layout.findViewById(R.id.appbar_layout);
        backgroundImage = layout.findViewById(R.id.headline_scroll_background_image);
        unblurredBackgroundImage = layout.findViewById(R.id.headline_scroll_background_image_unblurred);
        listPager = (ViewPager)layout.findViewById(R.id.nba_homescreen_viewpager);

        // The fragment hears tab changes from here on; setUpFilterBarAndLists adds the same
        // listener again after rebuilding the tabs.
        mTabLayout.addOnTabSelectedListener(this);

        // On each scroll step this fades the sharp background image in or out between pages whose
        // disableBlur flags differ, in proportion to how far the page has moved. When the scroll
        // rests exactly on a page, it takes that page as the new selectedTab and reports its id to
        // the host.
        headlineScrollView.setScrollUpdateListener(new RedesignHeadlineScrollView.ScrollUpdateListener() {
            // Kept between callbacks, so when neither branch below sets it the last fade value
            // stays in place.
            float percentAlpha;
                    @Override
                    public void onScrollUpdate(int x, int y, float dx, float dy) {
                        DLog.v("Scroll", "HeadlineScroll x:" + x + " y:" + y);
                        DLog.v("Scroll", "selected tab on scroll update: " + selectedTab);

                        int selectedTabToUse;
                        // Pixel offset into the current page, measured in display widths. Example:
                        // width 1080 and x 1620 give an offset of 540.
                        int offsetInPage = x % BaseConfig.DISPLAY_WIDTH;

                        selectedTabToUse = selectedTab;
                        if (offsetInPage != 0) {
                            DLog.v("ScrollDX", "dx = " + dx);
                            // Picks the neighbour the user is dragging toward: lower index for dx
                            // < 0, higher for dx > 0, clamped to the first and last pages.
                            if (dx < 0) {
                                selectedTabToUse = Math.max(selectedTab - 1, 0);
                            } else if (dx > 0) {
                                selectedTabToUse = Math.min(selectedTab + 1, (homeData.headlineItems.size() - 1));
                            }
                        }
                        else{
                            // Resting on a page: the sharp image is fully shown (alpha 255) if
                            // that page disables blur, otherwise hidden (alpha 0). This reads
                            // headlineItems at selectedTab, so selectedTab must be a valid index
                            // by the time scrolling starts.
                            percentAlpha = homeData.headlineItems.get(selectedTab).disableBlur ? 1 : 0;
                            unblurredBackgroundImage.setImageAlpha((int)(percentAlpha*255));
                        }
                        // Fades only across a boundary between a blurred page and an unblurred
                        // one; between two pages of the same kind the alpha stays where it was.
                        if(homeData.headlineItems.get(selectedTabToUse).disableBlur != homeData.headlineItems.get(selectedTab).disableBlur){
                            if (homeData.headlineItems.get(selectedTabToUse).disableBlur) {
                                // Moving right into an unblurred page, alpha grows with the
                                // offset. Example: width 1080 and offset 540 give 0.5, so
                                // setImageAlpha receives 127. Moving left, the same offset gives
                                // (1080 − 540) / 1080.
                                if (dx > 0)
                                    percentAlpha = (float) offsetInPage / BaseConfig.DISPLAY_WIDTH;
                                else if(dx < 0)
                                    percentAlpha = (float) (BaseConfig.DISPLAY_WIDTH - offsetInPage) / BaseConfig.DISPLAY_WIDTH;
                            }
                            else {
                                // Leaving an unblurred page the fade runs the other way, so the
                                // sharp image shrinks from 255 toward 0 as the next page comes in.
                                if (dx > 0)
                                    percentAlpha = (float) (BaseConfig.DISPLAY_WIDTH - offsetInPage) / BaseConfig.DISPLAY_WIDTH;
                                else if (dx < 0)
                                    percentAlpha = (float) offsetInPage / BaseConfig.DISPLAY_WIDTH;
                            }

                            DLog.v("Scroll", "Scrolling from " + selectedTab + " to " + selectedTabToUse + " with alpha = " + percentAlpha);
                            unblurredBackgroundImage.setImageAlpha((int)(percentAlpha * 255));
                        }

                        // A page has landed when x is an exact multiple of the page width.
                        // Example: width 1080 and x 2160 give page 2. The callback right after a
                        // reset is skipped so the programmatic reposition does not overwrite the
                        // selectedTab that the reset just applied.
                        if(!scrollReset && headlineWidth != 0 && x % headlineWidth == 0){
                            selectedTab = x / headlineWidth;
                            DLog.v("Scroll", "selectedTab in scroll callback: " + selectedTab);
                            mPagerIndicator.setSelected(selectedTab);

                            // Tells the host which headline item now has focus. When the app is
                            // configured to use event images as the background, it also swaps the
                            // background to the focused event's image.
                            if(mListener != null && homeData != null) {
                                if(homeData.containsHeadlineItems()){
                                    String id = homeData.headlineItems.get(selectedTab).id;
                                    mListener.onHeadlineGameFocusedChanged(id);

                                    if(mContext != null && (((YinzActivity) getActivity()).getAppCustomizations().useEventHeadlineImageAsBackground())){
                                        if(homeData.events.containsKey(id) && backgroundImage != null){
                                            Picasso.get().load(homeData.events.get(id).image_url).into(backgroundImage);
                                        }
                                    }
                                }
                                else
                                    mListener.onHeadlineGameFocusedChanged(homeData.headlineItems.get(selectedTab).id);
                            }
                        }
                        // Cleared after every callback, so only the first update after a reset is
                        // ignored.
                        scrollReset = false;
                    }
        });

        // Runs once after the first layout pass, when the headline area has its real size. It
        // passes the height to the home activity, makes that activity follow the app bar offset
        // and records the width and height for page detection. It then removes itself so this work
        // does not repeat on every layout.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout()
            {
                if(getActivity() != null && getActivity() instanceof NBAHomeActivity) {
                    NBAHomeActivity activity = (NBAHomeActivity) getActivity();
                    mAppBarLayout.addOnOffsetChangedListener(activity);
                    activity.setHeadlineHeight(headlineAreaParent.getHeight());
                    DLog.v("HeadlineHeight Set", true);
                }
                headlineWidth = headlineAreaParent.getWidth();
                headlineHeight = headlineAreaParent.getHeight();

                removeOnGlobalLayoutListener(layout, this);
            }

        });

        return layout;
    }

    /**
     * API 16 renamed the remove method, so the SDK level decides which one is called.
     */
    @SuppressWarnings("deprecation")
    private static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT < 16) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * Sizes the headline area's height from the screen width: 0.7 of the width on phones, and
     * screenAspect / desiredAspect ≈ 0.448 on tablets. Example: a 1080 px wide phone gets 756 px,
     * and a 1600 px wide tablet gets 716 px.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        double screenAspect = 1.7916666666666667;
        double desiredAspect = 4.0;
        double ratio = 7.0/10.0;

        if(BaseConfig.isTabletApp){
            ratio = screenAspect/desiredAspect;
        }
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        // The fresh params carry no scroll flags. populateHeadlineFromItems and checkAlerts set
        // SCROLL_FLAG_SCROLL on them later when the area is shown.
        AppBarLayout.LayoutParams layoutParams = new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.MATCH_PARENT, (int) (screenWidth*ratio));
        headlineAreaParent.setLayoutParams(layoutParams);

        Log.d("headlineImageHeight: ", "" + String.valueOf((int) (ratio * screenWidth)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Builds the tabs and pager, applies the waistband colours to the tab bar and, when the host
     * has a title bar, styles it and shows or hides it as the waistband asks. It is called from a
     * UI-thread runnable, so runOnUiThread runs the styling straight away.
     */
    private void setUpFilterBarAndLists(final WaistbandData waistbandData) {
        setUpFilterBarAndLists(waistbandData.cardTabs);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyTabStyling(waistbandData);
            }
        });

        if (getActivity() instanceof YinzMenuActivity) {
            YinzMenuActivity yma = (YinzMenuActivity) getActivity();
            yma.applyTitlebarStyling(waistbandData.getTitlebarBackgroundColor(yma),
                    waistbandData.getTitlebarTextColor(yma),
                    waistbandData.getDynamicTitleBarData());
            if (waistbandData.showTitlebar()) {
                yma.showTitlebar();
            } else {
                yma.hideTitlebar();
            }
        }
    }

    /**
     * Rebuilds the pager and tab bar for a new tab list. A null list changes nothing. If the pager
     * adapter cannot be created (for example, the child fragment manager is unavailable), the rest
     * is skipped, but currentTabs already holds the new list.
     */
    private void setUpFilterBarAndLists(ArrayList<FilterBarTab> tabs) {

        if (tabs == null) {return;}

        currentTabs = tabs;

        // Captured before setupWithViewPager rebuilds the tabs, so the user's position can be
        // restored afterwards.
        int currentItem = mTabLayout.getSelectedTabPosition();
        try {
            listPager.setAdapter(new HomeFragmentPagerAdapter(this.getChildFragmentManager(), tabs));
        } catch (IllegalStateException | NullPointerException ignored) {
            return;
        }
        listPager.setOffscreenPageLimit(getResources().getInteger(R.integer.home_offscreen_page_limit));
        mTabLayout.setupWithViewPager(listPager);
        //initialize tag storage
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            mTabLayout.getTabAt(i).setTag(tabs.get(i));
            mTabLayout.getTabAt(i).setContentDescription(tabs.get(i).accessibilityText);
        }

        mTabLayout.addOnTabSelectedListener(this);

        // Restores the earlier position when it is still in range and falls back to tab 0
        // otherwise. Example: position 3 with only two tabs now gives tab 0.
        TabLayout.Tab viewCausingTab = mTabLayout.getTabAt(currentItem >= 0 && currentItem < mTabLayout.getTabCount() ? currentItem : 0);
        if (viewCausingTab != null) {
            RxBus.getInstance().post(new HomePageTabPageViewStartedEvent(currentTabs.get(viewCausingTab.getPosition()), analyticsKeyFragView));
            viewCausingTab.select();
            // Calling onTabSelected directly makes its analytics and tab-change tracking run even
            // when select() reports no new selection.
            onTabSelected(viewCausingTab);
        }

        // With a single tab the bar is hidden and only that tab's list shows.
        mTabLayout.setVisibility(tabs.size() > 1 ? View.VISIBLE : View.GONE);

        // A tab flagged isDefault wins over the restored position; the first such tab is used.
        for(int i = 0; i < currentTabs.size(); i++){
            if(currentTabs.get(i).isDefault) {
                listPager.setCurrentItem(i);
                break;
            }
        }
    }

    /**
     * Closes the host's tab-view tracking and pauses the headline video while the activity reports
     * its headline content as showing, before the base class pauses.
     */
    @Override
    public void onPause() {

        if (getActivity() != null) {
            ((YinzActivity)getActivity()).forceEndTabView();
        }

        if(headlineVideo != null && getActivity() != null && ((NBAHomeActivity)getActivity()).showingHeadlineContent){
            headlineVideo.pause();
        }
        super.onPause();
    }

    /**
     * Unsubscribes from force-refresh events, stops both handler loops, clears the rotation flag
     * so a later population can start it again, and stops the video progress thread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(forceReloadSubscription != null && !forceReloadSubscription.isUnsubscribed())
            forceReloadSubscription.unsubscribe();

        if(mHandler != null){
            mHandler.removeCallbacks(featureImageFlip);
            mHandler.removeCallbacks(runnable);
        }
        flipFeatureRunnableAdded = false;
        stopReportThread();
    }

    /**
     * Handles only tabs tagged with a FilterBarTab. It resets the analytics visible set, registers
     * the tab change with the host, posts a page-view event and sends a third-party event named by
     * the tab's list type.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        DLog.v("onTabSelected");
        AnalyticsManager.resetVisibleSet();

        if (tab.getTag() instanceof FilterBarTab) {
            FilterBarTab tabToRefresh = null;
            if (tab.getTag() instanceof FilterBarTab) {
                tabToRefresh = (FilterBarTab) tab.getTag();
            } else {
                if (currentTabs != null && currentTabs.size() > 0 && tab.getPosition() < currentTabs.size()) {
                    tabToRefresh = currentTabs.get(tab.getPosition());
                }
            }

            if (tabToRefresh != null) {

                if (getActivity() != null) {
                    ((YinzActivity)getActivity()).registerTabChange(HomeData.ListType.getServerString(tabToRefresh.list_type) + '|' + tabToRefresh.title);
                }

                RxBus.getInstance().post(new HomePageTabPageViewStartedEvent(tabToRefresh, getAnalyticsKeyFragView()));

                // CARDS and EVENTS share one event name, and SCHEDULE and SCORES share another;
                // list types not named here send nothing.
                switch(tabToRefresh.list_type) {
                    case CARDS:
                    case EVENTS:
                        if(analyticsInterface != null) {
                            analyticsInterface.trackEvent("featured:home");
                        }
                        break;
                    case TWITTER:
                        if(analyticsInterface != null) {
                            analyticsInterface.trackEvent("social:home");
                        }
                        break;
                    case SCHEDULE:
                    case SCORES:
                        if(analyticsInterface != null) {
                            analyticsInterface.trackEvent("scores:home");
                        }
                        break;
                    case MEDIA:
                        if(analyticsInterface != null) {
                            analyticsInterface.trackEvent("news:home");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Falls back to the activity when mContext is not set. Colours are skipped only when neither
     * is available.
     */
    private void applyTabStyling(WaistbandData waistbandData) {
        if (mContext == null && getActivity() != null) {
            mContext = getActivity();
        }
        if (mContext != null) {
            mTabLayout.setBackgroundColor(waistbandData.getTabBGColor(mContext));
            mTabLayout.setSelectedTabIndicatorColor(waistbandData.getTabIndicatorColor(mContext));
            mTabLayout.setTabTextColors(waistbandData.getUnselectedTabTextColor(mContext), waistbandData.getSelectedTabTextColor(mContext));
        }
    }

    /**
     * Posts the same page-view event for the tab being left, so subscribers see both the outgoing
     * and the incoming tab.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        if (tab.getTag() instanceof FilterBarTab) {
            FilterBarTab tabToRefresh = (FilterBarTab) tab.getTag();
            RxBus.getInstance().post(new HomePageTabPageViewStartedEvent(tabToRefresh, getAnalyticsKeyFragView()));
        }
    }

    /**
     * Creates the home, watch/listen and waistband loaders and the current-game request, and
     * starts a background fetch of the feature photos. All three loaders send location parameters
     * with their requests.
     */
    @Override
    protected void initLoaders() {
        super.initLoaders();
        DLog.v("InitLoaders", "Calling initLoaders");
        // The home feed always loads, uses canned data only when a canned loading id is configured
        // (non-zero), and refreshes through the full loadRefreshWithNode and populateRefresh path
        // rather than the simple one.
        homeLoader = new DataSupportLoader(LOADER_TYPE_HOME, this) {
            @Override
            protected int getLoadingPath() {
                return R.string.LOADING_PATH_HOME;
            }

            @Override
            protected boolean loadRequired() {
                return true;
            }

            @Override
            protected boolean cannedEnabled() {
                return getCannedLoadingId() != 0;
            }

            @Override
            protected boolean usesSimpleRefresh() {
                return false;
            }

            @Override
            protected String getLoadingId() {
                return null;
            }
        };
        homeLoader.reportLocationParameters(true);

        // Fetches the feature photo list off the main thread. If no context is attached,
        // onPreExecute cancels the task, and AsyncTask then skips onPostExecute.
        new AsyncTask<Void, Void, HeadlinePhotoData>() {
            String url;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(mContext != null)
                    url = mContext.getResources().getString(R.string.config_base_url) + getResources().getString(R.string.LOADING_PATH_FEATURE_IMAGES);

                else
                    cancel(true);
            }

            @Override
            protected HeadlinePhotoData doInBackground(Void... voids) {
                // A failed request or an unparseable body both give an empty HeadlinePhotoData, so
                // onPostExecute never receives null, and loadHeadlineImage ignores the empty
                // result.
                Connection conn = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null, null, true, true, true);
                if(conn.successfulResponse()) {

                    Node headlinePhotosNode = NodeFactory.nodeFromBytes(conn.data);

                    if(headlinePhotosNode == null)
                        headlinePhotosNode = new Node();

                    return new HeadlinePhotoData(headlinePhotosNode);
                }
                return new HeadlinePhotoData(new Node());
            }

            @Override
            protected void onPostExecute(HeadlinePhotoData headlinePhotoData) {
                super.onPostExecute(headlinePhotoData);
                // Kept so onAttach can apply the photos again if the fragment attaches after this
                // result arrived.
                mPhotoData = headlinePhotoData;
                loadHeadlineImage(headlinePhotoData);
            }
        }.execute();
        // The URL and id are read at load time from watchListenPath and watchListenGameId, which a
        // headline button sets just before loadWatchListen.
        watchListenLoader = new DataSupportLoader(LOADER_TYPE_WATCH, this) {
            @Override
            protected String getLoadingUrl() {
                return Config.getBaseUrl() + watchListenPath;
            }

            @Override
            protected String getLoadingId() {
                return watchListenGameId;
            }
        };
        watchListenLoader.reportLocationParameters(true);
        currentGameRequest = new CurrentGameRequest(this.getContext());

        // The URL callback also sets the segmentation header each time, so the current token is
        // sent with every waistband request; without a token the header is sent empty. In preview
        // mode the path gets "/preview" appended.
        waistbandLoader = new DataSupportLoader(LOADER_TYPE_WAISTBAND, this) {
            @Override
            protected String getLoadingUrl() {
                HashMap<String, String> params = new HashMap<String, String>(1);
                if(BelravelAccountManager.getSegmentationToken() != null){
                    params.put("X-BelraVel-Segmentation-Token", BelravelAccountManager.getSegmentationToken().getToken());
                } else {
                    params.put("X-BelraVel-Segmentation-Token", "");
                }
                waistbandLoader.setAdditionalHeader(params);
                return Config.getCardsBaseUrl() +
                        getString(R.string.LOADING_PATH_HOME_WAISTBAND) + (HiddenSettingsActivity.isInPreviewMode ? "/preview" : "");
            }

            @Override
            protected boolean usesSimpleRefresh() {
                return false;
            }

            @Override
            protected boolean loadRequired() {
                return true;
            }

            // On a server error the pager still gets content: a single MEDIA tab is built in place
            // of the waistband tabs.
            @Override
            protected void serverError(Connection connection, boolean wasRefresh, boolean simpleRefresh) {
                ArrayList<FilterBarTab> tabs = new ArrayList<>();
                tabs.add(new FilterBarTab(HomeData.ListType.MEDIA));
                setUpFilterBarAndLists(tabs);
            }
        };
        waistbandLoader.reportLocationParameters(true);

    }

    /**
     * Needs at least one photo and an attached context. It stores the photos for the rotation loop
     * and shows the next photo, blurred when blurRadius is positive. Under one app config it also
     * loads the same photo unblurred, so the scroll fade has a sharp copy to reveal.
     */
    private void loadHeadlineImage(HeadlinePhotoData headlinePhotoData) {
        if(headlinePhotoData != null && headlinePhotoData.size() > 0 && mContext != null){
            headlinePhotos = headlinePhotoData;
            String imageUrl = headlinePhotoData.nextPhoto().url;
            if (headlinePhotoData.blurRadius > 0) {
                Picasso.get().load(imageUrl)
                        .transform(new GaussianBlurImage(headlinePhotoData.blurRadius))
                        .into(backgroundImage);
            } else {
                Picasso.get().load(imageUrl).into(backgroundImage);
            }

            if(Config.isAFLApp()){
                Picasso.get().load(imageUrl).into(unblurredBackgroundImage);
            }
        }
    }

    /**
     * Picasso transformation that blurs the loaded bitmap with Blur.fastblur and reads mContext,
     * so it relies on the fragment being attached while images load.
     */
    private class GaussianBlurImage implements Transformation {

        private int radius;

        public GaussianBlurImage(int radius){
            // The radius is capped at 25; for example, a radius of 40 becomes 25.
            this.radius = Math.min(radius, 25);
        }

        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap result = source;

            try {
                result = Blur.fastblur(mContext, result, radius);
            } catch (Exception e) {
                Log.e("GBLUR", "exception blurring with radius " + radius, e);
            } finally {
                // Picasso needs the source recycled when a different bitmap is returned. If
                // fastblur threw, result is still the source, so the unblurred source is returned
                // and not recycled.
                if (result != source) {
                    source.recycle();
                }
            }
            return result;
        }

        @Override
        public String key() {
            // Picasso uses this key to tell transformations apart in its cache.
            return "blur()";
        }
    }

    /**
     * Fires the first loads of the home and waistband feeds. It also runs the current-game
     * request, which marks the loyalty game as active only when the returned box state is CURRENT
     * and as inactive on error.
     */
    @Override
    protected void dispatchLoaders() {
        super.dispatchLoaders();
        DLog.v("Refresh", "Calling dispatchLoaders");
        if(homeLoader != null) {
            homeLoader.dispatchLoad(false);
        }

        if(waistbandLoader != null) {
            waistbandLoader.dispatchLoad(false);
        }

        if (currentGameRequest != null) {
            // Tracked in mSubscriptions so onDetach can unsubscribe it; the subscriber removes
            // itself once the request completes.
            mSubscriptions.add(currentGameRequest.call()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BoxScoreData>() {
                        @Override
                        public void onCompleted() {
                            mSubscriptions.remove(this);
                        }

                        @Override
                        public void onError(Throwable e) {
                            LoyaltyManager.setGameIsActive(false);
                        }

                        @Override
                        public void onNext(BoxScoreData boxScoreData) {
                            LoyaltyManager.setGameIsActive(boxScoreData.box_state == BoxScoreData.BoxState.CURRENT);
                        }
                    }));
        }
    }

    /**
     * Same refresh path as the base class's refresh, started from outside with userRefresh set to
     * false.
     */
    public void manuallyRefresh(){
        dispatchLoadersRefresh(false);
    }

    /**
     * Refreshes both feeds with refresh(true) while the home activity's loading flag is raised,
     * then repeats the current-game check that dispatchLoaders runs.
     */
    @Override
    protected void dispatchLoadersRefresh(boolean userRefresh) {
        super.dispatchLoadersRefresh(userRefresh);
        DLog.v("Refresh|AutoUpdate|Scroll", "Calling dispatchLoadersRefresh");

        if (getActivity() != null) {
            ((NBAHomeActivity) getActivity()).setLoading(true);
            if(homeLoader != null) {
                homeLoader.refresh(true);
            }
            if(waistbandLoader != null) {
                waistbandLoader.refresh(true);
            }

            ((NBAHomeActivity) getActivity()).setLoading(false);
        }

        if (currentGameRequest != null) {
            mSubscriptions.add(currentGameRequest.call()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BoxScoreData>() {
                        @Override
                        public void onCompleted() {
                            mSubscriptions.remove(this);
                        }

                        @Override
                        public void onError(Throwable e) {
                            LoyaltyManager.setGameIsActive(false);
                        }

                        @Override
                        public void onNext(BoxScoreData boxScoreData) {
                            LoyaltyManager.setGameIsActive(boxScoreData.box_state == BoxScoreData.BoxState.CURRENT);
                        }
                    }));
        }
    }

    /**
     * JSON refreshes are ignored; this fragment consumes only XML node responses.
     */
    @Override
    protected void loadRefreshWithJSON(int loaderType, String responseString) {
    }

    /**
     * Every response first updates the in-venue flag when it carries a YinzNode child. Home data
     * is parsed, shared with the home activity and used to set the loyalty gameday and game-active
     * flags. Waistband data is parsed and turned into tabs inside a UI-thread runnable, because
     * building tabs touches views.
     */
    @Override
    protected void loadWithNode(int loaderType, final Node node) {
        DLog.v("Loaders", "Calling loadwithNode()");
        if (node.hasChildWithName("YinzNode")) {
            GeoFencedVenueActivity.setInVenue(node.getChildWithName("YinzNode").getBooleanAttributeWithName("InVenue"));
        }
        switch (loaderType) {
            case LOADER_TYPE_HOME:
                DLog.v("Refresh", "loadWithNode for Home Data");
                homeData = new HomeData(node);
                if(getActivity() != null){
                    ((NBAHomeActivity)getActivity()).setHomeData(homeData);
                }
                LoyaltyManager.setGameday(homeData.isGameday);
                LoyaltyManager.setGameIsActive(homeData.state == HomeData.HomeState.CURRENT);

                break;  //end home
            case LOADER_TYPE_WAISTBAND:
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            waistbandData = new WaistbandData(node);
                            setUpFilterBarAndLists(waistbandData);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Only home refreshes are handled here. Waistband refresh responses leave the tabs as they
     * were built on the first load.
     */
    @Override
    protected void loadRefreshWithNode(int loaderType, Node node) {
        DLog.v("Loaders", "Calling loadRefreshWithNode");
        if (node.hasChildWithName("YinzNode")) {
            GeoFencedVenueActivity.setInVenue(node.getChildWithName("YinzNode").getBooleanAttributeWithName("InVenue"));
        }
        switch (loaderType) {
            case LOADER_TYPE_HOME:
                DLog.v("Refresh", "loadRefreshWithNode for Home Data");
                homeData = new HomeData(node);

                if(getActivity() != null){
                    ((NBAHomeActivity)getActivity()).setHomeData(homeData);
                }
                LoyaltyManager.setGameday(homeData.isGameday);
                LoyaltyManager.setGameIsActive(homeData.state == HomeData.HomeState.CURRENT);

                break;
        }
    }

    /**
     * Reports only the home loader, which initLoaders must already have created.
     */
    @Override
    public boolean isLoading() {
        return homeLoader.isLoading();
    }

    @Override
    public String getAnalyticsKeyFragLoad() {
        return analyticsKeyFragLoad;
    }

    /**
     * For the home feed this settles the DMA state and then makes sure every box-score headline
     * item has a stats card. When no item is a box score, it draws the strip at once; otherwise
     * drawing waits for onGameStatsLoaded. The first populate after attach also reports the
     * loyalty OPEN_APP action.
     */
    @Override
    protected void populate(int loaderType) {
        super.populate(loaderType);
        DLog.v("Loaders", "Calling populate for type: " + loaderType);
        switch (loaderType) {
            case LOADER_TYPE_HOME:
                if(homeData == null) return;

                FragmentActivity activity = getActivity();

                if(activity != null && getActivity() instanceof NBAHomeActivity){
                    NBAHomeActivity homeActivity = (NBAHomeActivity)getActivity();

                    // Starts the DMA scheduler only when the feed enables it and neither a
                    // scheduler run nor a manual refresh is already in progress.
                    if(homeData.dmaNode.isEnabled && !homeActivity.isDmaSchedulerActive() && !homeActivity.isDMAManualRefresh()){
                        homeActivity.callDMAScheduler(homeData);
                    }

                    if(!homeData.dmaNode.isEnabled){
                        // When DMA is disabled, the "no" flag is saved and the DMA default
                        // parameter is removed, so later requests stop sending it.
                        SharedPreferences prefs = mContext.getSharedPreferences("NBAHomeActivity DMA File", 0);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("NBAHomeActivity DMA Enabled", "no");
                        editor.apply();
                        ConnectionFactory.DEFAULT_PARAMETERS.remove("nfldma");
                    }
                    homeActivity.resetDMAManualRefresh();
                }

                // Counts box-score items. Example: items [BOXSCORE, MEDIA] give 1, so drawing
                // waits for that card; items [MEDIA, EVENT] give 0, so the strip is drawn now.
                int count =0;
                for (HeadlineItem item : homeData.headlineItems) {
                    if (item.type == HeadlineItemType.BOXSCORE) {
                    count++;
                        // An existing card is refreshed rather than replaced. A new card is
                        // created only while attached, because getGameStatsCard needs the
                        // activity's Application.
                        if(gameDataMap.containsKey(item.id)){
                            gameDataMap.get(item.id).refresh();
                        }
                        else if(mContext != null && getActivity() != null)
                            gameDataMap.put(item.id, getGameStatsCard(item));
                    }
                }

                //if no boxscore, then we won't trigger populateHeadlineContent later
                if(count == 0)
                    populateHeadlineContent();

                break;
        }

        if (!reported_app_visit && getActivity() != null) {
            reported_app_visit = true;
            LoyaltyManager.reportAction(getActivity(), new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.OPEN_APP));
        }

    }

    /**
     * Refreshes or creates the stats cards like populate, but does not redraw the strip itself;
     * redraws come from the cards' onGameStatsLoaded callbacks. The draft page is updated in
     * place.
     */
    @Override
    protected void populateRefresh(int loaderType) {
        super.populateRefresh(loaderType);
        DLog.v("Loaders", "Calling populateRefresh");
        switch (loaderType) {
            case LOADER_TYPE_HOME:
                if(homeData == null) return;

                for (HeadlineItem item : homeData.headlineItems) {
                    if (item.type == HeadlineItemType.BOXSCORE) {
                        if(gameDataMap.containsKey(item.id)){
                            gameDataMap.get(item.id).refresh();
                        }
                        else if(mContext != null && getActivity() != null)
                            gameDataMap.put(item.id, getGameStatsCard(item));
                    }
                }
                refreshDraftView();
                break;
        }
    }

    /**
     * The scroll view's first child is the horizontal row built by populateHeadlineFromItems. Each
     * draft page in it is repopulated without rebuilding the strip.
     */
    private void refreshDraftView() {
        if (homeData != null && homeData.draftData != null && headlineScrollView.getChildCount() > 0) {
            ViewGroup headlineContentLayout = (ViewGroup) headlineScrollView.getChildAt(0);
            for (int i = 0; i < headlineContentLayout.getChildCount(); i++) {
                View child = headlineContentLayout.getChildAt(i);
                if (child instanceof DraftHeadlineView) {
                    ((DraftHeadlineView) child).populate(homeData.draftData);
                }
            }
        }
    }

    /**
     * Chooses the stats card type from the app config or the item's league parameter; the first
     * matching check wins and basketball is the fallback. Example: leagueParam "AHL" in an app
     * whose config matches none of the football checks gives a hockey card that is passed the
     * league parameter. leagueParam must be non-null unless an earlier config check already
     * matched.
     */
    private GameStatsCardData getGameStatsCard(HeadlineItem item) {
        if (Config.isNFLApp() || item.leagueParam.equals("NFL")) {
            return new FootballStatsCardData(item.id, getActivity().getApplication(), this);
        }
        if (Config.isNHLApp() || Config.isAHLApp() || item.leagueParam.equals("NHL") || item.leagueParam.equals("AHL")) {
            return new HockeyStatsCardData(item.id, getActivity().getApplication(), this, item.leagueParam);
        }
        if (Config.isMLSApp() || item.leagueParam.equals("MLS")) {
            return new SoccerStatsCardData(item.id, getActivity().getApplication(), this);
        }
        if (Config.isMLSApp()) {
            return new SoccerStatsCardData(item.id, getActivity().getApplication(), this);
        }
        return new BasketballStatsCardData(item.id, getActivity().getApplication(), this);
    }

    /**
     * Read-and-mark check. Example: stored ids "a1,a2" and alert "a3" return false and store
     * "a1,a2,a3"; asking for "a3" again returns true.
     */
    private boolean alertHasBeenShown(String alert) {
        loadAlertIds();
        boolean previousAlert = previous_alerts.contains(alert);
        if (!previousAlert) {
            addAlertId(alert);
        }
        return previousAlert;
    }

    /**
     * Refreshes both the raw id string and its token list from preferences; addAlertId depends on
     * the string being current.
     */
    private void loadAlertIds() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_FILE_NAME, 0);
        alerts = prefs.getString(PREF_ALERTS, "");

        previous_alerts = Tokenizer.tokenizeString(alerts);

    }

    /**
     * Adds a comma only when ids already exist, so the first id is stored bare. commit writes
     * synchronously before returning.
     */
    private void addAlertId(String alert) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_FILE_NAME, 0);
        SharedPreferences.Editor editor = prefs.edit();

        if (alerts.length() > 0) {
            alerts += ",";
        }

        alerts += alert;

        editor.putString(PREF_ALERTS, alerts);

        editor.commit();
    }

    /**
     * True right after the scroll view is reset; the scroll listener then ignores one update so
     * the reset position is not read back as a page change.
     */
    private boolean scrollReset = true;

    /**
     * Redraws the whole strip from homeData, so homeData must be set and onAttach must already
     * have supplied mHandler. It restores or defaults the focused page, resets the pager dots,
     * reports the focused item, starts the photo rotation once and re-checks the alert banner.
     */
    private void populateHeadlineContent() {

        headlineScrollView.removeAllViews();
        // A page index past the end of a shorter item list falls back to the default page.
        if(selectedTab >= homeData.headlineItems.size()){
            // Example: selectedTab 4 with only three items now becomes -1 and is replaced by the
            // default page below.
            selectedTab = -1;
        }
        populateHeadlineFromItems();

        // populateHeadlineFromItems may already have applied the default page, in which case this
        // block sees a valid selectedTab and keeps it.
        int defaultTab = homeData.getDefaultHeadlineIndex();
        if(selectedTab == -1){
            selectedTab = defaultTab;
            DLog.v("Scroll", "PopulateHeadlineContent: Found selectedTab == -1 and Setting selected tab to default tab and setting headline position to : " + selectedTab);
        }
        // Set just before the reset so the scroll update it triggers does not overwrite
        // selectedTab.
        scrollReset = true;

        headlineScrollView.reset(homeData.headlineItems.size(),selectedTab);
        // This runs after populateHeadlineFromItems set the dot count to the item count, so the
        // final dot count is getHeadlinePageCount().
        mPagerIndicator.setNumberOfDots(homeData.getHeadlinePageCount());
        mPagerIndicator.setSelected(selectedTab);

        if (mListener != null) {
            if(homeData != null) {
                if (homeData.containsHeadlineItems()) {
                    // Falls back to item 0 when selectedTab is past the end. Example: two items
                    // and selectedTab 5 give index 0.
                    int index =
                            (homeData.headlineItems.size() == 0 || homeData.headlineItems.size() - 1 < selectedTab) ? 0 : selectedTab;

                    mListener.onHeadlineGameFocusedChanged(homeData.headlineItems.get(index).id);
                } else if (homeData.getHeadlineGames() != null && homeData.getHeadlineGames().size() > 0) {
                    mListener.onHeadlineGameFocusedChanged(((HeadlineGame) homeData.getHeadlineGames().get(selectedTab)).getGameId());
                }
            }
        }

        // The rotation loop is posted only once per fragment instance while the flag stays set;
        // onDestroy clears it.
        if(flipFeatureImages && !flipFeatureRunnableAdded){
            Log.i("jjhdebug", "added feature image flip runnable");
            mHandler.postDelayed(featureImageFlip, delayMillis);
            flipFeatureRunnableAdded = true;
        }
        checkAlerts();
    }

    /**
     * Without a context only the alert banner is checked. Otherwise it builds one horizontal row
     * with a page for each headline item, chosen by item type, shows the area with the scroll flag
     * so it collapses with the app bar, and sets up paging, dots and autoscroll. When there are no
     * items and the app customization says so, the area is hidden instead.
     */
    private void populateHeadlineFromItems() {

        if(mContext == null) {
            checkAlerts();
            return;
        }

        if (homeData.headlineItems != null && homeData.headlineItems.size() > 0) {
            headlineAreaParent.setVisibility(View.VISIBLE);
            AppBarLayout.LayoutParams headlineAreaParentParams = (AppBarLayout.LayoutParams) headlineAreaParent.getLayoutParams();
            headlineAreaParentParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
            headlineAreaParent.setLayoutParams(headlineAreaParentParams);
            int index = 0;
            LinearLayout headlineContentLayout = new LinearLayout(mContext);
            headlineContentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            headlineContentLayout.setOrientation(LinearLayout.HORIZONTAL);

            // index follows list positions even for skipped items, so the BLANK case finds its
            // real neighbours.
            for (HeadlineItem headlineItem : homeData.headlineItems) {
                DLog.v("HEADLINE", " item type: " + headlineItem.type);
                if(headlineItem.type == null){
                    index++;
                    continue;
                }
                switch (headlineItem.type) {
                    case BOXSCORE:
                        // Relies on populate having put a card in gameDataMap for every box-score
                        // id; insertBoxScoreView adds nothing while that card's box data or state
                        // is still missing.
                        insertBoxScoreView(headlineContentLayout, gameDataMap.get(headlineItem.id).boxScoreData);
                        break;
                    case EVENT:
                        insertEventHeadlineView(headlineContentLayout, homeData.events.get(headlineItem.id));
                        break;
                    case MEDIA:
                        insertHeadlineMediaView(headlineContentLayout, headlineItem);
                        break;
                    case WEBSITE:
                        insertHeadlineWebView(headlineContentLayout, headlineItem);
                        break;
                    case DRAFT:
                        insertHeadlineDraftView(headlineContentLayout, homeData);
                        break;
                    case KEYDATES:
                        insertOffseasonDatesView(headlineContentLayout, homeData.offseasonData);
                        break;
                    case BLANK:
                        // Neighbours give the spacer its peek labels. Example: a blank item at
                        // index 0 of 3 has no left neighbour and item 1 on its right.
                        HeadlineItem itemOnLeft = null, itemOnRight = null;
                        if (index > 0) {
                            itemOnLeft = homeData.headlineItems.get(index - 1);
                        }
                        if (index < homeData.headlineItems.size() - 1) {
                            itemOnRight = homeData.headlineItems.get(index + 1);
                        }
                        insertHeadlineSpaceView(headlineContentLayout, headlineItem, itemOnLeft, itemOnRight);
                        // An unblurred spacer swaps the blurred background for the sharp one; when
                        // there are no alerts, the blurred image is made visible again.
                        if(headlineItem.disableBlur){
                            backgroundImage.setVisibility(View.GONE);
                            unblurredBackgroundImage.setVisibility(View.VISIBLE);
                        }

                        if (homeData != null && homeData.alerts != null && homeData.alerts.size() == 0) {
                            backgroundImage.setVisibility(View.VISIBLE);
                        }

                        break;
                    case HEADLINELINK:
                        insertHeadlineLinkView(headlineContentLayout, homeData.getHeadlineLink(headlineItem.id));
                        break;
                    case VIDEO:
                        // A video page makes the headline area taller before the page is added.
                        ViewGroup.LayoutParams params = headlineAreaParent.getLayoutParams();
                        params.height = (int)getResources().getDimension(R.dimen.home_screen_app_bar_height_video);
                        headlineAreaParent.setLayoutParams(params);
                        insertHeadlineVideoView(headlineContentLayout, homeData);
                        break;
                }
                index++;
            }
            headlineScrollView.addView(headlineContentLayout);
            headlineScrollView.setVisibility(View.VISIBLE);

            // Schedules exactly one extra rebuild 500 ms after content is first shown. The flag is
            // cleared first so that rebuild does not schedule another.
            if(firstTimeShown){
                firstTimeShown = false;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        populateHeadlineContent();
                    }
                }, 500);
            }

            //snap to default headline tab
            if(selectedTab == -1){
                selectedTab = homeData.getDefaultHeadlineIndex();
                DLog.v("Scroll", "PopulateHeadlineItems: Found selectedTab == -1 and Setting selected tab to default tab and setting headline position to : " + selectedTab);
            }
            // Set just before the reset so its scroll update is ignored by the scroll listener.
            scrollReset = true;

            if (homeData.headlineItems.size() > 1) {
                headlineScrollView.reset(homeData.headlineItems.size(),selectedTab);
                mPagerIndicator.setVisibility(View.VISIBLE);
                mPagerIndicator.setNumberOfDots(homeData.headlineItems.size());
                mPagerIndicator.setSelected(selectedTab);
                // Only set when there is more than one page; the autoscroll runnable uses it to
                // know when to wrap to page 0.
                headlineScrollSize = homeData.headlineItems.size();

                if (autoscrollHeadline) {
                    // Removing before posting keeps repeated populations from stacking autoscroll
                    // loops. The first advance comes after 30 s; the runnable then repeats every
                    // 10 s.
                    mHandler.removeCallbacks(runnable);
                    mHandler.postDelayed(runnable, 30000);
                }
            }
            else{
                mPagerIndicator.setVisibility(View.GONE);
            }
        } else if (getActivity() != null && ((YinzMenuActivity)getActivity()).getAppCustomizations()
                .hideHeadlineArea(homeData.headlineItems.size())) {
            headlineScrollView.setVisibility(View.GONE);
            headlineAreaParent.setVisibility(View.GONE);
            AppBarLayout.LayoutParams headlineAreaParentParams = (AppBarLayout.LayoutParams) headlineAreaParent.getLayoutParams();
            headlineAreaParentParams.setScrollFlags(0);
            headlineAreaParent.setLayoutParams(headlineAreaParentParams);
        }
        // Runs after every population, so a pending alert banner takes over the area even when the
        // strip was just rebuilt.
        checkAlerts();
    }


    /**
     * Adds nothing when there is no draft data. The built-in page opens the draft results screen
     * when tapped; its layout weight of 16 matches the link and video pages.
     */
    private void insertHeadlineDraftView(ViewGroup headlineContentLayout, HomeData homeData) {
        if(homeData.draftData.size() > 0) {
            if (customDraftView != null) {
                headlineContentLayout.addView(customDraftView.getView(headlineContentLayout, homeData));
            } else {
                DraftHeadlineView draftView = (DraftHeadlineView) mLayoutInflater.inflate(R.layout.headline_draft_item_view, headlineContentLayout, false);
                draftView.populate(homeData.draftData);
                LinearLayout.LayoutParams draftParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 16f);

                draftView.setClickable(true);
                draftView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), DraftResultsActivity.class);
                        startActivity(intent);
                    }
                });

                headlineContentLayout.addView(draftView, draftParams);
            }
        }
    }

    /**
     * Inflates the video page, binds its views to fields and starts an asynchronous media lookup.
     * loadHeadlineVideo fills in the title, time and stream when the lookup returns.
     */
    private void insertHeadlineVideoView(ViewGroup headlineContentLayout, HomeData homeData){
        headlineVideoLayout = mLayoutInflater.inflate(R.layout.headline_video_item_view, headlineContentLayout, false);
        LinearLayout.LayoutParams draftParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 16f);
        headlineContentLayout.addView(headlineVideoLayout, draftParams);

        headlineVideoContainer = (ViewGroup)headlineVideoLayout.findViewById(R.id.headline_video_container);

        headlineVideo = (ImaVideoView) headlineVideoLayout.findViewById(R.id.headline_video);
        headlineVideo.addPlayerCallback(this);
        headlineVideoTitle = (TextView) headlineVideoLayout.findViewById(R.id.headline_video_title);
        headlineVideoTime = (TextView) headlineVideoLayout.findViewById(R.id.headline_video_time);

        headlineVideoLiveText = (TextView) headlineVideoLayout.findViewById(R.id.headline_video_live_text);
        headlineVideoFullScreen = (ImageView) headlineVideoLayout.findViewById(R.id.headline_video_full_screen);
        finishedTask = false;

        // Always uses the first headline item's id, and below its live flag, whatever position the
        // VIDEO item has in the list.
        String url = getResources().getString(R.string.base_url) + "/Media/Item/" + homeData.headlineItems.get(0).id;
        new GetMediaItemTask().execute(url);

        if(homeData.headlineItems.get(0).isLiveEvent){
            headlineVideoLiveText.setVisibility(View.VISIBLE);
            isLive = true;
        }
        else {
            headlineVideoLiveText.setVisibility(View.GONE);
            isLive = false;
        }
    }

    /**
     * Shows the item's title and time, attaches a media controller and resolves the stream URL
     * through its redirects before playback. It also wires the full-screen button, which records a
     * page view and a live-load event before opening the full-screen player with the item.
     */
    private void loadHeadlineVideo(final MediaItem mediaItem){
        this.mediaItem = mediaItem;
        headlineVideoTitle.setText(mediaItem.title);
        headlineVideoTime.setText(this.mediaItem.date_string);

        videoMediaController = new MediaController(getContext());
        videoMediaController.setAnchorView(headlineVideo);

        headlineVideo.setMediaController(videoMediaController);

        followRedirects(this.mediaItem.url);

        headlineVideoFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FullScreenImaVideoPlayerActivity.class);
                intent.putExtra("Video player activity extra media item", mediaItem);
                intent.putExtra("Video player activity extra analytics major res", getResources().getString(R.string.analytics_res_major_home_video_player));
                intent.putExtra("Video player activity extra analytics minor res", mediaItem.id);
                if(AnalyticsManager.hasCurrentSession()) {
                    AnalyticsAction action =
                            AnalyticsManager.currentSession.getEvent(
                                    AnalyticsAction.ActionType.PAGE_VIEW,
                                    getResources().getString(R.string.analytics_res_major_home_video_player),
                                    NBAHomeFragment.this.mediaItem.getId(),
                                    null,
                                    null);

                    AnalyticsManager.registerAction(action);
                }

                AdobeManager.trackHeartbeatVideoLoadLive(getAnalyticsMajorString(), NBAHomeFragment.this.mediaItem.title, NBAHomeFragment.this.mediaItem.adobeAnalyticsId, -1, NBAHomeFragment.this.mediaItem.publisher);

                startActivity(intent);
            }
        });
    }

    /**
     * OkHttp follows redirects, so response.request().url() is the final address. That address
     * replaces the item's URL and becomes the video source. A non-success response leaves the
     * video unset, and an I/O failure shows an error popup.
     */
    private void followRedirects(String url) {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        RxAsyncNetworkTask asyncRequest = new RxAsyncNetworkTask(request);
        asyncRequest.execute(new RxAsyncNetworkTask.Callback() {
            @Override
            public void onResponse(Response response) {
                if (response.isSuccessful()) {
                    mediaItem.url = response.request().url().toString();
                    headlineVideo.setVideoURI(Uri.parse(mediaItem.url));
                }
            }

            @Override
            public void onFailure(IOException e) {
                Popup.popup(getActivity(), "Error", "Something went wrong! Please try again later.");
            }
        });
    }

    /**
     * Runs only when a headline video exists, and shows the host's spinner. The first call
     * subscribes to the preroll config and calls setupPreroll for each value delivered. A failure
     * falls back to a default PrerollConfig, and so does completion without any value. Later calls
     * reuse the stored config directly.
     */
    public void initPreroll(){
        if (headlineVideo != null) {

            if(getActivity() != null && getActivity() instanceof YinzMenuActivity){
                ((YinzMenuActivity)getActivity()).postShowSpinner();
            }

            if(subscription == null) {
                subscription = AdService.getPrerollConfigObservable().observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(new Action1<PrerollConfig>() {
                            @Override
                            public void call(PrerollConfig config) {
                                DLog.v("IMAVideo", "onNext action called for preroll");
                                prerollConfig = config;
                                setupPreroll();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                DLog.v("IMAVideo", "onError action called for preroll");
                                prerollConfig = new PrerollConfig();
                                setupPreroll();
                            }
                        }, new Action0() {
                            @Override
                            public void call() {
                                DLog.v("IMAVideo", "onComplete action called for preroll");
                                if(prerollConfig == null){
                                    prerollConfig = new PrerollConfig();
                                    setupPreroll();
                                }
                            }
                        });
            }
            else{
                setupPreroll();
            }
        }
    }
    /**
     * Builds a new ad controller around the headline video for every call and wires
     * content-complete analytics and the ad-complete callback. It then decides from the play count
     * and interval whether this play shows a preroll ad.
     */
    private void setupPreroll() {
        imaController = new ImaController(mContext, headlineVideo, headlineVideoContainer);

        imaController.setAnalyticsData(getResources().getString(R.string.analytics_res_major_home_video_player),
                mediaItem.getResourceMinor()
        );

        imaController.setOnContentCompleteListener(new ImaVideoPlayer.OnContentCompleteListener() {
            @Override
            public void onContentComplete() {
                DLog.v(TAG, "VIDEO TRACKING REPORT END");

                AdobeManager.trackHeartbeatVideoComplete();
                registerAnalyticsAction(AnalyticsAction.ActionType.VOD_100);
            }
        });
        imaController.setOnAdCompleteListener(this);

        imaController.setContentVideo(mediaItem.url);

        Bundle adData = new Bundle();
        adData.putString("ad unit id", prerollConfig.ad_unit_id);
        adData.putString("ad size", prerollConfig.size);
        adData.putString("channel", mediaItem.ad_channel);
        adData.putString("ad tag url", mediaItem.ad_tag_url);

        AdobeManager.setHeartbeatChannel(mediaItem.ad_channel);

        //use the channel-specific interval if there is one
        int interval;
        // A per-channel interval overrides the default. Example: channel "sports" mapped to 2 uses
        // 2, and an unmapped channel uses default_interval.
        if(prerollConfig.channel_interval != null &&prerollConfig.channel_interval.containsKey(mediaItem.ad_channel)){
            interval = prerollConfig.channel_interval.get(mediaItem.ad_channel);
        }
        else {
            interval = prerollConfig.default_interval;
        }

        DLog.v("Preroll", "Channel = " + mediaItem.ad_channel + " with interval " + interval);

        // Example without persist_counter and interval 3: plays 0 and 3 show an ad, plays 1 and 2
        // skip it. With persist_counter and grace 2, play 1 skips, play 2 shows an ad, and play 4
        // skips (4 % 3 = 1). Because the interval == 0 check comes first, the modulo never divides
        // by zero.
        boolean skipped =
                //value of zero should skip everything (for this channel)
                interval == 0 ||
                //value >=1 should run once every this value of interval
                //if we played before the grace period, skip again
                (prerollConfig.persist_counter && getPlaysSinceAd() < prerollConfig.initial_grace_period) ||
                //if we are using PERSIST counter and are hitting the actual grace period, then run
                ((!prerollConfig.persist_counter || getPlaysSinceAd() != prerollConfig.initial_grace_period) &&
                        //otherwise, if the play count is a multiple of the interval, run the video
                        (getPlaysSinceAd() % interval != 0));


        // A skipped ad goes straight to onAdComplete, so content analytics and the progress thread
        // start the same way they do after an ad.
        if (skipped) {
            onAdComplete();
        }
        else {
            imaController.setAdData(adData);
            imaController.play();
        }
    }

    /**
     * With persist_counter the count comes from preferences and survives restarts; otherwise it is
     * the player activity's static in-memory counter.
     */
    private int getPlaysSinceAd() {
        if(prerollConfig.persist_counter) {
            SharedPreferences prefs = mContext.getSharedPreferences("Video player preroll config pref file ", 0);
            return prefs.getInt("Video player preroll played count", 0);
        }
        else {
            return ImaVideoPlayerActivity.PLAYS_SINCE_AD;
        }
    }

    /**
     * Runs on every content start through startReportThread. With persist_counter the stored count
     * also rises by one; for example, a stored 4 becomes 5.
     */
    public void incrementPlaysSinceAd(){
        //always increment the in memory counter
        ImaVideoPlayerActivity.PLAYS_SINCE_AD ++;

        if(prerollConfig.persist_counter) {
            //store data into prefs
            SharedPreferences prefs = mContext.getSharedPreferences("Video player preroll config pref file ", 0);
            SharedPreferences.Editor editor = prefs.edit();

            editor.putInt("Video player preroll played count", getPlaysSinceAd()+1);
            editor.commit();
        }
    }

    /**
     * Records a video analytics event for the current media item, and only while an analytics
     * session exists.
     */
    private void registerAnalyticsAction(AnalyticsAction.ActionType action){
        if(AnalyticsManager.hasCurrentSession()) {
            AnalyticsAction analyticsAction =
                    AnalyticsManager.currentSession.getEvent(
                            action,
                            getResources().getString(R.string.analytics_res_major_home_video_player),
                            mediaItem.getId(),
                            null,
                            null);

            AnalyticsManager.registerAction(analyticsAction);
        }
    }

    /**
     * Both controls do nothing until a video page has been built.
     */
    public void playHeadlineVideo(){
        if(headlineVideo != null)
            headlineVideo.start();
    }

    public void pauseHeadlineVideo(){
        if(headlineVideo != null)
            headlineVideo.pause();
    }

    /**
     * Hides the spinner that initPreroll showed, on error as well as when the video is ready.
     */
    @Override
    public void onError() {
        if(getActivity() != null && getActivity() instanceof YinzMenuActivity){
            ((YinzMenuActivity)getActivity()).postHideSpinner();
        }
    }

    @Override
    public void onPrepared() {
        if(getActivity() != null && getActivity() instanceof YinzMenuActivity){
            ((YinzMenuActivity)getActivity()).postHideSpinner();
        }
    }

    /**
     * Completion analytics come from the content-complete listener set in setupPreroll, so these
     * two callbacks have nothing to do.
     */
    @Override
    public void onCompleted() {

    }

    @Override
    public void onPlay() {

    }

    /**
     * Content start: records the Adobe play and load events, VOD_BEGIN and a page view, then
     * starts the progress thread and sets the time base for milestone timing.
     */
    @Override
    public void onAdComplete() {
        DLog.v("VIDEO_TRACKING", "REPORT START");
        AdobeManager.trackHeartbeatVideoPlay();
        registerAnalyticsAction(AnalyticsAction.ActionType.VOD_BEGIN);

        if(AnalyticsManager.hasCurrentSession()) {
            AnalyticsAction action =
                    AnalyticsManager.currentSession.getEvent(
                            AnalyticsAction.ActionType.PAGE_VIEW,
                            getResources().getString(R.string.analytics_res_major_home_video_player),
                            mediaItem.getId(),
                            null,
                            null);

            AnalyticsManager.registerAction(action);
        }
        AdobeManager.trackHeartbeatVideoLoadLive(getAnalyticsMajorString(), NBAHomeFragment.this.mediaItem.title, NBAHomeFragment.this.mediaItem.adobeAnalyticsId, -1, NBAHomeFragment.this.mediaItem.publisher);

        startReportThread();
        startTime = new Date().getTime();
    }

    /**
     * Only one progress thread runs at a time. Starting one also counts a play toward the preroll
     * interval.
     */
    private void startReportThread() {
        if (reportThread != null) { stopReportThread(); }

        incrementPlaysSinceAd();

        reportThread = new ProgressReportingThread();
        reportThread.start();
    }

    /**
     * The interrupt wakes the thread's sleep, and run returns from its catch.
     */
    private void stopReportThread() {
        if (reportThread != null) {
            reportThread.interrupt();
            reportThread = null;
        }
    }

    /**
     * Polls the headline video every 500 ms. Each 25, 50 and 75 percent milestone is reported at
     * most once, when playback passes it, and the heartbeat position is updated on every tick.
     * Example: 60 s into a 200 s video is 30 %, which passes 25, so VOD_25 is reported and the
     * next milestone becomes 50.
     */
    public class ProgressReportingThread extends Thread {

        private HashMap<Integer, Boolean> reportMap;
        private double current_percent;
        /**
         * Milestones start at 25 and step by 25. Percentages of 100 or more are never reported
         * here; completion comes from the content-complete listener.
         */
        private int next_report_percent = 25;
        private int progress_report_increment = 25;
        private boolean report = true;
        static final long updatePeriodMillis = 500;

        /**
         * After a seek, the next milestone is moved past the new position. Skipped milestones are
         * not reported, and reporting is paused while the value is recomputed.
         */
        public void onSeekComplete() {
            report = false;
            next_report_percent = 25;

            current_percent = (double) headlineVideo.getCurrentPosition() / (double) headlineVideo.getDuration() * 100;
            // Example: a seek to 62 % moves the milestone from 25 to 50 and then to 75, where it
            // stops, so 25 and 50 are never reported.
            while (current_percent > next_report_percent && current_percent < 100) {
                next_report_percent += progress_report_increment;
            }
            report = true;

            AdobeManager.updateHeartbeatPlaybackTime(headlineVideo.getCurrentPosition());
        }

        public void run() {
            DLog.v("VIDEO_TRACKING", "ProgressReportingThread started");
            reportMap = new HashMap<Integer, Boolean>();
            // The loop ends when the video view is gone or when the thread is interrupted during
            // its sleep.
            while (headlineVideo != null) {
                try {
                    Thread.sleep(updatePeriodMillis);
                } catch (InterruptedException e) {
                    return;
                }
                if (headlineVideo == null) { return; }
                boolean isPlaying = false;
                // Player exceptions are swallowed; isPlaying then stays false, so no milestone is
                // reported on that tick.
                try {
                    current_percent = (double) headlineVideo.getCurrentPosition() / (double) headlineVideo.getDuration() * 100;
                    isPlaying = headlineVideo.isPlaying();
                } catch (Exception e) {
                    DLog.v("VIDEO_TRACKING", "EXCEPTION caught in ProgressReportingThread");
                    e.printStackTrace();
                }
                DLog.v("VIDEO_TRACKING", "Reporting thread setData: Is playing: " + isPlaying + " current progress: " + current_percent + " next setData: " + next_report_percent);
                if (isPlaying && report) {
                    if (current_percent > next_report_percent && current_percent < 100) {
                        // reportMap guards against reporting the same milestone twice, even if
                        // next_report_percent returns to it after a seek.
                        if (!reportMap.containsKey(next_report_percent)) {
                            DLog.v("VIDEO_TRACKING", "REPORT " + next_report_percent);

                            String secondsValue = "" + (new Date().getTime() - startTime) / 1000;
                            registerAnalyticsAction(getActionTypeFromPercent(next_report_percent));
                            reportMap.put(next_report_percent, true);
                        }
                        next_report_percent += progress_report_increment;
                        startTime = new Date().getTime();
                    }
                }

                // The heartbeat position is sent on every tick, whether or not the video is
                // playing.
                AdobeManager.updateHeartbeatPlaybackTime(headlineVideo.getCurrentPosition());
            }
        }
    }

    /**
     * Maps 25, 50 and 75 to their milestone events; any other value gives VOD_BEGIN.
     */
    private AnalyticsAction.ActionType getActionTypeFromPercent(int percent){
        switch (percent){
            case 25:
                return AnalyticsAction.ActionType.VOD_25;
            case 50:
                return AnalyticsAction.ActionType.VOD_50;
            case 75:
                return AnalyticsAction.ActionType.VOD_75;
            default:
                return AnalyticsAction.ActionType.VOD_BEGIN;

        }
    }

    /**
     * Forwards seeks to the progress thread, when one is running, so milestones skip past the new
     * position.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (reportThread != null) { reportThread.onSeekComplete(); }
        AdobeManager.trackHeartbeatVideoSeekEnd();
    }

    /**
     * Looks only at the first alert, and homeData.alerts must be non-null. A one-time alert is
     * marked as shown on its first check, so later checks read it as already shown. The final
     * block then keeps a banner that is already visible on screen until the user closes it.
     */
    private void checkAlerts() {
        if (homeData.alerts.size() > 0) {
            current_alert = homeData.alerts.get(0);

            boolean showAlert = true;

            if (current_alert.one_time) {
                showAlert = !alertHasBeenShown(current_alert.id);
            } // auto yes for non-one-time alerts

            // The banner replaces the headline pages inside a visible, collapsible area, and the
            // pager dots are hidden.
            if (showAlert && !alertDismissed) {
                ((TextView) alertView.findViewById(R.id.nba_home_alert_text)).setText(current_alert.text);

                alert_close = alertView.findViewById(R.id.nba_home_alert_dismiss_button);
                alert_close.setOnClickListener(this);

                alert_go = alertView.findViewById(R.id.nba_home_alert_open_button);
                alert_go.setOnClickListener(this);

                // The open button shows only when the alert carries a URL.
                alert_go.setVisibility(current_alert.hasUrl ? View.VISIBLE : View.GONE);

                alertView.setVisibility(View.VISIBLE);
                headlineScrollView.setVisibility(View.GONE);
                headlineAreaParent.setVisibility(View.VISIBLE);
                AppBarLayout.LayoutParams headlineAreaParentParams = (AppBarLayout.LayoutParams) headlineAreaParent.getLayoutParams();
                headlineAreaParentParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
                headlineAreaParent.setLayoutParams(headlineAreaParentParams);

                mPagerIndicator.setVisibility(View.GONE);
            }
            else {
                mPagerIndicator.setVisibility(View.VISIBLE);
            }
        }

        if (alertShowing()) {
            alertView.setVisibility(View.VISIBLE);
            headlineScrollView.setVisibility(View.GONE);
            mPagerIndicator.setVisibility(View.GONE);
        }
    }

    private boolean alertShowing() {
        return alertView != null && alertView.getVisibility() == View.VISIBLE;
    }

    /**
     * Adds a vertical page with one title and date row per key date. setOnClickListener(null)
     * makes the page clickable with no action, so taps on it are consumed.
     */
    private void insertOffseasonDatesView(ViewGroup headlineContentLayout, OffseasonData offseasonData) {
        if(customKeydatesView != null){
            headlineContentLayout.addView(customKeydatesView.geteView(headlineContentLayout, offseasonData));
        }
        else {
            LinearLayout dates_view = (LinearLayout) mLayoutInflater.inflate(R.layout.headline_offseason_dates, headlineContentLayout, false);

            dates_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dates_view.setOrientation(LinearLayout.VERTICAL);

            ViewGroup frame = dates_view.findViewById(R.id.offseason_date_frame);

            for (KeyDate d : offseasonData) {

                View oView = mLayoutInflater.inflate(R.layout.offseason_row, frame, false);

                TextView title = (TextView) oView.findViewById(R.id.offseason_title);
                TextView date = (TextView) oView.findViewById(R.id.offseason_date);

                title.setText(d.title);
                date.setText(d.date);

                frame.addView(oView);
            }

            dates_view.setOnClickListener(null);

            headlineContentLayout.addView(dates_view);
            dates_view.invalidate();
            headlineContentLayout.invalidate();

        }
    }

    /**
     * A spacer page that previews its neighbours. An empty title or subtitle hides that line, and
     * a missing neighbour hides the whole peek on its side.
     */
    private void insertHeadlineSpaceView(ViewGroup headlineContentLayout, HeadlineItem headlineItem, HeadlineItem itemOnLeft, HeadlineItem itemOnRight) {
        if(customBlankView != null){
            headlineContentLayout.addView(customBlankView.getView(headlineContentLayout, headlineItem, itemOnLeft, itemOnRight));
        }
        else {

            View spaceView = mLayoutInflater.inflate(R.layout.headline_space_view, headlineContentLayout, false);

            if (itemOnLeft != null) {
                if (!TextUtils.isEmpty(itemOnLeft.title)) {
                    ((TextView) spaceView.findViewById(R.id.left_peek_title)).setText(itemOnLeft.title);
                } else {
                    spaceView.findViewById(R.id.left_peek_title).setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(itemOnLeft.subTitle)) {
                    ((TextView) spaceView.findViewById(R.id.left_peek_subtitle)).setText(itemOnLeft.subTitle);
                } else {
                    spaceView.findViewById(R.id.left_peek_subtitle).setVisibility(View.GONE);
                }
            } else {
                spaceView.findViewById(R.id.headline_peek_left).setVisibility(View.GONE);
            }

            if (itemOnRight != null) {
                if (!TextUtils.isEmpty(itemOnRight.title)) {
                    ((TextView) spaceView.findViewById(R.id.right_peek_title)).setText(itemOnRight.title);
                } else {
                    spaceView.findViewById(R.id.right_peek_title).setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(itemOnRight.subTitle)) {
                    ((TextView) spaceView.findViewById(R.id.right_peek_subtitle)).setText(itemOnRight.subTitle);
                } else {
                    spaceView.findViewById(R.id.right_peek_subtitle).setVisibility(View.GONE);
                }
            } else {
                spaceView.findViewById(R.id.headline_peek_right).setVisibility(View.GONE);
            }

            headlineContentLayout.addView(spaceView);
        }
    }

    /**
     * A null link adds no page. The built-in page shows the link image when one is set and opens
     * the link through the URL resolver when tapped.
     */
    private void insertHeadlineLinkView(ViewGroup headlineContentLayout, HeadlineLink link) {
        if(link == null)
            return;

        if(customLinkView == null) {

            final HeadlineLink headlineLink = link;

            View linkView = mLayoutInflater.inflate(R.layout.headline_link_view, headlineContentLayout, false);

            ImageView linkImage = (ImageView) linkView.findViewById(R.id.headline_link_view_image);

            if (!TextUtils.isEmpty(link.imageUrl)) {
                Picasso.get().load(link.imageUrl).into(linkImage);
            }

            linkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    YCUrlResolver.get().resolveUrl(headlineLink.url, getContext());
                }
            });

            LinearLayout.LayoutParams linkParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 16f);

            headlineContentLayout.addView(linkView, linkParams);
        }
    }

    /**
     * The page is added before its content arrives. requestMediaItems fills the logo and text rows
     * asynchronously, and a tap opens the item's feature URL.
     */
    private void insertHeadlineMediaView(ViewGroup headlineContentLayout, HeadlineItem item) {
        if(customMediaView != null){
            headlineContentLayout.addView(customMediaView.getView(headlineContentLayout, item));
        }
        else {
            final HeadlineItem headlineItem = item;
            View mediaView = mLayoutInflater.inflate(R.layout.headline_media_view, headlineContentLayout, false);
            headlineContentLayout.addView(mediaView);

            ImageView headlineImage = (ImageView) mediaView.findViewById(R.id.headline_image);

            ImageView logoImage = (ImageView) mediaView.findViewById(R.id.logo_image);
            ViewGroup mediaContentLayout = (ViewGroup) mediaView.findViewById(R.id.media_content_frame);

            if (!TextUtils.isEmpty(item.imageUrl)) {
                Picasso.get().load(item.imageUrl).into(headlineImage);
            }

            requestMediaItems(item, logoImage, mediaContentLayout);

            mediaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YCUrlResolver.get().resolveUrl(headlineItem.featureUrl, getContext());
                }
            });
        }
    }


    /**
     * The item's id is loaded as the page URL, with JavaScript on. App links are handled natively
     * by YCUrlWebViewClient, the background is transparent and software rendering is used.
     * generateViewId gives each web page its own id, so several web pages in the strip do not
     * share one.
     */
    private void insertHeadlineWebView(ViewGroup headlineContentLayout, HeadlineItem headlineItem) {

        if (headlineItem == null)
            return;

        DLog.v("headlineWeb", "called headline web view:" + headlineItem.id);
        View web_view_layout = mLayoutInflater.inflate(R.layout.headline_web_view, headlineContentLayout, false);
        web_view_layout.setId(View.generateViewId());

        headlineContentLayout.addView(web_view_layout);

        WebView webView = (WebView) web_view_layout.findViewById(R.id.webViewHeadlineItem);

        if (headlineItem.id != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            webView.setWebViewClient(new YCUrlWebViewClient());

            webView.loadUrl(headlineItem.id);
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        }
    }

    /**
     * Fetches the media list on an I/O thread and handles it on the main thread. With no header
     * image, the logo falls back to the team logo for this app's own id. The subscription removes
     * itself from mSubscriptions on completion or error.
     */
    private void requestMediaItems(final HeadlineItem headlineItem, final ImageView logoImage, final ViewGroup mediaContentFrame) {
        MediaRequest mediaRequest = new MediaRequest(headlineItem.id);
        mSubscriptions.add(mediaRequest.call()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Media>() {
                    @Override
                    public void onCompleted() {
                        mSubscriptions.remove(this);
                        Log.d("MediaRequest", "Unsubscribed.");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("MediaRequest", "Error getting media request", e);
                        mSubscriptions.remove(this);
                    }

                    @Override
                    public void onNext(Media media) {
                        if (TextUtils.isEmpty(media.headerImage)) {
                            String url = LogoFactory.logoUrl(LogoFactory.getTeamTricode(getString(R.string.app_id)), LogoFactory.BackgroundType.DARK);
                            if (!TextUtils.isEmpty(url)) {
                                Picasso.get().load(url).into(logoImage);
                            }
                        } else {
                            Picasso.get().load(media.headerImage).into(logoImage);
                        }
                        addMediaItemDetail(media, mediaContentFrame);
                    }
                }));
    }

    /**
     * Adds one text row per item across all sections. Live items get a live icon and a bold title
     * without a date; others read "date | title", for example "Tue | Recap". When no section has
     * any items, a single row shows the unavailable message instead.
     */
    public void addMediaItemDetail(Media media, ViewGroup mediaContentFrame) {
        boolean visibleLayout = false;
        for (MediaSection section : media.mediaSections) {
            List<MediaItem> mediaItems = section.getItems();
            for (MediaItem item : mediaItems) {
                visibleLayout = true;
                View mediaTextView = LayoutInflater.from(getContext()).inflate(R.layout.headline_media_text, mediaContentFrame, false);

                TextView title = (TextView) mediaTextView.findViewById(R.id.media_text);
                View liveIcon = mediaTextView.findViewById(R.id.live_icon);
                if (item.live_now) {
                    liveIcon.setVisibility(View.VISIBLE);
                    title.setText(item.title);
                    title.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    title.setText(item.date_string + " | " + item.title);
                    liveIcon.setVisibility(View.GONE);
                }
                mediaContentFrame.addView(mediaTextView);
            }
        }
        if (!visibleLayout) {
            View mediaTextView = LayoutInflater.from(getContext()).inflate(R.layout.headline_media_text, mediaContentFrame, false);
            ((TextView) mediaTextView.findViewById(R.id.media_text)).setText(media.unavailable);
            mediaContentFrame.addView(mediaTextView);
            View liveIcon = mediaTextView.findViewById(R.id.live_icon);
            liveIcon.setVisibility(View.GONE);
        }
        mediaContentFrame.invalidate();
    }


    /**
     * Uses the custom event hook when set, otherwise the built-in event page.
     */
    private void insertEventHeadlineView(ViewGroup component, final VenueEvent event) {

        if(customEvent != null)
            component.addView(customEvent.getView(component, event));
        else
            component.addView(getEventView(event));
    }

    /**
     * Inflated with no parent, so layout params from the XML root are not applied. A tap opens
     * native event details, resolves an app link into an intent without launching it, or opens the
     * event URL in the web screen, in that order of checks.
     */
    private View getEventView(final VenueEvent event) {

        DLog.v("HEADLINE", "in getEventView()");

        View item_view  = mLayoutInflater.inflate(R.layout.headline_event_view, null);

        View location_view  = item_view.findViewById(R.id.date_widget);

        format.formatTextView(location_view, R.id.month, event.month_short);
        format.formatTextView(location_view, R.id.day, event.day);
        format.formatTextView(item_view, R.id.event_item_date, event.dow_time);
        format.formatTextView(item_view, R.id.event_item_title,  event.title);

        TextView txt = (TextView) item_view.findViewById(R.id.event_item_venue);
        if (txt != null) {
            if(!TextUtils.isEmpty(event.subVenue))
                txt.setText(event.subVenue);
            else
                txt.setVisibility(View.GONE);
        }

        // When the app uses event images as the strip background, the scroll listener loads them
        // there, so the page itself shows no image.
        if(!((YinzActivity)getActivity()).getAppCustomizations().useEventHeadlineImageAsBackground()) {
            ImageView eventImage = (ImageView) item_view.findViewById(R.id.headline_event_view_image);
            if (mContext != null && eventImage != null && !TextUtils.isEmpty(event.image_url)) {
                eventImage.setVisibility(View.VISIBLE);
                Picasso.get().load(event.image_url).into(eventImage);
            }
        }

        item_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent;
                if( event.detail_type == VenueEvent.DetailType.NATIVE) {
                    intent = EventDetailActivity.createIntent(mContext, event.id);
                } else {
                    YCUrl eventUrl = new YCUrl(event.url);
                    if (eventUrl.isYCLink() ) {
                        intent = YCUrlResolver.get().resolveUrl(eventUrl, getActivity(), URLResolver.LaunchType.DO_NOT_LAUNCH);
                    }
                    else {
                        intent = new Intent(mContext, WebActivity.class);
                        intent.putExtra("Web activity extra url", event.url);
                        intent.putExtra("Web activity extra title", event.heading);
                    }
                }
                startActivity(intent);
            }
        });

        return item_view;
    }

    /**
     * Accepts only games that appear in the headline list. It stores the card under its game id,
     * then redraws the whole strip and clears the loading flag on the UI thread. Each card that
     * loads causes one full redraw; for example, two box-score items give two redraws.
     */
    @Override
    public void onGameStatsLoaded(String gameId, GameStatsCardData gameData) {
        if(homeData != null) {
            for (HeadlineItem headlineItem : homeData.headlineItems) {
                if (headlineItem.id.equals(gameId)) {
                    gameDataMap.put(gameData.boxScoreData.gameId, gameData);

                    if (getActivity() != null && mContext != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                populateHeadlineContent();

                                if (getActivity() != null && mContext != null)
                                    ((NBAHomeActivity) getActivity()).setLoading(false);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Stores the context, requires the host to implement HeadlineGameChangedListener, and picks up
     * third-party analytics from the Application when it provides them. It subscribes to inline
     * ads for the home page, creates the main-thread Handler that the strip loops post to, and
     * re-applies photos that arrived while detached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

        if (!(context instanceof HeadlineGameChangedListener)) {
            throw new IllegalStateException("Parent Activity must implement HeadlineGameChangedListener");
        } else {
            mListener = (HeadlineGameChangedListener) context;
        }

        if (mContext.getApplicationContext() instanceof ThirdPartyAnalyticsInterface) {
            analyticsInterface = (ThirdPartyAnalyticsInterface) mContext.getApplicationContext();
        }
        AdService.getInlineAdsObservable("HOME", "").subscribeOn(Schedulers.io()).observeOn(Schedulers.computation())
                .subscribe(new Action1<AdsData.InlineAds>() {
                    @Override
                    public void call(AdsData.InlineAds inlineAds) {
                        DLog.v("INLINES", "In fragment onInlineAdsReceived");
                        // Null or empty ad sets are ignored, so the previous ads stay in place.
                        if (inlineAds == null) { return; }
                        if (inlineAds.isEmpty()) { return; }
                        NBAHomeFragment.this.inlineAds = inlineAds;

                        for (InlineAdConsumer consumer : inlineAdConsumers) {
                            DLog.v("INLINES", "settings ads on  " + consumer);
                            consumer.setAdData(NBAHomeFragment.this.inlineAds);
                        }
                    }
                });

        if(context != null) {
            mHandler = new Handler(context.getMainLooper());
            if(mPhotoData != null)
                loadHeadlineImage(mPhotoData);
        }
    }

    /**
     * Drops the context, listener and analytics references, unregisters from the home activity's
     * inline ads, and unsubscribes every subscription still tracked before the base class
     * detaches.
     */
    @Override
    public void onDetach() {
        if (mListener != null) {mListener = null;};
        if (mContext != null) {mContext = null;};

        analyticsInterface = null;

        if(getActivity() instanceof YinzMenuActivity.InlineAdListener && getActivity() instanceof NBAHomeActivity){
            ((NBAHomeActivity)getActivity()).unregisterInlineAdsListener(this);
        }

        for (int  i = 0; i < mSubscriptions.size(); i++) {
            mSubscriptions.get(i).unsubscribe();
        }

        super.onDetach();
    }

    /**
     * Restores the pager dot for the focused page and re-runs the tab analytics for the current
     * tab. While the home activity is not showing headline content, it prepares the headline
     * video's preroll.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(selectedTab != -1)
            mPagerIndicator.setSelected(selectedTab);

        if (mTabLayout != null) {
            TabLayout.Tab tabCurrent = mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition());
            if (tabCurrent != null) {
                onTabSelected(tabCurrent);
            }
        }

        if (headlineVideo != null && getActivity() != null && !((NBAHomeActivity)getActivity()).showingHeadlineContent){
            initPreroll();
        }
    }


    /**
     * Rx subscriptions owned by this fragment. Subscribers remove themselves when they finish, and
     * whatever remains is unsubscribed in onDetach.
     */
    private ArrayList<Subscription> mSubscriptions = new ArrayList<>();

    /**
     * Requests one network location for the radio check. After 300 000 ms (5 minutes), if the
     * request can still be cancelled, meaning it never finished, the check is treated as a
     * failure.
     */
    private void requestSingleRadioFix(YinzLocationManager.Params params, boolean forceUpdate) {
        final String requestId = YinzGeoDispatcher.getInstance().requestSingleFix(
                YinzGeoDispatcher.UseType.RADIO, params, geoRadioCallback, YinzLocationManager.Provider.NETWORK, forceUpdate);
        //timeout our location accuracy requests after a period of time...
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (YinzGeoDispatcher.getInstance().cancelSingleFixRequest(requestId)) {
                    onRadioMarketUpdateFailure(true);
                }
            }
        }, 60 * 5 * 1000);
    }

    /**
     * The request whose location was last accepted. Success and failure both cancel it with the
     * dispatcher and clear it.
     */
    private YinzLocationManager.GeoFixRequest latest_request;

    /**
     * Retry form that re-sends an existing request object, whose provider the retry logic may have
     * changed, with the same 5-minute timeout.
     */
    private void requestSingleRadioFix(YinzLocationManager.GeoFixRequest geo_request, boolean forceUpdate) {
        final String requestId = YinzGeoDispatcher.getInstance().requestSingleFix(geo_request, forceUpdate);
        //timeout our location accuracy requests after a period of time...
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (YinzGeoDispatcher.getInstance().cancelSingleFixRequest(requestId)) {
                    onRadioMarketUpdateFailure(true);
                }
            }
        }, 60 * 5 * 1000);
    }

    /**
     * requestedListenItem must be set. An in-market item has its stream link resolved; otherwise
     * the unauthorized-location popup shows. Either way the pending request is cancelled and the
     * location spinner hidden.
     */
    protected void onRadioMarketUpdateSuccess() {
        DLog.v("GeoCheck", "onRadioMarketUpdateSuccess()");

        if (requestedListenItem.inMarketForStream()) {
            YCUrlResolver.get().resolveUrl(requestedListenItem.getYcUrl(), mContext);
        } else {
            geoRadioCallback.onUnauthorizedLocation(latest_request);
        }

        if (latest_request != null ) {
            YinzGeoDispatcher.getInstance().cancelSingleFixRequest(latest_request.id);
            latest_request = null;
        }

        if (getActivity() != null) {
            ((YinzMenuActivity) getActivity()).postHideGeoFixingSpinner();
        }
    }

    /**
     * Shows the unauthorized popup, cancels any pending request, hides the location spinner and
     * asks the host to check Wi-Fi settings.
     */
    private void onRadioMarketUpdateFailure(boolean to_use_alert) {
        DLog.v("GeoCheck|Radio", "Radio Market setData failed");
        geoRadioCallback.onUnauthorizedLocation(latest_request);
        if (latest_request != null ) {
            YinzGeoDispatcher.getInstance().cancelSingleFixRequest(latest_request.id);
            latest_request = null;
        }
        if (getActivity() != null) {
            ((YinzMenuActivity) getActivity()).postHideGeoFixingSpinner();
            ((YinzMenuActivity) getActivity()).checkWifiSettings();
        }
    }

    /**
     * Sends the location to the server's watch endpoint for this game. A 200 reply with a known
     * market status for the requested radio item stores the location as the best known one and
     * ends in success. Otherwise the retry steps below run: unforced network, then unforced GPS,
     * then forced network, then forced GPS, and then failure. Without fine-location permission GPS
     * is skipped.
     */
    private void checkUpdatedLocationForRadio(final YinzLocationManager.GeoFixRequest original_request, Location location) {
        DLog.v("GeoCheck", "GEOFENCED: Checking existing location for radio in YinzMenuActivity");
        String url = ConnectionFactory.urlToHttps(Config.getBaseUrl() + mContext.getString(R.string.LOADING_PATH_WATCH) + watchListenGameId);
        CheckLocationThread loc_thread = new CheckLocationThread(url, location,
                new GeoFencedVenueActivity.CheckLocationCallback() {
                    @Override
                    public void onCheckLocationComplete(int responseCode, Node responseNode, double latitude, double longitude, double accuracy, Calendar locationDate) {

                        if ( responseNode == null ) {
                            DLog.v("GeoCheck", "RESPONSE FROM RADIO LOC CHECK WAS NULL");
                            return;
                        }
                        else if (responseCode == 200) {
                            // The refreshed data replaces the dialog's data and refills
                            // watchListenButtonMap, where the requested item is looked up again by
                            // id.
                            watchListenData = parseWatchListenData(responseNode);
                            WatchListenItem locatedItem = watchListenButtonMap.get(requestedListenItem.getId());
                            if ( locatedItem == null ) {
                                DLog.v("Radio", "Did not find requested item in the latest watch/listen data refresh");
                                return;
                            }
                            requestedListenItem = locatedItem;
                            if (requestedListenItem.marketStatusKnownForStream()) {
                                //since we have a status (may be false, but known) service should also work
                                BaseConfig.updateBestLocation(latitude, longitude, (float)accuracy, locationDate);
                                DLog.v("GeoCheck|Radio", "Received known market status: " + requestedListenItem.marketStatusForStream().name());
                                onRadioMarketUpdateSuccess();
                                return;
                            }
                        }
                        else if (responseCode == CheckLocationThread.RESPONSE_CODE_NULL_LOCATION) {
                            DLog.v("GeoCheck", "RADIO LOCATION WAS NULL");
                        }
                        DLog.v("GeoCheck", "GEOFENCED: BelraVel server returned code " + responseCode + " status = " + requestedListenItem.marketStatusForStream().name());
                        DLog.v("GeoCheck", "GEOFENCED: BelraVel server says location accuracy insufficient");

                        // Each branch changes the provider on the same request object, so the next
                        // reply sees where the sequence stands. Forced GPS falls to the final else
                        // and fails.
                        if (original_request != null) {

                            //if this was the first time in this flow, and the network provider did not have a suitable time to start with, try for fine loc
                            if (original_request.provider == YinzLocationManager.Provider.NETWORK && !original_request.force_update) {
                                DLog.v("GeoCheck", "GEOFENCED: Found a stale network provider location time, trying network again");
                                if(((YinzMenuActivity)getActivity()).hasFineLocationPermission()) {
                                    original_request.provider = YinzLocationManager.Provider.GPS;
                                    requestSingleRadioFix(original_request, false);
                                } else {
                                    requestSingleRadioFix(original_request, true);
                                }
                            }
                            //if network is all out of retries, but we have not used GPS, and Force is not set, try again with GPS
                            else if (original_request.provider == YinzLocationManager.Provider.GPS && !original_request.force_update) {
                                DLog.v("GeoCheck", "GEOFENCED: Found a stale network provider location time, trying network again");
                                original_request.provider = YinzLocationManager.Provider.NETWORK;
                                requestSingleRadioFix(original_request, true);
                            }
                            //if and only if network returns us to the beginning, we are out of options with Force set
                            else if (original_request.provider == YinzLocationManager.Provider.NETWORK){
                                DLog.v("GeoCheck", "GEOFENCED: Have exhausted network provider attempts, requesting GPS fix");
                                //if we are in the second pass before resolution, consume GPS as well if possible
                                if(((YinzMenuActivity)getActivity()).hasFineLocationPermission()) {
                                    original_request.provider = YinzLocationManager.Provider.GPS;
                                    requestSingleRadioFix(original_request, true);
                                }
                                else {
                                    onRadioMarketUpdateFailure(true);
                                }
                            }
                            else {
                                onRadioMarketUpdateFailure(true);
                            }

                        }
                    }
                });
        loc_thread.start();
    }

    /**
     * Turns location results into radio outcomes. An unauthorized location shows the item's own
     * alert when it has a message, else a generic one. An acceptable location is stored as
     * latest_request and checked with the server.
     */
    private YinzGeoFenceListener geoRadioCallback = new YinzGeoFenceListener() {

        @Override
        public void onUnauthorizedLocation(YinzLocationManager.GeoFixRequest request) {
            //This shows the custom alert if provided, else a generic one
            if (getActivity() != null) {
                // fenceAlertMessage must be non-null, since its length is read.
                if (requestedListenItem != null && requestedListenItem.fenceAlertMessage.length() > 0) {
                    Popup.popup(getActivity(), requestedListenItem.fenceAlertTitle, requestedListenItem.fenceAlertMessage);
                } else {
                    Popup.popup(getActivity(), "Radio Unavailable", "This radio stream is only available in the local home market.  Please try again when you are closer to this authorized region.");
                }
            }
        }

        @Override
        public void onEnteringRadius() {
        }

        @Override
        public void onLeavingRadius() {
        }

        @Override
        public void onAcceptiblePositionFix(Location location, YinzLocationManager.GeoFixRequest request) {
            DLog.v("Radio", "onAcceptiblePositionFix callback");
            latest_request = request;
            checkUpdatedLocationForRadio(request, location);
        }

    };



    /**
     * Builds a dialog from the items in order: headers and body text as plain views, buttons that
     * open their link, and radio buttons with glow listeners keyed by item id. The listener map is
     * cleared first, so it holds only this dialog's radio buttons. After the dialog is shown, each
     * radio button is synced with the current stream.
     */
    private void showWatchListenPopup(ArrayList<WatchListenItem> watchListenItemsData) {
        if(mContext != null){
            ContextThemeWrapper ctw = new ContextThemeWrapper( mContext, R.style.DialogTheme );
            AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
            if(getActivity() == null)
                return;
            View dialogLayout = View.inflate(getActivity(), R.layout.watch_listen_dialog, null);
            LinearLayout buttonFrame = dialogLayout.findViewById(R.id.button_frame);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;

            radioUIListeners.clear();
            int loopCount = 0;
            for (final WatchListenItem item : watchListenItemsData) {
                loopCount++;
                item.getYcUrl().getFirstPathSegment().equals("PLAY_RADIO");
                switch (item.getType()) {
                    case HEADER:{
                        TextView header = new TextView(mContext);
                        header.setTextSize(18f);
                        header.setTextColor(getResources().getColor(android.R.color.black ));
                        header.setText(item.getText());
                        header.setLayoutParams(params);
                        header.setGravity(Gravity.CENTER_HORIZONTAL);
                        buttonFrame.addView(header);
                        header.setPadding(0,0,0,getPixelsFromDp(15));
                        break;
                    }
                    case BUTTON:{
                        View buttonView = View.inflate(getActivity(), R.layout.watch_listen_dialog_button, null);
                        TextView buttonText = (TextView) buttonView.findViewById(R.id.button_label);

                        buttonText.setText(item.getText());

                        buttonView.setLayoutParams(params);
                        buttonView.setPadding(0,0,0, getPixelsFromDp(10));
                        buttonView.setTag(item);
                        buttonView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                DLog.v("Watch", "Found watch url: " + item.getYcUrl());
                                YCUrlResolver.get().resolveUrl(item.getYcUrl(), mContext);
                            }
                        });
                        buttonFrame.addView(buttonView);
                        break;
                    }

                    case RADIO_BUTTON:{
                        View buttonView = View.inflate(getActivity(), R.layout.watch_listen_dialog_radio_button, null);
                        TextView buttonText = (TextView) buttonView.findViewById(R.id.button_label);
                        buttonText.setText(item.getText());
                        // The radio stream URL comes from the "url" query parameter of the item's
                        // link.
                        String streamUrl = item.getYcUrl().getQueryParameter("url");
                        DLog.v("Radio", "Found Radio Button stream url in watch/listen data: " + streamUrl + " id: " + item.getId());
                        EdgeGlowRadioButtonListener radioListener = new EdgeGlowRadioButtonListener(getActivity(), buttonView, (ImageView) buttonView.findViewById(R.id.radio_button_glow),  new Stream(streamUrl, item.getId()));
                        radioUIListeners.put(item.getId(), radioListener);

                        buttonView.setTag(item);
                        buttonView.setOnClickListener(radioButtonClickListener);

                        buttonFrame.addView(buttonView);

                        break;
                    }

                    case BODY:{
                        TextView body = new TextView(mContext);
                        body.setTextColor(getResources().getColor(android.R.color.black ));
                        body.setText(item.getText());
                        body.setLayoutParams(params);
                        body.setPadding(0,getPixelsFromDp(15),0,0);
                        body.setGravity(Gravity.CENTER_HORIZONTAL);
                        buttonFrame.addView(body);
                        break;
                    }
                }
            }
            DLog.v("Radio", "Loop Count: " + loopCount);

            builder.setView(dialogLayout);
            builder.create().show();

            updateRadioButtonStates();
        }
    }

    /**
     * Records the tapped item and toggles its stream. While any stream id is set, RadioService
     * callbacks go only to this button's listener, which starts its glow animation.
     */
    private View.OnClickListener radioButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            requestedListenItem = (WatchListenItem) view.getTag();
            toggleRadio(requestedListenItem);
            DLog.v("Radio", "Current radio stream on click after intent: " + RadioService.streamId);
            updateRadioButtonStates();
            if ( !"".equals(RadioService.streamId) ) {
                EdgeGlowRadioButtonListener rListener = (EdgeGlowRadioButtonListener) radioUIListeners.get(requestedListenItem.getId());
                RadioService.clearRadioListeners();
                RadioService.addRadioListener(rListener);
                if ( rListener != null ) {
                    rListener.startRadioAnimation();
                }
            }
        }
    };

    /**
     * Checks in order: the same stream already running, an unavailable item (popup), a geofenced
     * item outside its market (location check when location settings allow it), and otherwise
     * opening the stream. The first and last cases both resolve the item's link without launching
     * a screen.
     */
    private void toggleRadio(WatchListenItem watchListenItem) {
        //if we are listening to this url, then "turn off" the stream
        if(RadioService.RUNNING && watchListenItem.getId().equals(RadioService.streamId)){
            YCUrlResolver.get().resolveUrl(watchListenItem.getYcUrl(), mContext, URLResolver.LaunchType.DO_NOT_LAUNCH);
        }
        else if (watchListenItem.unavailable) {
            Popup.popup(getActivity(), watchListenItem.unavailableAlertTitle, watchListenItem.unavailableAlertMessage);
        }
        //if the user is not in a matched DMA, and this is a geofenced stream, then prompt
        else if (!watchListenItem.inMarketForStream() && watchListenItem.isStreamFenced()) {
            if(((YinzMenuActivity) getActivity()).checkLbsSettings(YinzLocationManager.Provider.NETWORK, true)) {
                initiateRadioCheck(true, false);
            }
        } else {
            YCUrlResolver.get().resolveUrl(watchListenItem.getYcUrl(), mContext, URLResolver.LaunchType.DO_NOT_LAUNCH);
        }
    }

    /**
     * Shows the location spinner for foreground checks and requests a network location with the
     * menu activity's maximum age and minimum accuracy. show_alert_fail is passed on as the
     * forceUpdate flag.
     */
    private void initiateRadioCheck(boolean is_foreground, boolean show_alert_fail) {
        if (is_foreground) {
            ((YinzMenuActivity)getActivity()).postShowGeoFixingSpinner();
        }
        YinzLocationManager.Params params = new YinzLocationManager.Params(YinzMenuActivity.MARKET_MAX_AGE_OF_FIX_MILLIS, YinzMenuActivity.MARKET_MIN_ACCURACY);
        requestSingleRadioFix(params, show_alert_fail);
    }

    /**
     * radioUIListeners holds only the open dialog's radio buttons. watchListenButtonMap keeps
     * every radio item parsed so far by id and is never cleared here, so later parses overwrite
     * entries by id.
     */
    private HashMap<String, RadioButtonListener> radioUIListeners = new HashMap<>();
    private HashMap<String, WatchListenItem> watchListenButtonMap = new HashMap<>();

    /**
     * Pushes the current stream id into each radio button so it can show playing or stopped. Every
     * listener put in the map is an EdgeGlowRadioButtonListener, which the cast relies on.
     */
    private void updateRadioButtonStates() {
        DLog.v("Radio", "Calling setData radio button states for listen dialog");
        int buttonCount = 0;
        for (Map.Entry<String, RadioButtonListener> entry : radioUIListeners.entrySet()) {
            buttonCount++;
            RadioButtonListener rbListener = entry.getValue();
            if ( rbListener != null )
                ((EdgeGlowRadioButtonListener)rbListener).updateRadioButtonState(RadioService.streamId);
        }
        DLog.v("Radio", "Updated [" + buttonCount+  "] radio buttons");
    }

    /**
     * Replaces RadioService's listeners with all of the dialog's radio buttons.
     */
    private void setRadioListeners() {
        RadioService.clearRadioListeners();
        for (RadioButtonListener rbListener : radioUIListeners.values()) {
            RadioService.addRadioListener(rbListener);
        }
    }

    //Converts a dp value to pixels
    private int getPixelsFromDp(int dp) {
        // 15 dp at density 2.0 gives 30 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Shows the spinner and loads watch/listen data for the game. The parsed data is stored first,
     * and then the dialog is built from it and the spinner hidden.
     */
    private void loadWatchListen(String gameId) {
        ((YinzMenuActivity)getActivity()).postShowSpinner();
        watchListenLoader.dispatchLoad(gameId, new DataSupportLoader.LoadFunctionWrapper(){
            @Override
            public void loadJSONCallback(String jsonResultString) {
            }

            @Override
            public void loadCallback(Node responseNode) {
                watchListenData = parseWatchListenData(responseNode);
            }

            @Override
            public void populateCallback() {
                showWatchListenPopup(watchListenData);
                if(getActivity() != null && getActivity() instanceof YinzMenuActivity){
                    ((YinzMenuActivity)getActivity()).postHideSpinner();
                }
            }
        },false);
    }

    /**
     * Requires an Items child in the response. Every Item becomes a dialog entry, and radio button
     * items are also indexed by id for the location check.
     */
    private ArrayList<WatchListenItem> parseWatchListenData(Node responseNode) {

        ArrayList<WatchListenItem> itemsData = new ArrayList<>();
        for (final Node itemNode : responseNode.getChildWithName("Items").getChildrenWithName("Item")) {

            WatchListenItem item = new WatchListenItem(itemNode);

            itemsData.add(item);

            if ( item.getType() == WatchListenItem.Type.RADIO_BUTTON ) {
                watchListenButtonMap.put(item.getId(), item);
            }
        }
        return itemsData;
    }

    /**
     * The periodic update refreshes every cached stats card and reloads both feeds with
     * refresh(false). Unlike dispatchLoadersRefresh, it skips the current-game check.
     */
    @Override
    public void autoupdate() {
        Config.gameStatsCache.refreshAll();
        if(homeLoader != null) {
            homeLoader.refresh(false);
        }

        if(waistbandLoader != null) {
            waistbandLoader.refresh(false);
        }
    }

    @Override
    public boolean shouldAutoupdate() {
        return true;
    }

    @Override
    protected boolean shouldRefreshOnResume() {
        return true;
    }

    /**
     * A league override is added only when non-empty, and the detail type only when it is not -1.
     * For example, the recap button passes 0 and the preview button passes -1.
     */
    private void showHeadlineViewDetailActivity(String gameId, int selectedDetailType, String leagueOverride){
        Intent intent = new Intent(mContext, GameStatsTabActivity.class);
        intent.putExtra("Game stats tab activity extra game id", gameId);
        if (!TextUtils.isEmpty(leagueOverride))
            intent.putExtra("YinzMenuActiivty override league param", leagueOverride);
        if(selectedDetailType != -1)
            intent.putExtra("Game stats tab activity extra selected type", selectedDetailType);
        startActivity(intent);
    }

    /**
     * A box-score card opens its deep link when present, otherwise the stats screen with the
     * league of the headline item whose id matches case-insensitively. The close button hides the
     * banner for the rest of this instance, and the open button resolves the alert's URL.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        Object tag = v.getTag();
        if(tag instanceof BoxScoreData){
            BoxScoreData boxScoreData = (BoxScoreData)tag;

            if( boxScoreData.deepLinkUrl != null && !boxScoreData.deepLinkUrl.isEmpty() && mContext != null ) {
                YCUrlResolver.get().resolveUrl(boxScoreData.deepLinkUrl, mContext);
            } else {
                String league_param = "";
                for (HeadlineItem item: homeData.headlineItems) {
                    if  (item.id.equalsIgnoreCase(boxScoreData.gameId) ) {
                        league_param = item.leagueParam;
                        break;
                    }
                }
                if(mContext != null)
                    showHeadlineViewDetailActivity(boxScoreData.gameId, -1, league_param);
            }
        }
        else if(v.equals(alert_close)){
            alertView.setVisibility(View.GONE);
            mPagerIndicator.setVisibility(ViewPager.VISIBLE);
            headlineScrollView.setVisibility(View.VISIBLE);
            alertDismissed = true;

            // After dismissal the headline area is hidden again when the app customization hides
            // it for the current item count.
            if (getActivity() != null && ((YinzMenuActivity)getActivity()).getAppCustomizations()
                    .hideHeadlineArea(homeData.headlineItems.size())) {
                headlineScrollView.setVisibility(View.GONE);
                headlineAreaParent.setVisibility(View.GONE);
                AppBarLayout.LayoutParams headlineAreaParentParams = (AppBarLayout.LayoutParams) headlineAreaParent.getLayoutParams();
                headlineAreaParentParams.setScrollFlags(0);
                headlineAreaParent.setLayoutParams(headlineAreaParentParams);
            }
        }
        else if(v.equals(alert_go)){
            YCUrlResolver.get().resolveUrl(new YCUrl(current_alert.url), mContext);
        }
    }


    /**
     * Looks up the headline video's media item. Only a 200 reply with a body is parsed, and only
     * the first item of the first section is used; anything else gives null. finishedTask is set
     * either way, and the video loads only when an item came back.
     */
    class GetMediaItemTask extends AsyncTask<String, Integer, MediaItem> {
        @Override
        protected MediaItem doInBackground(String... strings) {
            DLog.v("MEDIA_ITEM", "in doInBackground with url " + strings[0]);

            Connection connection = ConnectionFactory.getConnection(strings[0], ConnectionFactory.RequestMethod.GET, null, null, null, true, true, false);
            if (connection.code == 200 && connection.data != null) {
                return new MediaData(NodeFactory.nodeFromBytes(connection.data)).get(0).get(0);
            }
            return null;
        }

        @Override
        protected void onPostExecute(MediaItem mediaItem) {
            if (mediaItem == null) {
                finishedTask = true;
            } else {
                finishedTask = true;
                loadHeadlineVideo(mediaItem);
            }
        }
    }

    /**
     * Web pages in the strip hand app links to the URL resolver instead of loading them.
     */
    public class YCUrlWebViewClient extends WebViewClient {

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // This runs only on API 21 and above, where the request-based overload is called.
            // Belravel links are resolved natively instead of loaded in the page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                YCUrl ycUrl = new YCUrl(request.getUrl().toString());

                if (ycUrl.isYCLink()) {
                    DLog.v("contenders",
                            "Found Override Yc Url : " + request.getUrl().toString() + "\nPath: "
                                    + ycUrl.getPath() + "\nFirstPath: " + ycUrl.getFirstPathSegment()
                                    + "\nLastPath: " + ycUrl.getLastPathSegment() + "\nId: " + ycUrl.getQueryParameter("id")
                                    + "\nTitle: " + ycUrl.getQueryParameter("title") + "\nIsFeature:" + ycUrl.isBelraVelFeature()
                                    + "\nis name feature" + ycUrl.isBelraVelFeature(ycUrl.getFirstPathSegment()));
                    DLog.v("contenders", YCUrlResolver.get().resolveUrl(ycUrl, getContext()).toString());
                    // Returning true tells the WebView the link was handled, so the page does not
                    // navigate to it.
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    /**
     * A consumer is added only once. It is given the stored ads at once when they arrived earlier,
     * so late registrants are not missed.
     */
    @Override
    public void registerInlineAdsConsumer(InlineAdConsumer consumer) {
        DLog.v("INLINES","registering " + consumer);
        if (!inlineAdConsumers.contains(consumer)) {
            DLog.v("INLINES","adding " + consumer);
            inlineAdConsumers.add(consumer);
            if (null != inlineAds) { DLog.v("INLINES","setting ads on  " + consumer); consumer.setAdData(inlineAds); } else { DLog.v("INLINES","no ads to set on  " + consumer); }
        }
    }

    /**
     * Removes the consumer when present; an unknown consumer is ignored.
     */
    @Override
    public void unregisterInlineAdsConsumer(InlineAdConsumer consumer) {
        DLog.v("INLINES","unegistering " + consumer);
        if (inlineAdConsumers.contains(consumer)) {
            inlineAdConsumers.remove(consumer);
        }
    }

    /**
     * The onAttach ad subscription pushes each non-empty ad set to every consumer in this list.
     */
    private ArrayList<InlineAdConsumer> inlineAdConsumers = new ArrayList<InlineAdConsumer>();

    /**
     * Ads reach this fragment through its own subscription in onAttach, so the host's callback has
     * nothing to do.
     */
    @Override
    public void onInlineAdsReceived(AdsData.InlineAds ads) {
    }

    /**
     * Accepts only the three visibility constants; any other value is logged and ignored. The
     * whole app bar, including headline and tabs, takes the visibility.
     */
    @Override
    public void OnModeSwitcherVisibilityChanged(int visibility) {

        if (visibility != View.VISIBLE && visibility != View.INVISIBLE && visibility != View.GONE) {
            Log.d(TAG, "Invalid visibility value");
            return;
        }
        if (null != mAppBarLayout) {
            mAppBarLayout.setVisibility(visibility);
        }
    }


    /**
     * Fills a pre-game card. It uses the server's buttons when the card supports them, otherwise a
     * single preview button that opens the stats screen. It shows records, date, time, venue and
     * broadcast lines, and a countdown when the list is in countdown state. The isAFLApp() branch
     * writes home data into the away ids and away data into the home ids, matching
     * insertBoxScoreView, which puts the away logo into the home logo view under that config.
     */
    private void renderPreviewView(final View item_view, final BoxScoreData boxScoreData) {

        final View buttonLeft = item_view.findViewById(R.id.home_screen_left_button);
        final View buttonRight = item_view.findViewById(R.id.home_screen_right_button);

        String leagueParam = "";
        for (HeadlineItem headlineItem: homeData.headlineItems) {
            if  (headlineItem.id.equalsIgnoreCase(boxScoreData.gameId) ) {
                leagueParam =  headlineItem.leagueParam;
                break;
            }
        }
        final String finalLeagueParam = leagueParam;

        if (boxScoreData.hasXmlButtonSupport)
            populateHeadlineButtons(boxScoreData, new View[] {
                    item_view.findViewById(R.id.home_screen_left_button),
                    item_view.findViewById(R.id.home_screen_right_button),
                    item_view.findViewById(R.id.home_screen_other_button)});

        else {
            TextView buttonText = (TextView) buttonLeft.findViewById(R.id.left_button_text);
            buttonText.setText(R.string.home_screen_preview);
            buttonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContext != null)
                        showHeadlineViewDetailActivity(boxScoreData.gameId, -1, finalLeagueParam);
                }
            });
            buttonLeft.setVisibility(View.VISIBLE);
            buttonRight.setVisibility(View.GONE);
        }

        if(Config.isAFLApp()){
            format.formatTextView(item_view, R.id.home_screen_away_score, boxScoreData.homeTeam.ladderPosition);
            format.formatTextView(item_view, R.id.home_screen_home_score, boxScoreData.awayTeam.ladderPosition);
            format.formatTextView(item_view, R.id.home_screen_away_score_detail, boxScoreData.homeTeam.record);
            format.formatTextView(item_view, R.id.home_screen_home_score_detail, boxScoreData.awayTeam.record);
            format.formatTextView(item_view, R.id.home_screen_week, boxScoreData.week);
        }
        else {
            format.formatTextView(item_view, R.id.home_screen_home_score, boxScoreData.homeTeam.record);
            format.formatTextView(item_view, R.id.home_screen_away_score, boxScoreData.awayTeam.record);
        }

        // Broadcast line: both values give "tv, radio". If tv is empty it is radio alone, and if
        // only radio is empty it is tv. Example: tv "TV1" and empty radio give "TV1".
        String tvRadio = "";
        if(!TextUtils.isEmpty(boxScoreData.tv) && !TextUtils.isEmpty(boxScoreData.radio))
            tvRadio = boxScoreData.tv + ", " + boxScoreData.radio;
        else {
            if(TextUtils.isEmpty(boxScoreData.tv))
                tvRadio = boxScoreData.radio;
            else if(TextUtils.isEmpty(boxScoreData.radio))
                tvRadio = boxScoreData.tv;
        }
        if(Config.isAFLApp()) {
            View textFrame = setTextViewFrame(item_view, R.layout.headline_text);
            format.formatTextView(textFrame, R.id.headline_text_1, boxScoreData.date_formatted_dow);
            format.formatTextView(textFrame, R.id.headline_text_2, boxScoreData.time_formatted);
            format.formatTextView(textFrame, R.id.headline_text_3, boxScoreData.venueShort);
        }
        else {
            View textFrame = setTextViewFrame(item_view, R.layout.home_screen_text_preview);
            format.formatTextView(textFrame, R.id.home_screen_preview_date, boxScoreData.date_formatted_dow);
            format.formatTextView(textFrame, R.id.home_screen_preview_time, boxScoreData.time_formatted);
            format.formatTextView(textFrame, R.id.home_screen_headline_line_2, boxScoreData.arena);
            format.formatTextView(textFrame, R.id.home_screen_headline_line_3, tvRadio);
        }
        // The countdown shows only when the home list is in countdown state and the game asks for
        // a pre-game countdown; otherwise it is hidden.
        CountdownClock countdownClock = (CountdownClock) item_view.findViewById(R.id.countdown_clock);
        if (countdownClock != null) {
            if (showCountdownBar(homeData) && boxScoreData.showPregameCountdown) {
                countdownClock.setVisibility(View.VISIBLE);
                countdownClock.startCountdown(boxScoreData.mGameDateTime);
            } else {
                countdownClock.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False while no home data has been loaded.
     */
    private boolean showCountdownBar(HomeData homeData) {
        return homeData != null && homeData.listState == HomeData.ListState.COUNTDOWN;
    }

    /**
     * Fills a finished-game card with scores and either the server's buttons or a recap button.
     * The recap button opens the stats screen on detail type 0 and only when the game id is
     * non-empty.
     */
    private void renderFinalView(View item_view, final BoxScoreData boxScoreData) {

        final View buttonLeft = item_view.findViewById(R.id.home_screen_left_button);
        final View buttonRight = item_view.findViewById(R.id.home_screen_right_button);

        item_view.findViewById(R.id.countdown_clock).setVisibility(View.GONE);
        String leagueParam = "";
        for (HeadlineItem headlineItem: homeData.headlineItems) {
            if (headlineItem.id.equalsIgnoreCase(boxScoreData.gameId)) {
                leagueParam = headlineItem.leagueParam;
                break;
            }
        }
        final String finalLeagueParam = leagueParam;

        if (boxScoreData.hasXmlButtonSupport)
            populateHeadlineButtons(boxScoreData, new View[] {
                    item_view.findViewById(R.id.home_screen_left_button),
                    item_view.findViewById(R.id.home_screen_right_button),
                    item_view.findViewById(R.id.home_screen_other_button)});

        else {
            TextView buttonText = (TextView) buttonLeft.findViewById(R.id.left_button_text);
            buttonText.setText(R.string.home_screen_recap);
            buttonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (boxScoreData.gameId != null && !boxScoreData.gameId.isEmpty() && mContext != null)
                        showHeadlineViewDetailActivity(boxScoreData.gameId, 0, finalLeagueParam);
                }
            });
            buttonLeft.setVisibility(View.VISIBLE);
            buttonRight.setVisibility(View.GONE);
        }

        if(Config.isAFLApp()) {
            format.formatTextView(item_view, R.id.home_screen_away_score, boxScoreData.homeTeam.score);
            format.formatTextView(item_view, R.id.home_screen_home_score, boxScoreData.awayTeam.score);
            format.formatTextView(item_view, R.id.home_screen_away_score_detail, boxScoreData.homeTeam.scoreDetail);
            format.formatTextView(item_view, R.id.home_screen_home_score_detail, boxScoreData.awayTeam.scoreDetail);
            format.formatTextView(item_view, R.id.home_screen_week, boxScoreData.week);
        }
        else {
            format.formatTextView(item_view, R.id.home_screen_home_score, boxScoreData.homeTeam.score);
            format.formatTextView(item_view, R.id.home_screen_away_score, boxScoreData.awayTeam.score);
        }

        View textView = setTextViewFrame(item_view, R.layout.headline_text);

        if(Config.isAFLApp()){
            format.formatTextView(textView, R.id.headline_text_1, boxScoreData.date_formatted_dow);
            format.formatTextView(item_view, R.id.headline_text_2, boxScoreData.venueShort);
            textView.findViewById(R.id.headline_text_3).setVisibility(View.GONE);
            format.formatTextView(item_view, R.id.headline_text_4, boxScoreData.result);
        }
        else if(Config.isNFLApp() && !TextUtils.isEmpty(boxScoreData.week)) {
            format.formatTextView(textView, R.id.headline_text_1, boxScoreData.week);
            format.formatTextView(textView, R.id.headline_text_2, R.string.home_screen_final);
        }
        else {
            format.formatTextView(textView, R.id.headline_text_1, boxScoreData.date_formatted_dow);
            format.formatTextView(textView, R.id.headline_text_2, R.string.home_screen_final);
        }

        if(Config.isNBLApp()) {
            format.formatTextView(textView, R.id.home_screen_media_information, boxScoreData.arena);
        }
    }

    /**
     * inflate with a non-null root attaches the layout and returns the root, so the returned view
     * is the text frame itself. Lookups in it search everything the frame holds.
     */
    private View setTextViewFrame(View item_view, int layout) {
        ViewGroup textView = item_view.findViewById(R.id.text_frame);

        return mLayoutInflater.inflate(layout, textView);
    }

    /**
     * Fills an in-progress card. The isNFLApp() branch adds game state, down, timeout dots and
     * possession markers. Other configs show period and clock, with TV instead of venue under the
     * isMLSApp() config. Scores are mirrored under isAFLApp() as on the other cards.
     */
    private void renderCurrentView(View item_view, final BoxScoreData boxScoreData) {

        final View buttonLeft = item_view.findViewById(R.id.home_screen_left_button);
        final View buttonRight = item_view.findViewById(R.id.home_screen_right_button);

        item_view.findViewById(R.id.countdown_clock).setVisibility(View.GONE);
        if (boxScoreData.hasXmlButtonSupport)
            populateHeadlineButtons(boxScoreData, new View[] {
                    item_view.findViewById(R.id.home_screen_left_button),
                    item_view.findViewById(R.id.home_screen_right_button),
                    item_view.findViewById(R.id.home_screen_other_button)});

        if(Config.isNFLApp()) {
            View textFrame = setTextViewFrame(item_view, R.layout.home_screen_text_current);
            format.formatTextView(textFrame, R.id.home_screen_headline_line_1, boxScoreData.game_state);
            format.formatTextView(textFrame, R.id.home_screen_headline_line_2, boxScoreData.down);

            View awayView = item_view.findViewById(R.id.home_screen_away_timeouts);
            // Each team shows three dots, filled up to its timeouts. Example: 2 timeouts fill the
            // first two dots and leave the third empty.
            awayView.setVisibility(View.VISIBLE);

            ((ImageView) awayView.findViewById(R.id.away_timeout_1)).setImageResource(boxScoreData.awayTeam.timeouts >= 1 ? R.drawable.timeout_circle_filled : R.drawable.timeout_circle_empty);
            ((ImageView) awayView.findViewById(R.id.away_timeout_2)).setImageResource(boxScoreData.awayTeam.timeouts >= 2 ? R.drawable.timeout_circle_filled : R.drawable.timeout_circle_empty);
            ((ImageView) awayView.findViewById(R.id.away_timeout_3)).setImageResource(boxScoreData.awayTeam.timeouts >= 3 ? R.drawable.timeout_circle_filled : R.drawable.timeout_circle_empty);

            View homeView = item_view.findViewById(R.id.home_screen_home_timeouts);
            homeView.setVisibility(View.VISIBLE);
            ((ImageView) homeView.findViewById(R.id.home_timeout_1)).setImageResource(boxScoreData.homeTeam.timeouts >= 1 ? R.drawable.timeout_circle_filled : R.drawable.timeout_circle_empty);
            ((ImageView) homeView.findViewById(R.id.home_timeout_2)).setImageResource(boxScoreData.homeTeam.timeouts >= 2 ? R.drawable.timeout_circle_filled : R.drawable.timeout_circle_empty);
            ((ImageView) homeView.findViewById(R.id.home_timeout_3)).setImageResource(boxScoreData.homeTeam.timeouts < 3 ? R.drawable.timeout_circle_empty : R.drawable.timeout_circle_filled);

            // Home possession wins if both flags are set. When neither team has possession, both
            // markers are INVISIBLE, so they keep their space in the layout.
            if(boxScoreData.homeTeam.hasPossession) {
                item_view.findViewById(R.id.home_possession_frame).setVisibility(View.VISIBLE);
                item_view.findViewById(R.id.away_possession_frame).setVisibility(View.INVISIBLE);
            }
            else if(boxScoreData.awayTeam.hasPossession) {
                item_view.findViewById(R.id.home_possession_frame).setVisibility(View.INVISIBLE);
                item_view.findViewById(R.id.away_possession_frame).setVisibility(View.VISIBLE);
            }
            else {
                item_view.findViewById(R.id.home_possession_frame).setVisibility(View.INVISIBLE);
                item_view.findViewById(R.id.away_possession_frame).setVisibility(View.INVISIBLE);
            }
        }
        else if(Config.isAFLApp()) {
            View textFrame = setTextViewFrame(item_view, R.layout.headline_text);
            format.formatTextView(textFrame, R.id.headline_text_1, boxScoreData.quarter);
            format.formatTextView(textFrame, R.id.headline_text_2, boxScoreData.clock);
            format.formatTextView(textFrame, R.id.headline_text_3, boxScoreData.venueShort);
            format.formatTextView(textFrame, R.id.headline_text_4, boxScoreData.result);
        }
        else {
            View textFrame = setTextViewFrame(item_view, R.layout.headline_text);
            format.formatTextView(textFrame, R.id.headline_text_1, boxScoreData.quarter);
            format.formatTextView(textFrame, R.id.headline_text_2, boxScoreData.clock);

            if(Config.isMLSApp()) {
                format.formatTextView(textFrame, R.id.headline_text_3, boxScoreData.tv);
            }
            else {
                format.formatTextView(textFrame, R.id.headline_text_3, boxScoreData.venue);
            }
            format.formatTextView(textFrame, R.id.headline_text_4, boxScoreData.radio);

            if(Config.isNBLApp()) {
                format.formatTextView(textFrame, R.id.home_screen_headline_line_4, boxScoreData.arena);
            }
        }

        if(Config.isAFLApp()) {
            format.formatTextView(item_view, R.id.home_screen_away_score, boxScoreData.homeTeam.score);
            format.formatTextView(item_view, R.id.home_screen_home_score, boxScoreData.awayTeam.score);
            format.formatTextView(item_view, R.id.home_screen_away_score_detail, boxScoreData.homeTeam.scoreDetail);
            format.formatTextView(item_view, R.id.home_screen_home_score_detail, boxScoreData.awayTeam.scoreDetail);
            format.formatTextView(item_view, R.id.home_screen_week, boxScoreData.week);
        }
        else {
            format.formatTextView(item_view, R.id.home_screen_home_score, boxScoreData.homeTeam.score);
            format.formatTextView(item_view, R.id.home_screen_away_score, boxScoreData.awayTeam.score);
        }
    }

    /**
     * Assigns server buttons to the card through deliberate fall-through. With three buttons, data
     * index 2 goes to the other button, 1 to the right button and 0 to the left. Two buttons fill
     * right and left, and one fills left. Any other count, including more than three, leaves all
     * three hidden.
     */
    private void populateHeadlineButtons(final BoxScoreData boxScoreData, View[] buttons) {

        View buttonZeroBase = buttons[0];
        View buttonOneBase = buttons[1];
        View buttonTwoBase = buttons[2];

        // All three start hidden; only those the fall-through reaches are shown again.
        buttonZeroBase.setVisibility(View.GONE);
        buttonOneBase.setVisibility(View.GONE);
        buttonTwoBase.setVisibility(View.GONE);

        switch (boxScoreData.headlineButtons.size()) {
            case 3:
                final BoxScoreData.HeadlineButton rightData = boxScoreData.headlineButtons.get(2);
                View rightImage = buttonTwoBase.findViewById(R.id.other_button_image);
                View rightText = buttonTwoBase.findViewById(R.id.other_button_text);

                if (rightData.type == BoxScoreData.HeadlineButton.Type.IMAGE) {
                    Picasso.get().load(rightData.ImageURL).into((ImageView) rightImage);
                    rightImage.setVisibility(View.VISIBLE);
                    rightText.setVisibility(View.GONE);
                } else {
                    ((TextView) rightText).setText(rightData.title);
                    rightImage.setVisibility(View.GONE);
                    rightText.setVisibility(View.VISIBLE);
                }

                buttonTwoBase.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A watch/listen link stores this game and the link's path for the
                        // watch/listen loader before loading it; any other link opens on top of
                        // the stack. A button without a link does nothing.
                        if(rightData.ycUrl == null){
                            return;
                        }
                        if (rightData.ycUrl.isBelraVelFeature("WATCH_LISTEN")) {
                            watchListenGameId = boxScoreData.gameId;
                            watchListenPath = rightData.ycUrl.getQueryParameter("path");
                            DLog.v("Radio", "FOUND watch/listen with path: " + watchListenPath);
                            watchListenLoader.reportLocationParameters(true);

                            loadWatchListen(boxScoreData.gameId);
                        } else if(mContext != null) {
                            YCUrlResolver.get().resolveUrl(rightData.ycUrl, mContext, URLResolver.LaunchType.PUSH_TOP);
                        }
                    }
                });

                buttonTwoBase.setVisibility(View.VISIBLE);

            case 2:
                final BoxScoreData.HeadlineButton centerData = boxScoreData.headlineButtons.get(1);
                View centerImage = buttonOneBase.findViewById(R.id.right_button_image);
                View centerText = buttonOneBase.findViewById(R.id.right_button_text);

                if (centerData.type == BoxScoreData.HeadlineButton.Type.IMAGE) {
                    Picasso.get().load(centerData.ImageURL).into((ImageView) centerImage);
                    centerImage.setVisibility(View.VISIBLE);
                    centerText.setVisibility(View.GONE);
                } else {
                    ((TextView) centerText).setText(centerData.title);
                    centerImage.setVisibility(View.GONE);
                    centerText.setVisibility(View.VISIBLE);
                }

                buttonOneBase.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(centerData.ycUrl == null){
                            return;
                        }
                        if (centerData.ycUrl.isBelraVelFeature("WATCH_LISTEN")) {
                            watchListenGameId = boxScoreData.gameId;
                            watchListenPath = centerData.ycUrl.getQueryParameter("path");
                            DLog.v("Radio", "FOUND watch/listen with path: " + watchListenPath);
                            watchListenLoader.reportLocationParameters(true);

                            loadWatchListen(boxScoreData.gameId);
                        } else if(mContext != null) {
                            YCUrlResolver.get().resolveUrl(centerData.ycUrl, mContext, URLResolver.LaunchType.PUSH_TOP);
                        }
                    }
                });

                buttonOneBase.setVisibility(View.VISIBLE);

            case 1:
                final BoxScoreData.HeadlineButton leftData = boxScoreData.headlineButtons.get(0);
                View leftImage = buttonZeroBase.findViewById(R.id.left_button_image);
                View leftText = buttonZeroBase.findViewById(R.id.left_button_text);

                if (leftData.type == BoxScoreData.HeadlineButton.Type.IMAGE) {
                    Picasso.get().load(leftData.ImageURL).into((ImageView) leftImage);
                    leftImage.setVisibility(View.VISIBLE);
                    leftText.setVisibility(View.GONE);
                } else {
                    ((TextView) leftText).setText(leftData.title);
                    leftImage.setVisibility(View.GONE);
                    leftText.setVisibility(View.VISIBLE);
                }

                buttonZeroBase.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(leftData.ycUrl == null){
                            return;
                        }
                        if (leftData.ycUrl.isBelraVelFeature("WATCH_LISTEN")) {
                            watchListenGameId = boxScoreData.gameId;
                            watchListenPath = leftData.ycUrl.getQueryParameter("path");
                            DLog.v("Radio", "FOUND watch/listen with path: " + watchListenPath);
                            watchListenLoader.reportLocationParameters(true);

                            loadWatchListen(boxScoreData.gameId);
                        } else if (mContext != null)
                            YCUrlResolver.get().resolveUrl(leftData.ycUrl, mContext, URLResolver.LaunchType.PUSH_TOP);
                    }
                });

                buttonZeroBase.setVisibility(View.VISIBLE);
                break;

            case 0:
            default:
                buttonZeroBase.setVisibility(View.GONE);
                buttonOneBase.setVisibility(View.GONE);
                buttonTwoBase.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Skips games whose box data or state is not loaded yet. Either path tags the view with its
     * box data and uses this fragment as the click listener, which is how onClick finds the game.
     * The built-in card adds logos and then draws the preview, final or current variant; other
     * states get logos only.
     */
    private void insertBoxScoreView(ViewGroup headlineContentLayout, BoxScoreData boxScoreData) {

        if(boxScoreData == null || boxScoreData.box_state == null)
            return;
        if(customBoxScore != null){
            View view = customBoxScore.getView(headlineContentLayout, boxScoreData, homeData);
            view.setOnClickListener(this);
            view.setTag(boxScoreData);
            if(headlineBoxScoreState.containsKey(boxScoreData.gameId)){
                headlineBoxScoreState.remove(boxScoreData.gameId);
            }
            // Records the state just rendered for this game, replacing any earlier entry.
            headlineBoxScoreState.put(boxScoreData.gameId, boxScoreData.box_state);
            headlineContentLayout.addView(view);
            return;
        }

        View item_view = mLayoutInflater.inflate(R.layout.home_screen_score, headlineContentLayout, false);

        item_view.setClickable(true);
        item_view.setOnClickListener(this);
        item_view.setTag(boxScoreData);

        if(headlineBoxScoreState.containsKey(boxScoreData.gameId)){
            headlineBoxScoreState.remove(boxScoreData.gameId);
        }
        headlineBoxScoreState.put(boxScoreData.gameId, boxScoreData.box_state);

        ImageView leftLogo, rightLogo;
        if(Config.isAFLApp()) {
            leftLogo = (ImageView) item_view.findViewById(R.id.home_screen_home_logo);
            rightLogo = (ImageView) item_view.findViewById(R.id.home_screen_away_logo);
        }
        else {
            leftLogo = (ImageView) item_view.findViewById(R.id.home_screen_away_logo);
            rightLogo = (ImageView) item_view.findViewById(R.id.home_screen_home_logo);
        }

        // The away logo goes in the left view and the home logo in the right. Under isAFLApp()
        // those views are the home and away logo slots, so the teams appear mirrored.
        Picasso.get().load(LogoFactory.logoUrl(boxScoreData.awayTeam.triCode, LogoFactory.BackgroundType.DARK)).into(leftLogo);

        Picasso.get().load(LogoFactory.logoUrl(boxScoreData.homeTeam.triCode, LogoFactory.BackgroundType.DARK)).into(rightLogo);

        switch (boxScoreData.box_state) {
            case FINAL: {
                renderFinalView(item_view, boxScoreData);
                break;
            }
            case PREVIEW: {
                renderPreviewView(item_view, boxScoreData);
                break;
            }
            case CURRENT: {
                renderCurrentView(item_view, boxScoreData);
                break;
            }
        }

        headlineContentLayout.addView(item_view);
    }

}
