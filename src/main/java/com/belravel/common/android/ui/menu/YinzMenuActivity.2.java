package com.belravel.common.android.ui.menu;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.belravel.common.android.activity.NavigationManager;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.analytics.ThirdPartyAnalyticsInterface;
import com.belravel.common.android.bus.events.NetworkMenuReloadComplete;
import com.belravel.common.android.bus.events.NetworkMenuReloadRequested;
import com.belravel.common.android.integrations.ProximityIntegrationManager;
import com.belravel.common.android.loading.YinzNodeListener;
import com.belravel.common.android.location.CheckLocationThread;
import com.belravel.common.android.location.YinzGeoFenceListener;
import com.belravel.common.android.location.YinzLocationManager;
import com.belravel.common.android.location.events.GeofenceStateChangeEvent;
import com.belravel.common.android.mode.ModeManager;
import com.belravel.common.android.radio.RadioButtonListener;
import com.belravel.common.android.radio.RadioService;
import com.belravel.common.android.radio.Stream;
import com.belravel.common.android.ui.menu.side.ExpandableNavigationMenu;
import com.belravel.common.android.ui.tabs.YinzBottomTabBar;
import com.belravel.common.android.util.BitmapUtils;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.VideoSplashHelper;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.residemenu.ResideMenu;
import com.belravel.residemenu.ResideMenuItem;
import java.util.ArrayList;
import java.util.List;
import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Activity that includes menu button and top nav bar
 */
