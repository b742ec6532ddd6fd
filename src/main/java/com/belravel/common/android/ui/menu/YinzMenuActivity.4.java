package com.belravel.common.android.ui.menu;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import com.squareup.picasso.Picasso;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.analytics.ThirdPartyAnalyticsInterface;
import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.loading.YinzNodeListener;
import com.belravel.common.android.mode.ModeManager;
import com.belravel.common.android.ui.FramedProgressSpinner;
import com.belravel.common.android.ui.ProgressSpinner;
import com.belravel.common.android.ui.menu.side.ExpandableNavigationMenu;
import com.belravel.common.android.ui.tabs.YinzBottomTabBar;
import com.belravel.common.android.util.DLog;

/**
 * Base activity that inflates a shared layout and wires up the side or expandable menu, optional
 * bottom tab bar, toolbar, navigation drawer, spinners, overlays and ad frames. Layout and view
 * ids come from static fields, so they must be assigned before setupViews runs.
 */
public abstract class YinzMenuActivity extends YinzActivity implements NavigationMenu.NavigationMenuListener, View.OnClickListener, YinzNodeListener, YinzBottomTabBar.BottomTabListener, ModeManager.OnModeSwitchListener {

    protected ProgressSpinner spinner;
    protected View spinnerFrame;
    protected FramedProgressSpinner frame_spinner;
    protected View frame_spinnerFrame;

    public static boolean USE_FRAME_ANIMATION_SPINNER;

    public static boolean EXPAND_MENU_MODE;

    protected View alert;

    private ImageView splashView;
    private ImageView secondsplashView;
    private VideoView secondSplashVideoView;
    private ViewGroup secondSplashVideoViewContainer;

    public static boolean USES_NAV_DRAWER;

    // Overlay Views
    protected View overlayView;
    protected TextView overlayLabel;
    protected TextView overlayHeader;
    protected ImageView overlayLogo;
    protected ImageView overlaySponsor;
    protected TextView fullOverlayLabel;
    protected View fullOverlayView;
    private ViewGroup adFrame;
    private ViewGroup adImageFrame;
    private ImageView adView;
    private ViewGroup fullPageAdFrame;
    private ViewGroup fullPageAdImageFrame;
    private ImageView fullPageAdView;
    private ViewGroup fullScreenAdFrame;
    private WebView fullScreenAdWebView;
    private View fullScreenAdButton;
    private WebView webAdView;
    private View adButton;
    private View fullPageAdButton;

    // Menu stuff
    protected ExpandableNavigationMenu sideMenu;
    protected FrameLayout sideMenuContainer;
    protected ImageView sideMenuBackGroundImage;
    
    public YinzToolbar titlebar;
    protected int menuPosition;

    private DrawerLayout mDrawerLayout;
    protected ActionBarDrawerToggle mDrawerToggle;
    protected ImageView sponsorImage;
    protected ImageView topSponsorImage;
    private FrameLayout frame;
    protected View sideActivityFrame;
    public static int RESOURCE_LAYOUT;
    public static int RESOURCE_SIDE_ROOT;
    public static int RESOURCE_ID_FRAME;
    public static int RESOURCE_ID_SPONSOR_IMAGE;
    public static int RESOURCE_ID_SECONDSPLASH;
    public static int RESOURCE_ID_SECOND_ANIMATED_VIDEO_SPLASH;
    public static int RESOURCE_ID_SECOND_ANIMATED_VIDEO_SPLASH_CONTAINER;
    public static int RESOURCE_ID_SPLASH;
    public static int RESOURCE_ID_ALERT;
    public static int RESOURCE_ID_SPINNER;
    public static int RESOURCE_ID_SPINNER_FRAME;
    public static int RESOURCE_ID_FRAME_SPINNER;
    public static int RESOURCE_ID_FRAME_SPINNER_FRAME;

