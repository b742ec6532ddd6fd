/*
 * Shows one game's statistics as a pager of tabs, with a live video player above them in a
 * collapsing app bar. onCreate reads the game id and preferred tab type from the intent.
 * loadWithNode turns the loaded document into BoxScoreData. populate then builds the Tab list from
 * the "GT_BOX" resource's buttons, attaches the player fragment and hands over to the base class,
 * whose pager uses GameStatsFragmentPagerAdapter to map each tab type to a fragment. The fields
 * data, mTabs and hasPlayerTab are shared by populate and the adapter, so data must be loaded
 * before populate runs, and populate must run before the adapter builds pages. App bar offsets
 * switch ads on and off, and orientation changes and player callbacks move the video in and out of
 * full screen.
 */
package com.belravel.nba.mobile.gamestats;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.IntDef;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.fragment.LoadingSupportFragment;
import com.belravel.common.android.loading.RxLoadingFragment;
import com.belravel.common.android.ui.UiUtils;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.xml.Node;
import com.belravel.integrations.jalvilix.JalvilixEventListener;
import com.belravel.nba.mobile.analytics.events.AnalyticsEventGameDetail;
import com.belravel.nba.mobile.application.YinzLifecycleCallbacks;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.gamestats.drive.DriveFragment;
import com.belravel.nba.mobile.gamestats.fragment.BoxScoreFragmentFactory;
import com.belravel.nba.mobile.gamestats.fragment.BoxScoreTabFragment;
import com.belravel.nba.mobile.gamestats.fragment.InjuriesFragmentFactory;
import com.belravel.nba.mobile.gamestats.fragment.LivePlayerFragment;
import com.belravel.nba.mobile.gamestats.fragment.MediaFragmentFactory;
import com.belravel.nba.mobile.gamestats.fragment.NewsFragment;
import com.belravel.nba.mobile.gamestats.fragment.OverviewFragmentFactory;
import com.belravel.nba.mobile.gamestats.fragment.PlayByPlayFragmentFactory;
import com.belravel.nba.mobile.gamestats.fragment.ShotTrackerFragment;
import com.belravel.nba.mobile.gamestats.fragment.TeamsFragmentFactory;
import com.belravel.nba.mobile.gamestats.fragment.WebGameTabsFragment;
import com.belravel.nba.mobile.gamestats.icetracker.IceTrackerFragment;
import com.belravel.nba.mobile.gamestats.plays.MLSPlayByPlayFragment;
import com.belravel.nba.mobile.gamestats.plays.TabletPlayByPlayFragment;
import com.belravel.nba.mobile.rewards.LoyaltyManager;
import com.belravel.nba.mobile.util.TabSegmentedLoadingActivity;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nfl.titans.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GameStatsTabActivity extends TabSegmentedLoadingActivity implements
        View.OnClickListener,
        JalvilixEventListener,
        AppBarLayout.OnOffsetChangedListener {

    /**
     * Key under which onSaveInstanceState stores the pager's current position.
     */
    private static final String BUNDLE_SELECTED_TYPE = "BUNDLE_SELECTED_TYPE";
    public static final String EXTRA_GAME_ID = "Game stats tab activity extra game id";
    /**
     * Holds a Type value. When the extra is absent, selectedType keeps its field default of 0,
     * which is Type.OVERVIEW.
     */
    public static final String EXTRA_SELECTED_TYPE = "Game stats tab activity extra selected type";

    private Bundle savedInstanceState;
    protected String gameId;
    private BoxScoreData data;

    /**
     * Rebuilt by populate. Index i here is pager position i, which the adapter reads in getItem
     * and getPageTitle.
     */
    private List<Tab> mTabs;
    /**
     * The tab type to open first. In populate, the button whose type matches it sets
     * startingPosition.
     */
    private int selectedType;

    /**
     * Set once any button maps to PLAYER and never reset here. It feeds the flag that the overview
     * fragment factories receive.
     */
    boolean hasPlayerTab = false;

    private AppBarLayout mAppBarLayout;
    private LinearLayout jalvilixPlayerFrame;
    private String jalvilixFullScreenPageView;
    /**
     * Keeps the VIEW_BOX_SCORE loyalty action to one report per activity instance, even when
     * populate runs more than once.
     */
    private boolean reported_box_score_view = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The game id and selected type are stored before super.onCreate, so any override the base
        // class calls during creation, such as getLoadingId, already sees them.
        final Intent intent = getIntent();
        this.savedInstanceState = savedInstanceState;
        if (intent.hasExtra(EXTRA_GAME_ID)) {
            this.gameId = intent.getStringExtra(EXTRA_GAME_ID);
        } else {
            // A missing extra gives an empty id rather than null, so the loading id and analytics
            // values stay non-null.
            this.gameId = "";
        }
        if (intent.hasExtra(EXTRA_SELECTED_TYPE)) {
            // getIntExtra returns OVERVIEW only if the key holds no int.
            selectedType = intent.getIntExtra(EXTRA_SELECTED_TYPE, Type.OVERVIEW);
        }
        DLog.v("Game id passed into game stats activity: " + this.gameId);
        super.onCreate(savedInstanceState);
        if (getApplicationContext() instanceof YinzLifecycleCallbacks) {
            ((YinzLifecycleCallbacks) getApplicationContext()).onCreate(this, savedInstanceState);
        }
        // The NFL build starts with ads off. addLivePlayerFragment also turns them off, and
        // onOffsetChanged turns them back on later.
        if (Config.isNFLApp()) {
            showAds = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posts the game-detail analytics event with whatever data was loaded. This is null if no
        // document was ever parsed.
        RxBus.getInstance().post(new AnalyticsEventGameDetail(data));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_SELECTED_TYPE, currentPosition);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Null or empty titles are ignored, so an existing title is never blanked.
        if (!TextUtils.isEmpty(title)) {
            super.setTitle(title);
        }
    }

    @Override
    protected String getLoadingId() {
        return gameId;
    }

    @Override
    protected void loadWithNode(Node doc) {
        // Every later step reads this parsed model: the tab list, the box_state checks and the
        // adapter's count.
        data = new BoxScoreData(doc);
    }

    @Override
    protected int getLayoutId() {
        // Only the NFL build supplies its own layout here. Other builds return 0.
        if (Config.isNFLApp()) {
            return R.layout.game_stats_tab_activity;
        } else {
            super.getLayoutId();
            return 0;
        }
    }

    @Override
    protected void populateViews() {
        super.populateViews();

        // The app bar and player frame are looked up once here. populate, onOffsetChanged and
        // onConfigurationChanged all use them afterwards.
        mAppBarLayout = findViewById(R.id.game_stats_appbar_layout);
        jalvilixPlayerFrame = (LinearLayout) findViewById(R.id.jalvilix_player_frame);
        // Registering this activity makes every app bar scroll call onOffsetChanged, which decides
        // whether ads show.
        mAppBarLayout.addOnOffsetChangedListener(GameStatsTabActivity.this);
    }

    @Override
    protected void populate() {
        mTabs = new ArrayList<>();
        // The data must hold a "GT_BOX" resource. Button order becomes tab order. For example,
        // buttons GT_BOX, GT_PBP, GT_PLAYER with selectedType 4 (PLAYBYPLAY) give tabs OVERVIEW,
        // PLAYBYPLAY, PLAYER, with startingPosition 1 and hasPlayerTab true. If several buttons
        // match, the last one sets the start.
        BoxScoreData.Resource resource = data.resources.get("GT_BOX");
        for (int i = 0; i < resource.buttons.size(); i++) {
            Tab tab = new Tab(resource.buttons.get(i));
            if (!hasPlayerTab && tab.mType == Type.PLAYER) {
                hasPlayerTab = true;
            }
            if (tab.mType == selectedType) {
                startingPosition = i;
            }
            mTabs.add(tab);
        }

        // The player is attached before super.populate builds the pager.
        addLivePlayerFragment();

        super.populate();
        // Runs after super.populate, so the view is reported only once the tabs exist.
        if (!reported_box_score_view) {
            reported_box_score_view = true;
            LoyaltyManager.reportAction(GameStatsTabActivity.this, new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.VIEW_BOX_SCORE));
        }
    }

    /**
     * Turns ads off and marks the player as loading, so onOffsetChanged ignores offsets until that
     * flag is cleared. A fragment already registered under the player tag is reused rather than
     * created again.
     */
    private void addLivePlayerFragment() {
        showAds = false;
        LivePlayerFragment.setLivePlayerLoading(true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment livePlayerFragment = fragmentManager.findFragmentByTag(LivePlayerFragment.getTAG());

        livePlayerFragment = (livePlayerFragment == null) ? LivePlayerFragment.newInstance(gameId) : livePlayerFragment;

        // Replacing into the frame, rather than adding, leaves at most one fragment in the player
        // frame.
        fragmentManager.beginTransaction().replace(jalvilixPlayerFrame.getId(), livePlayerFragment, LivePlayerFragment.getTAG()).commit();
    }

    /**
     * AppBarLayout reports 0 when fully expanded and increasingly negative offsets as it
     * collapses. With a 700 px frame, an offset of -300 leaves 400 px of player visible, so ads
     * are hidden. At -700 the sum is 0, so ads are shown.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (!LivePlayerFragment.getLivePlayerLoading()) {
            if ((jalvilixPlayerFrame.getHeight() + verticalOffset) > 0) {
                // The showAds checks make each switch run once per transition instead of on every
                // offset callback.
                if (showAds) {
                    DLog.v("DMA", "Vertical Offset " + verticalOffset + " & hiding Ads");
                    showAds = false;
                    updateAd();
                    hideAds();
                    if (viewPager.findViewById(R.id.watermark_frame) != null) {
                        // Clears the watermark's background while the player is on screen.
                        viewPager.findViewById(R.id.watermark_frame).setBackgroundResource(0);
                    }
                }
            } else {
                if (!showAds) {
                    DLog.v("DMA", "Vertical Offset " + verticalOffset + " & showing Ads");
                    showAds = true;
                    updateAd();
                }
            }
        }
    }


    /**
     * A tablet variant of populate. The first button fills the fixed left frame, and only the
     * remaining buttons become pager tabs. startingPosition is still set from the button index i.
     * No live player fragment is attached here.
     */
    private void populateTablet() {
        mTabs = new ArrayList<Tab>();
        BoxScoreData.Resource resource = data.resources.get("GT_BOX");
        for (int i = 0; i < resource.buttons.size(); i++) {
            Tab tab = new Tab(resource.buttons.get(i));
            if (tab.mType == selectedType) {
                startingPosition = i;
            }
            if (!hasPlayerTab && tab.mType == Type.PLAYER) {
                hasPlayerTab = true;
            }

            if (i > 0) {
                mTabs.add(tab);
            } else {
                populateLeftFrameForTab(tab);
            }
        }

        super.populate();

        if (!reported_box_score_view) {
            reported_box_score_view = true;
            LoyaltyManager.reportAction(GameStatsTabActivity.this, new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.VIEW_BOX_SCORE));
        }
    }

    private void populateLeftFrameForTab(Tab tab) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // If a fragment already sits in the left frame, for example after recreation, it is kept.
        // Otherwise one is built for the tab.
        Fragment leftFrameFragment = fragmentManager.findFragmentById(R.id.tab_segmented_left_frame);
        if (leftFrameFragment == null) {
            leftFrameFragment = getFragmentForTab(tab);
        }

        fragmentManager.beginTransaction().replace(R.id.tab_segmented_left_frame, leftFrameFragment).commit();
    }

    /**
     * Maps a tab to its fragment for the left frame. Types without a case, such as SCORE, TRACKER,
     * ICE_TRACKER, GAME_BLOG and GAME_HIGHLIGHTS, give null.
     */
    private Fragment getFragmentForTab(Tab tab) {
        switch (tab.mType) {
            case Type.BOX_SCORE:
                return BoxScoreFragmentFactory.createFragment(gameId);
            case Type.DRIVES:
                return DriveFragment.newInstance(gameId);
            case Type.NEWS:
                // A NEWS tab whose URL has a non-empty "path" query parameter passes that value as
                // the media type. Otherwise the news fragment is built without one.
                if (!TextUtils.isEmpty(tab.ycUrl)) {
                    YCUrl ycUrl = new YCUrl(tab.ycUrl);
                    String mediaType = ycUrl.getQueryParameter("path");
                    if (!TextUtils.isEmpty(mediaType)) {
                        return NewsFragment.newInstance(gameId, data.box_state, mediaType);
                    }
                }

                return NewsFragment.newInstance(gameId, data.box_state);
            case Type.TEAMS:
                return TeamsFragmentFactory.createFragment(gameId, data.box_state);
            case Type.INJURIES:
                return InjuriesFragmentFactory.createFragment(gameId);
            case Type.PLAYBYPLAY:
                // The MLS check comes first, so an MLS build never reaches the tablet branch.
                if (Config.isMLSApp()) {
                    return MLSPlayByPlayFragment.newInstance(gameId);
                } else if (Config.isTABLET && !Config.isAFLApp()) {
                    return TabletPlayByPlayFragment.newInstance(gameId);
                } else {
                    return PlayByPlayFragmentFactory.createFragment(data);
                }
            case Type.OVERVIEW:
                // Because || binds tighter than ?:, the flag is true only when there is no player
                // tab and the box state is not PREVIEW. For example, hasPlayerTab=false with a
                // live game gives true, while a PREVIEW game gives false.
                return OverviewFragmentFactory.createFragment(gameId, hasPlayerTab || data.box_state == BoxScoreData.BoxState.PREVIEW ? false : true);
            case Type.TEAM_STATS:
                return BoxScoreTabFragment.newInstance(gameId);
            case Type.PLAYER:
                return BoxScoreFragmentFactory.createFragment(gameId);
            case Type.SHOT_TRACKER:
                return ShotTrackerFragment.newInstance(gameId);
            case Type.WEBSITE:
                // The "url" query parameter of the tab's URL is the page the web fragment opens.
                YCUrl ycUrl = new YCUrl(tab.ycUrl);
                String url = ycUrl.getQueryParameter("url");
                return WebGameTabsFragment.newInstance(url);
        }
        return null;
    }

    @Override
    protected FragmentStatePagerAdapter getFragmentPagerAdapter() {
        return new GameStatsFragmentPagerAdapter(getSupportFragmentManager());
    }


    @Override
    protected boolean createsTabsFromWebCall() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Refresh applies only to the page on screen. It is skipped when there is no adapter or
        // currentPosition lies outside 0 to getCount()-1.
        if (v.equals(refreshButton)) {
            if (adapter == null || currentPosition < 0 || currentPosition > adapter.getCount() - 1) {
                return;
            }

            // FragmentStatePagerAdapter.instantiateItem returns the fragment already held for that
            // position when one exists.
            Object currentFragment = adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            if (currentFragment == null) {
                DLog.v("Couldn't call refresh because current fragment is null");
                return;
            }

            // The two loading fragment kinds refresh differently. Any other fragment gets neither
            // the spinner animation nor a reload.
            if (currentFragment instanceof LoadingSupportFragment) {
                LoadingSupportFragment loadingSupportFragment = (LoadingSupportFragment) currentFragment;
                animateRefreshButton();
                loadingSupportFragment.refresh();
            } else if (currentFragment instanceof RxLoadingFragment) {
                RxLoadingFragment loadingSupportFragment = (RxLoadingFragment) currentFragment;
                animateRefreshButton();
                loadingSupportFragment.showSpinner();
                loadingSupportFragment.loadData();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public boolean getLockToPortrait() {
        // Because && binds first, this returns false only when both the AFL and NFL checks are
        // true. Every other case locks to portrait.
        return Config.isAFLApp() && Config.isNFLApp() ? false : true;
    }

    @Override
    public HashMap<String, String> getLoadedAdobeExtraVars() {
        HashMap<String, String> extras = new HashMap<>();
        // Analytics extras carry the game id under the key "gameID".
        extras.put("gameID", gameId);
        return extras;
    }

    @Override
    protected int getAnalyticsMajorResource() {
        return R.string.analytics_res_major_gs_container;
    }

    @Override
    protected int getLoadingPath() {
        return R.string.LOADING_PATH_GAMESTATS_BOXSCORE;
    }

    @Override
    protected boolean loadRequired() {
        return true;
    }

    @Override
    protected boolean shouldRefreshOnResume() {
        return false;
    }

    @Override
    protected boolean usesSimpleAnalytics() {
        return true;
    }

    @Override
    public boolean shouldAutoupdate() {
        return false;
    }

    @Override
    protected boolean usesRefreshButton() {
        return true;
    }

    @Override
    public void onBackPressed() {
        if (this.getApplicationContext() instanceof YinzLifecycleCallbacks) {
            if (this.getApplicationContext() instanceof YinzLifecycleCallbacks) {
                // The application callback may consume the back press by returning true. Otherwise
                // the default handling runs.
                if (!((YinzLifecycleCallbacks) this.getApplicationContext()).onBackPressed(this))
                    super.onBackPressed();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The application callbacks see each activity result after the base class has handled it.
        if (this.getApplicationContext() instanceof YinzLifecycleCallbacks) {
            ((YinzLifecycleCallbacks) this.getApplicationContext()).onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public String getAnalyticsMinorString() {
        return gameId;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape counts as full screen only while the player's video container is visible.
        // Landscape without visible video changes nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && jalvilixPlayerFrame
                .findViewById(R.id.video_container)
                .getVisibility() == View.VISIBLE
        ) {
            //If in fullscreen, hide all the navigation menu items, including sticky tabs
            titlebar.setVisibility(View.GONE);
            tabBar.setVisibility(View.GONE);
            tabBarLayout.setVisibility(View.GONE);

            // The container and its frame are both sized to the entire screen, so the video covers
            // the hidden bars.
            UiUtils.HeightWidth dimensions = UiUtils.getEntireScreenDimensions(this);
            ViewGroup.LayoutParams vcLayoutParams = jalvilixPlayerFrame
                    .findViewById(R.id.video_container)
                    .getLayoutParams();
            vcLayoutParams.width = (int) dimensions.getWidthPixels();
            vcLayoutParams.height = (int) dimensions.getHeightPixels();
            jalvilixPlayerFrame
                    .findViewById(R.id.video_container)
                    .setLayoutParams(vcLayoutParams);
            ViewGroup.LayoutParams layoutParams = jalvilixPlayerFrame.getLayoutParams();
            layoutParams.width = (int) dimensions.getWidthPixels();
            layoutParams.height = (int) dimensions.getHeightPixels();

            // Applies the frame size, sets the window's full-screen flag and hides the action bar,
            // in that order, on the UI thread.
            runOnUiThread(() -> {
                jalvilixPlayerFrame.setLayoutParams(layoutParams);
                GameStatsTabActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (getSupportActionBar() != null)
                    getSupportActionBar().hide();
            });
            // Insets are returned untouched, so the side menu does not handle window insets while
            // in full screen.
            if (resideMenu != null) {
                resideMenu.setOnApplyWindowInsetsListener(((v, insets) -> insets));
            } else if (sideMenu != null) {
                sideMenu.setOnApplyWindowInsetsListener(((v, insets) -> insets));
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //If not in fullscreen, reveal all the navigation menu items
            titlebar.setVisibility(View.VISIBLE);
            tabBar.setVisibility(View.VISIBLE);
            tabBarLayout.setVisibility(View.VISIBLE);

            UiUtils.HeightWidth dimensions = UiUtils.getEntireScreenDimensions(this);
            ViewGroup.LayoutParams vcLayoutparams = jalvilixPlayerFrame
                    .findViewById(R.id.video_container)
                    .getLayoutParams();
            vcLayoutparams.width = (int) dimensions.getWidthPixels();
            // The portrait video height is 250 dp converted to pixels with the display density. At
            // density 2.0 this is 500 px.
            vcLayoutparams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250.0f, getResources().getDisplayMetrics());
            jalvilixPlayerFrame
                    .findViewById(R.id.video_container)
                    .setLayoutParams(vcLayoutparams);

            ViewGroup.LayoutParams layoutParams = jalvilixPlayerFrame.getLayoutParams();
            // The frame goes back to full width with wrap-content height, so it fits the 250 dp
            // container again.
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

            runOnUiThread(() -> {
                jalvilixPlayerFrame.setLayoutParams(layoutParams);
                GameStatsTabActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (getSupportActionBar() != null)
                    getSupportActionBar().show();
            });

            // Hands insets back to the menu's own onApplyWindowInsets, undoing the landscape
            // pass-through.
            if (resideMenu != null) {
                resideMenu.setOnApplyWindowInsetsListener((v, insets) -> resideMenu.onApplyWindowInsets(insets));
            } else if (sideMenu != null) {
                sideMenu.setOnApplyWindowInsetsListener((v, insets) -> sideMenu.onApplyWindowInsets(insets));
            }
        }
    }

    @Override
    public void onEnterFullScreen() {
        // Forces landscape and starts a full-screen page view. Its handle is kept so
        // onExitFullScreen can end it.
        GameStatsTabActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        jalvilixFullScreenPageView = AnalyticsManager.startPageView(getResources().
                        getString(R.string.analytics_res_major_jalvilix_player_full_screen),
                this.getAnalyticsMinorString(), this.getAnalyticsGanString(), this.getAnalyticsTeamId());
    }

    @Override
    public void onExitFullScreen() {
        // Forces portrait. The page view is ended only if onEnterFullScreen started one.
        GameStatsTabActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (jalvilixFullScreenPageView != null) {
            AnalyticsManager.endPageView(jalvilixFullScreenPageView);
        }
    }

    @Override
    public void onPlaybackStarted() {
        // Records a playback action under the player event names along with this screen's
        // analytics strings.
        AnalyticsManager.registerAction(getResources().getString(R.string.analytics_event_major_jalvilix_player),
                getResources().getString(R.string.analytics_event_minor_jalvilix_player), this.getAnalyticsMajorString(),
                this.getAnalyticsMinorString());
    }

    /**
     * One pager tab: its Type, its title and the button URL that some fragments read query
     * parameters from. Tabs built from a type and title have a null URL.
     */
    public static class Tab {

        public final int mType;
        public final String mTitle;
        public final String ycUrl;

        public Tab(@Type final int type, final String title) {
            mType = type;
            mTitle = title;
            ycUrl = null;
        }

        public Tab(BoxScoreData.Resource.Button button) {
            mTitle = button.Title;
            mType = getTypeForString(button.Type);
            ycUrl = button.URL;
        }

        /**
         * Maps a button type string to a Type. Null or unknown strings fall back to OVERVIEW, as
         * "GT_BOX" does.
         */
        @Type
        int getTypeForString(final String type) {
            if ("GT_BOX".equals(type)) {
                return Type.OVERVIEW;
            } else if ("AFL_TEAMS".equals(type)) {
                return Type.TEAMS;
            } else if ("MEDIA".equals(type)) {
                return Type.NEWS;
            } else if ("GT_PBP".equals(type)) {
                return Type.PLAYBYPLAY;
            } else if ("INJ".equals(type)) {
                return Type.INJURIES;
            } else if ("GT_DRIVE".equals(type)) {
                return Type.DRIVES;
            } else if ("GT_PLAYER".equals(type)) {
                return Type.PLAYER;
            } else if ("GT_ICE".equals(type)) {
                return Type.ICE_TRACKER;
            } else if ("GT_SHOT".equals(type)) {
                // The NHL build shows the ice tracker for shot buttons, and other builds show the
                // shot tracker.
                return Config.isNHLApp() ? Type.ICE_TRACKER : Type.SHOT_TRACKER;
            } else if ("WEBSITE".equals(type)) {
                return Type.WEBSITE;
            }
            return Type.OVERVIEW;
        }
    }

    /**
     * Source retention means the IntDef only guides lint checks on int parameters and returns. At
     * runtime these are plain ints.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            Type.BOX_SCORE,
            Type.DRIVES,
            Type.OVERVIEW,
            Type.PLAYBYPLAY,
            Type.PLAYER,
            Type.NEWS,
            Type.SCORE,
            Type.TEAMS,
            Type.TEAM_STATS,
            Type.INJURIES,
            Type.ICE_TRACKER,
            Type.TRACKER,
            Type.SHOT_TRACKER,
            Type.WEBSITE,
            Type.GAME_BLOG,
            Type.GAME_HIGHLIGHTS
    })
    public @interface Type {
        // The values are not in declaration order. Tab types are compared against these numbers,
        // and an intent's EXTRA_SELECTED_TYPE must use them.
        int BOX_SCORE = 3;
        int DRIVES = 8;
        int OVERVIEW = 0;
        int PLAYBYPLAY = 4;
        int PLAYER = 1;
        int NEWS = 10;
        int SCORE = 2;
        int TEAMS = 9;
        int TEAM_STATS = 7;
        int INJURIES = 11;
        int ICE_TRACKER = 12;
        int TRACKER = 6;
        int SHOT_TRACKER = 5;
        int WEBSITE = 15;
        int GAME_BLOG = 13;
        int GAME_HIGHLIGHTS = 14;
    }

    /**
     * Builds pager pages from mTabs by position. The base class obtains it through
     * getFragmentPagerAdapter.
     */
    protected class GameStatsFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public GameStatsFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Once data is loaded, the page count equals the GT_BOX button count, which matches
            // mTabs after populate. Before that, the count is 3.
            if (data != null && data.resources != null) {
                return Config.isTabletApp ? data.resources.get("GT_BOX").buttons.size() : data.resources.get("GT_BOX").buttons.size();
            } else return 3;
        }

        @Override
        public Fragment getItem(int i) {
            // mTabs must be filled before the pager asks for a page, because the type comes from
            // mTabs at the same index.
            switch (mTabs.get(i).mType) {
                case Type.OVERVIEW:
                    // Uses the same flag as getFragmentForTab: true only without a player tab and
                    // outside PREVIEW.
                    return OverviewFragmentFactory.createFragment(gameId, hasPlayerTab || data.box_state == BoxScoreData.BoxState.PREVIEW ? false : true);
                case Type.SCORE:
                    // SCORE and TRACKER tabs get no fragment.
                    return null;
                case Type.BOX_SCORE:
                    return BoxScoreFragmentFactory.createFragment(gameId);
                case Type.PLAYER:
                    return BoxScoreFragmentFactory.createFragment(gameId);
                case Type.TEAM_STATS:
                    return BoxScoreTabFragment.newInstance(gameId);
                case Type.DRIVES:
                    return DriveFragment.newInstance(gameId);
                case Type.TEAMS:
                    return TeamsFragmentFactory.createFragment(gameId, data.box_state);
                case Type.NEWS:
                    // Unlike the left-frame path, NEWS pages go through the media factory with the
                    // whole Tab.
                    return MediaFragmentFactory.createFragment(mTabs.get(i), gameId, data.box_state);
                case Type.PLAYBYPLAY:
                    if (Config.isMLSApp()) {
                        return MLSPlayByPlayFragment.newInstance(gameId);
                    } else if (Config.isTABLET && !Config.isAFLApp()) {
                        return TabletPlayByPlayFragment.newInstance(gameId);
                    } else {
                        return PlayByPlayFragmentFactory.createFragment(data);
                    }
                case Type.TRACKER:
                    return null;
                case Type.INJURIES:
                    return InjuriesFragmentFactory.createFragment(gameId);
                case Type.ICE_TRACKER:
                    // The pager has an ice tracker page, which the left-frame mapping lacks.
                    return IceTrackerFragment.newInstance(gameId);
                case Type.SHOT_TRACKER:
                    return ShotTrackerFragment.newInstance(gameId);
                case Type.WEBSITE:
                    YCUrl ycUrl = new YCUrl(mTabs.get(i).ycUrl);
                    String url = ycUrl.getQueryParameter("url");
                    return WebGameTabsFragment.newInstance(url);
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions beyond mTabs, such as those counted by the fallback of 3 before populate,
            // get an empty title.
            if (mTabs.size() > position) {
                return mTabs.get(position).mTitle;
            } else {
                return "";
            }
        }
    }
}