public abstract class YinzMenuActivity extends YinzActivity implements NavigationMenu.NavigationMenuListener, View.OnClickListener, YinzNodeListener, YinzBottomTabBar.BottomTabListener,
        ModeManager.OnModeSwitchListener {

    public static int RESOURCE_BOTTOM_BAR_ITEMS;
    public static int RESOURCE_ID_RADIO_ERROR_TITLE = 0;
    public static int RESOURCE_ID_RADIO_ERROR_MSG = 0;

    private static Intent radio_intent;

    protected ExpandableNavigationMenu sideMenu;
    public YinzToolbar titlebar;
    protected Resources resources;


    //AdMob
    private PublisherAdView gAdView;
    private String fullPageAdKey;


    protected volatile List<NavigationSideMenuEntry> tabs;
    protected CompositeSubscription subscriptions;
    protected int menuPosition;
    protected boolean isNHLFeature;
    protected boolean isNBAFeature;
    protected boolean isNFLFeature;
    protected YinzBottomTabBar tabBar;
    protected View tabBarLayout;
    protected FragmentManager manager;

    protected boolean showAds;
    private boolean lowLevelFeature;
    private CheckLocationThread mCheckLocationThread;
    private ImageView arrow;
    private DrawerLayout mDrawerLayout;

    public int titlebarColor;
    private Handler handler;
    public ResideMenu resideMenu;
    private Subscription menuReloadSubscription;
    private Subscription geoFencedMenuReloadSubscription;
    private boolean geoDialogShowing = false;
    private ThirdPartyAnalyticsInterface thirdPartyAnalyticsListener;

    public static VideoSplashHelper videoSplashHelper;

    protected AdSource adSource;

    private static Stream currentRadioStream = null;
    private RadioButtonListener radioTitlebarListener;
    private RadioButtonListener radioMenuListener;
    public static boolean has_titlebar_radio = false;

    private boolean shouldShowSwitcher = false;
    protected boolean isSwitching = false;
    protected Fragment modeSwitcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();

        Intent intent = getIntent();
        if (intent.hasExtra("YinzMenuActivity title bar color param"))
            titlebarColor = intent.getIntExtra("YinzMenuActivity title bar color param", Color.BLACK);
        // Phones are locked to portrait when the subclass asks; tablet apps keep their
        // orientation.
        if (!BaseConfig.isTabletApp && getLockToPortrait())
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (getApplicationContext() instanceof ThirdPartyAnalyticsInterface) {
            thirdPartyAnalyticsListener = (ThirdPartyAnalyticsInterface) getApplicationContext();
        }

        lowLevelFeature = intent.getBooleanExtra("Yinz Menu Activity is low level feature", false);

        // Sport-feature flags are set only in multi-URL builds; otherwise they stay false.
        if (BaseConfig.MULTIPLE_URLS) {
            isNBAFeature = BaseConfig.isNBAFeature();
            isNHLFeature = BaseConfig.isNHLFeature();
            isNFLFeature = BaseConfig.isNFLFeature();
        }
        resources = this.getResources();
        adSource = defaultAdSource();
        subscriptions = new CompositeSubscription();
        showAds = true;

        setupViews();
        populateViews();

        // One service intent is shared by all instances through a static field and is created by
        // whichever activity starts first.
        if (radio_intent == null)
            radio_intent = new Intent(this, RadioService.class);

        // If titlebar is null and hideorshowTitlebar() is false, the else branch dereferences
        // null.
        if (hideorshowTitlebar() && titlebar != null) {
            titlebar.setVisibility(View.VISIBLE);
            populateTitlebar();
        } else {
            titlebar.setVisibility(View.GONE);
        }

        Log.w("YinzMenuActivity", "Registering network menu relod complete in" + YinzMenuActivity.this.toString());
        menuReloadSubscription = RxBus.getNamedInstance("MODE_UPDATE_BUS").register(NetworkMenuReloadComplete.class, new Action1<NetworkMenuReloadComplete>() {
            @Override
            public void call(NetworkMenuReloadComplete networkMenuReloadComplete) {
                reloadMenu();
            }
        });

        // Geofence changes trigger a menu reload only when the subclass enables geo-fenced menus.
        if (isGeoFencedMenuEnabled()) {
            geoFencedMenuReloadSubscription = RxBus.getInstance().register(GeofenceStateChangeEvent.class, new Action1<GeofenceStateChangeEvent>() {
                @Override
                public void call(GeofenceStateChangeEvent geofenceStateChangeEvent) {
                    // Geofence events may arrive off the main thread, so the reload request is
                    // posted from the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Asks for a menu reload. Its completion comes back through the
                            // NetworkMenuReloadComplete subscription above.
                            RxBus.getNamedInstance("MODE_UPDATE_BUS").post(new NetworkMenuReloadRequested());
                        }
                    });
                }
            });
        }
    }


    /**
     * Runs when the named mode bus reports a finished network menu reload. It reloads side menu
     * entries and then rebuilds bottom tabs on the UI thread.
     */
    private void reloadMenu() {

        Log.w("YinzMenuActivity", "received network menu relod complete in " + YinzMenuActivity.this.toString());

        if (tabBar != null) {
            // Flags the bar so loadTabs re-sets it even though tabs may be non-empty. clearTabs
            // below empties tabs only when a side menu exists.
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

    private void reload3dMenu() {
        if (resideMenu != null) {
            DLog.v("residecheck", "reload 3D menu");
            List<ResideMenuItem> items = new ArrayList<ResideMenuItem>();
            // Only Android entries that match the current form factor (tablet or mobile) are
            // turned into 3D menu items; null entries are skipped.
            for (NavigationSideMenuEntry item : sideMenu.entries) {

                if (item != null) {
                    if ((!BaseConfig.isTABLET || item.isTabletEntry()) && (BaseConfig.isTABLET || item.isMobileEntry())
                            && item.isAndroidEntry()) {
                        items.add(new ResideMenuItem(this, item.type.name(),
                                item.url, item.icon_uri, item.name, item.getTintColorWhenIn3d()));
                    }
                }
            }
            if (!TextUtils.isEmpty(ExpandableNavigationMenu.headerImageUrl)) {
                items.add(0, new ResideMenuItem(this, ExpandableNavigationMenu.headerImageUrl));
                // The trailing null item pairs with the trailing null entry added below, so item i
                // still maps to entries index i when a header is present.
                items.add(items.size(), new ResideMenuItem(this, null));

                if (sideMenu != null && sideMenu.entries.size() > 0 && sideMenu.entries.get(0) != null) {
                    // Entries are padded with a leading and trailing null only once: the get(0) !=
                    // null check stops a second reload from padding again. The click handlers
                    // below rely on this alignment.
                    sideMenu.entries.add(0, null);
                    sideMenu.entries.add(sideMenu.entries.size(), null);
                }

            }
            for (int i = 0; i < items.size(); i++) {
                final int finalI = i;
                items.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Index i refers to sideMenu.entries, not to items, so this only lines up
                        // when every entry passed the filter above; a filtered-out entry shifts
                        // every later click onto the wrong entry.
                        navigationItemClicked(sideMenu.entries.get(finalI));
                    }
                });

            }
            resideMenu.setMenuItems(items, ResideMenu.DIRECTION_RIGHT);
        }
    }

    private void clearTabs() {
        if (tabs != null)
            tabs.clear();
    }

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
                for (NavigationSideMenuEntry entry : sideMenu.entries) {
                    // Counted before the check, so menuOpenIndex is the 1-based position of the
                    // MENU_OPEN entry. With MENU_OPEN third, popEntries(3) takes the first three
                    // entries including it. With no match, it ends at the entry count.
                    menuOpenIndex++;
                    if (entry != null && entry.url != null && entry.url.contains("MENU_OPEN")) {
                        hasMenuOpenElement = true;
                        break;
                    }
                }

                // An exact fit with no MENU_OPEN entry fills the bar with no extra tab. Otherwise,
                // without MENU_OPEN, one slot is kept for the extra element. With a max of 5 and 7
                // entries, that means 4 popped entries plus the extra tab.
                if (sideMenu.entries.size() == maxElements && !hasMenuOpenElement) {
                    needs_extra_element = false;

                    tabs = sideMenu.popEntries(maxElements);
                    tabBar.setTabs(this, tabs, needs_extra_element);

                } else {
                    // A MENU_OPEN entry takes priority over maxElements, so the bar can hold more
                    // or fewer tabs than the resource limit.
                    if (menuOpenIndex > 0 && hasMenuOpenElement) {
                        tabs = sideMenu.popEntries(menuOpenIndex);
                        tabBar.setTabs(this, tabs, false);

                    } else {
                        needs_extra_element = true;

                        tabs = sideMenu.popEntries(maxElements - 1);
                        tabBar.setTabs(this, tabs, needs_extra_element);

                    }

                }
            } else {
                // Tabs already loaded are reused on refresh. The extra element is shown only while
                // the side menu still holds entries after popping.
                tabBar.setTabs(this, tabs, sideMenu.entries.size() > 0);
            }
            reload3dMenu();

            // The drawer is locked closed while the bottom bar is in use, so the side menu cannot
            // be swiped open.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            tabBar.setVisibility(View.VISIBLE);
            tabBarLayout.setVisibility(View.VISIBLE);
        }

    }


    @Override
    protected void onResume() {
        if (BitmapUtils.MEMORY_DEBUG)
            BitmapUtils.memoryCheck(this);
        if (has_titlebar_radio) {
            RadioService.addRadioListener(radioServiceListener);
            updateRadioButtonStates();
            resumeRadioAnimationIfBuffering();
        }
        // Radio listeners are attached before super.onResume() so state is current when the screen
        // shows.
        super.onResume();
        isSwitching = false;

        updateAd();
        // sideMenu is dereferenced here before the null checks further down in this method.
        sideMenu.setPosition(menuPosition);

        ArrayList<View> views = ProximityIntegrationManager.getIndicatorViews(this);
        if (views.size() > 0) {
            for (View v : views)
                titlebar.setAdditionalRightView(this, v, true);
        }

        if (ExpandableNavigationMenu.isBottomNav()) {
            if (sideMenu != null && sideMenu.entries != null) {
                if (tabs == null || tabs.isEmpty()) {
                    int maxElements = getResources().getInteger(RESOURCE_BOTTOM_BAR_ITEMS);
                    boolean needs_extra_element = false;
                    int menuOpenIndex = 0;
                    boolean hasMenuOpenElement = false;
                    for (NavigationSideMenuEntry entry : sideMenu.entries) {
                        menuOpenIndex++;
                        // Unlike loadTabs, this loop has no null check, so a null entry (such as
                        // header padding) throws here.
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

        if (ExpandableNavigationMenu.is3dMoreMenu()) {
            setUp3DMenu();
        }

        setupModeSwitcher();
    }

    private void setUp3DMenu() {
        DLog.v("residecheck", "inside 3D menu");

        // A new ResideMenu is built and attached on every resume while the 3D more-menu is
        // enabled.
        resideMenu = new ResideMenu(this);
        resideMenu.setUse3D(true);
        if (resideMenu != null && !TextUtils.isEmpty(ExpandableNavigationMenu.getBackgroundImageUrl()))
            resideMenu.setBackground(ExpandableNavigationMenu.getBackgroundImageUrl(), getApplicationContext());

        resideMenu.attachToActivity(this);
        // The content view scales to 60% when the 3D menu opens.
        resideMenu.setScaleValue(0.6f);

        List<ResideMenuItem> items = new ArrayList<ResideMenuItem>();
        for (NavigationSideMenuEntry item : sideMenu.entries) {
            if (item != null) {
                if ((!BaseConfig.isTABLET || item.isTabletEntry()) && (BaseConfig.isTABLET || item.isMobileEntry())
                        && item.isAndroidEntry()) {
                    items.add(new ResideMenuItem(this, item.type.name(),
                            item.url, item.icon_uri, item.name, item.getTintColorWhenIn3d()));
                }
            }
        }


        if (!TextUtils.isEmpty(ExpandableNavigationMenu.headerImageUrl)) {
            items.add(0, new ResideMenuItem(this, ExpandableNavigationMenu.headerImageUrl));
            items.add(items.size(), new ResideMenuItem(this, null));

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
                    navigationItemClicked(sideMenu.entries.get(finalI));
                }
            });

        }

        // Swiping is disabled in both directions, so the menu opens and closes only through code.
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);

    }


    @Override
    protected void onPause() {
        // Pairs with the addRadioListener call in onResume.
        RadioService.removeRadioListener(radioServiceListener);
        AnalyticsManager.endFullPageAdView(fullPageAdKey);
        // Once unsubscribed, a CompositeSubscription unsubscribes anything added later, so
        // subscriptions added after this pause are dropped at once.
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
        videoSplashHelper.clearSubscriptions();
        super.onPause();
        shouldShowSwitcher = false;
        if (hasModeSwitcher()) {
            shouldShowSwitcher = false;
            manager.beginTransaction().hide(modeSwitcher).commit();
            arrow.setRotation(0);
            modeSwitcherHidden();
        }
        // Drops all pending handler callbacks so none run while the activity is paused.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

    }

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

        // The bus subscriptions live from onCreate to onDestroy, so menu reloads also arrive while
        // the activity is paused.
        if (menuReloadSubscription != null && !menuReloadSubscription.isUnsubscribed()) {
            menuReloadSubscription.unsubscribe();
            Log.w("YinzMenuActivity", "unsubscribing from " + "network menu reload complete in " + YinzMenuActivity.this.toString());
        }

        if (geoFencedMenuReloadSubscription != null && !geoFencedMenuReloadSubscription.isUnsubscribed())
            geoFencedMenuReloadSubscription.unsubscribe();


        super.onDestroy();

    }

    @Override
    public void finish() {
        // Deregistration also happens in onDestroy; removeActivity may run twice for one activity.
        NavigationManager.removeActivity(this);
        super.finish();
    }

    @Override
    public void onBackPressed() {

        if (ExpandableNavigationMenu.is3dMoreMenu()) {
            // With the 3D menu enabled, back first closes an open menu before leaving the
            // activity.
            if (resideMenu.isOpened()) {
                resideMenu.closeMenu();
                return;
            }
        }
        super.onBackPressed();
    }


    private RadioService.RadioServiceListener radioServiceListener = new RadioService.RadioServiceListener() {

        String radioAnalyticsKey;

        @Override
        public void onStopped(RadioService.RadioStoppageReason radioStoppageReason) {

            // The stream service is stopped for every stoppage reason; only ERROR also shows a
            // popup.
            if (radio_intent != null)
                stopRadioService(radio_intent, currentRadioStream);

            String msg_title = "Radio Error";
            String msg_text = "An error has occurred attempting to play this stream.  Please try again later.";
            switch (radioStoppageReason) {
                case ERROR:
                    // A resource id of 0 means no override is set, so the built-in English text is
                    // used.
                    if (RESOURCE_ID_RADIO_ERROR_TITLE != 0)
                        msg_title = getString(RESOURCE_ID_RADIO_ERROR_TITLE);
                    if (RESOURCE_ID_RADIO_ERROR_MSG != 0)
                        msg_text = getString(RESOURCE_ID_RADIO_ERROR_MSG);
                    Popup.popup(YinzMenuActivity.this, msg_title, msg_text);
                    DLog.v("Radio", "Updating radio state from error");
                    // Button states are refreshed on the UI thread because this callback may come
                    // from the service thread.
                    YinzMenuActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateRadioButtonStates();
                        }
                    });
                // ERROR falls through into default, which only breaks, so the page view ends for
                // every reason.
                default:
                    break;

            }
            // Ends the page view keyed in onStarted. If no start was recorded, the key is null.
            AnalyticsManager.endPageView(radioAnalyticsKey);
        }

        @Override
        public void onStarted() {

            String urlId = null;
            // The URL id is sent to analytics only in multi-URL builds; otherwise it is null.
            if (BaseConfig.MULTIPLE_URLS) {
                urlId = BaseConfig.CURRENT_URL_ID;
            }

            // An empty stream id is reported when no stream is selected.
            String radioStreamId = "";
            if (currentRadioStream != null)
                radioStreamId = currentRadioStream.id;
            radioAnalyticsKey = AnalyticsManager.startPageView(getRadioStreamAnalyticsMajorString(), radioStreamId, getAnalyticsGanString(), urlId);


        }

        @Override
        public void onBufferingStarted() {
        }


    };

    private YinzGeoFenceListener marketCheckCallback = new YinzGeoFenceListener() {

        @Override
        public void onAcceptiblePositionFix(Location location, YinzLocationManager.GeoFixRequest request) {
            DLog.v("MarketCheck", "onAcceptiblePositionFix for Market Check");
            checkExistingLocationForMarket(request, location);
        }

        @Override
        public void onUnauthorizedLocation(YinzLocationManager.GeoFixRequest request) {
            // A timeout on an unauthorized fix is deliberately left without action.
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

}