    public static int RESOURCE_ID_OVERLAY;
    public static int RESOURCE_ID_OVERLAY_LABEL;
    public static int RESOURCE_ID_OVERLAY_HEADER;
    public static int RESOURCE_ID_OVERLAY_LOGO;
    public static int RESOURCE_ID_OVERLAY_SPONSOR;
    public static int RESOURCE_ID_FULL_OVERLAY;
    public static int RESOURCE_ID_FULL_OVERLAY_LABEL;
    public static int RESOURCE_ID_DRAWER_LAYOUT;
    public static int RESOURCE_ID_SIDE_MENU;
    public static int RESOURCE_ID_AD_FRAME;
    public static int RESOURCE_ID_AD_IMAGE_FRAME;
    public static int RESOURCE_ID_AD_VIEW;
    public static int RESOURCE_ID_FULL_PAGE_AD_FRAME;
    public static int RESOURCE_ID_FULL_PAGE_AD_IMAGE_FRAME;
    public static int RESOURCE_ID_FULL_PAGE_AD_VIEW;
    public static int RESOURCE_ID_FULL_SCREEN_AD_FRAME;
    public static int RESOURCE_ID_FULL_SCREEN_AD_WEB_VIEW;
    public static int RESOURCE_ID_WEB_AD_VIEW;
    public static int RESOURCE_ID_FULL_SCREEN_AD_BUTTON;
    public static int RESOURCE_ID_AD_BUTTON;
    public static int RESOURCE_ID_FULL_PAGE_AD_BUTTON;

    public static int RESOURCE_ID_TITLEBAR;

    public static int RESOURCE_ID_SIDE_MENU_CONTAINER;
    public static int RESOURCE_ID_SIDE_MENU_BACKGROUND_IMAGE;
    public static int RESOURCE_ID_MENU_ICON;
    public static int RESOURCE_ID_STRING_DRAWER_OPEN;
    public static int RESOURCE_ID_STRING_DRAWER_CLOSE;

    public static int RESOURCE_ID_ACTIVITY_TAB_BAR;
    public static int RESOURCE_ID_ACTIVITY_TAB_BAR_LAYOUT;

    public int ALTERNATE_TOOLBAR_ID = 0;

    protected View tabBarLayout;
    protected YinzBottomTabBar tabBar;

    private ThirdPartyAnalyticsInterface thirdPartyAnalyticsListener;

    /**
     * Inflates RESOURCE_LAYOUT and caches every shared view. The ad close button lookups are
     * dereferenced right away, so the layout must contain those views.
     */
    protected void setupViews() {
        try {
            // RESOURCE_LAYOUT is a static id filled in from configuration. If it does not resolve
            // yet, the configuration is loaded once and the inflation retried. A second
            // NotFoundException is not caught and propagates to the caller.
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
        // This runs after the splash views are found but before the spinner, overlay and ad fields
        // are assigned, so it must not depend on those fields.
        updateRadioButtonStates();

        alert = super.findViewById(RESOURCE_ID_ALERT);
        spinner = (ProgressSpinner) super.findViewById(RESOURCE_ID_SPINNER);
        spinnerFrame = super.findViewById(RESOURCE_ID_SPINNER_FRAME);

        // The framed spinner views are looked up only when the flag is set. Otherwise
        // frame_spinner and frame_spinnerFrame stay null, so callers must check the flag or check
        // for null.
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
        // The same tag string is given to all three ad close buttons, so code that looks buttons
        // up by tag treats them alike.
        fullScreenAdButton.setTag("YinzMenuActivity ad close button");

        webAdView = (WebView) super.findViewById(RESOURCE_ID_WEB_AD_VIEW);
        adButton = super.findViewById(RESOURCE_ID_AD_BUTTON);
        adButton.setTag("YinzMenuActivity ad close button");
        fullPageAdButton = super.findViewById(RESOURCE_ID_FULL_PAGE_AD_BUTTON);
        fullPageAdButton.setTag("YinzMenuActivity ad close button");

        sideActivityFrame = super.findViewById(RESOURCE_SIDE_ROOT);

        DLog.v("Menu","LOOKING FOR MENU");
        // sideMenu is assigned only in the else branch, which runs when EXPAND_MENU_MODE is on or
        // the view found is an ExpandableNavigationMenu. The first branch only logs and leaves
        // sideMenu as it was.
        if(!EXPAND_MENU_MODE && !(superFindViewById(RESOURCE_ID_SIDE_MENU) instanceof ExpandableNavigationMenu)) {
            DLog.v("Menu","SIDE MENU FOUND");

        }
        else {
            DLog.v("Menu","EXPAND MENU FOUND");
            sideMenu = (ExpandableNavigationMenu) superFindViewById(RESOURCE_ID_SIDE_MENU);
            sideMenuContainer = (FrameLayout) super.findViewById(RESOURCE_ID_SIDE_MENU_CONTAINER);
            // With bottom navigation the menu sits on the right, and a background image is loaded
            // only when a non-empty URL is configured. Otherwise the image view keeps its layout
            // default.
            if(ExpandableNavigationMenu.isBottomNav()) {
                sideMenu.setForegroundGravity(Gravity.RIGHT);
                sideMenuBackGroundImage = super.findViewById(RESOURCE_ID_SIDE_MENU_BACKGROUND_IMAGE);
                String bgImageStr = ExpandableNavigationMenu.getBackgroundImageUrl();
                if (!TextUtils.isEmpty(bgImageStr))
                    Picasso.get().load(bgImageStr).into(sideMenuBackGroundImage);
            } else {
                sideMenu.setForegroundGravity(Gravity.LEFT);
            }
        }
        // This reads sideMenu outside the branch above, so it depends on sideMenu having been set
        // by that branch.
        menuPosition = sideMenu.getPosition();
        // The tab bar is looked up inside its own layout, not from the activity root. The activity
        // listens for the tab bar's "more" button.
        if (ExpandableNavigationMenu.isBottomNav()) {
            tabBarLayout = super.findViewById(RESOURCE_ID_ACTIVITY_TAB_BAR_LAYOUT);
            tabBar = tabBarLayout.findViewById(RESOURCE_ID_ACTIVITY_TAB_BAR);
            tabBar.setOnMoreButtonClickedListener(this);
            tabBarLayout.setVisibility(View.VISIBLE);
            tabBar.setVisibility(View.VISIBLE);
        }
        // A zero ALTERNATE_TOOLBAR_ID means the layout's own titlebar is used and wired up. Any
        // other value hides that titlebar and skips setUpTitlebar, so neither the action bar nor
        // the drawer toggle is set up in this method.
        if(ALTERNATE_TOOLBAR_ID == 0) {
            titlebar = (YinzToolbar) super.findViewById(RESOURCE_ID_TITLEBAR);
            setUpTitlebar();
        } else {
            if(super.findViewById(RESOURCE_ID_TITLEBAR) != null) {
                super.findViewById(RESOURCE_ID_TITLEBAR).setVisibility(View.GONE);
            }
        }

        DLog.v("Menu","Menu position: " + menuPosition);
        // The listener is attached only when a menu was found, so menu callbacks reach this
        // activity only in that case.
        if(sideMenu != null) {
            sideMenu.setListener(this);
        }
    }

    /**
     * Installs titlebar as the support action bar and, if the layout has a DrawerLayout, attaches
     * a drawer toggle to it. It can be called again after titlebar is replaced.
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
        // USES_NAV_DRAWER is static and is only ever set to true here. Once one activity's layout
        // contains a drawer, the flag stays true for every later activity in the process.
        if (mDrawerLayout != null) {
            USES_NAV_DRAWER = true;

            // titlebar is passed as the toggle's toolbar even when it is null; the toggle then
            // works without a toolbar.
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
                    // Menu analytics fire only when the drawer settles fully open, not while it is
                    // being dragged.
                    AnalyticsManager.registerMenuOpened();

                    if (thirdPartyAnalyticsListener != null) {
                        thirdPartyAnalyticsListener.trackEvent("menu");
                    }
                }
            };

            // Set the drawer toggle as the DrawerListener
            mDrawerLayout.setDrawerListener(mDrawerToggle);

            // With bottom navigation the drawer indicator is turned off, which matches the null
            // navigation icon set on the titlebar above.
            if (ExpandableNavigationMenu.isBottomNav()) {
                mDrawerToggle.setDrawerIndicatorEnabled(false);
            }
        }
    }

    /**
     * Shorthand for updateAd(false).
     */
    protected void updateAd() {
        updateAd(false);
    }


}
