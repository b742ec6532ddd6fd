/*
 * Loads a WaistbandData feed and shows its cardTabs as tabs in a ViewPager, with an optional cards
 * list fragment above them. buildIntent packs a YCUrl and its path, title and resource names into
 * extras. onCreate splits one query parameter off the path and wires the tab strip to the pager.
 * The overrides supply the loading URL, geo flag, segmentation header and that extra parameter.
 * onDataAvailable copies the launching URL's query parameters into each tab's action URL and into
 * the header list URL wherever a key is absent, then builds the tabs, styling and header list.
 * Rotation resizes a live stream view for full screen, and player callbacks record analytics.
 */
package com.belravel.nba.mobile.home;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.loading.RxLoadingActivity;
import com.belravel.common.android.ui.UiUtils;
import com.belravel.common.android.util.Pair;
import com.belravel.common.android.util.YCUrl;
import com.belravel.integrations.jalvilix.JalvilixEventListener;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.home.data.FilterBarTab;
import com.belravel.nba.mobile.home.data.WaistbandData;
import com.belravel.nba.mobile.home.fragment.CardListFragment;
import com.belravel.nba.mobile.home.fragment.HomeFragmentPagerAdapter;
import com.belravel.nba.mobile.home.recycler.inlineaudioplayer.BackgroundAudioStateHandler;
import com.belravel.nba.mobile.home.recycler.inlineaudioplayer.InlineAudioPlayer;
import com.belravel.nba.mobile.settings.application.HiddenSettingsActivity;
import com.belravel.nba.mobile.util.TabLayoutHelper;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nfl.titans.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Cards or Tab Filters have a central waistband that should be used as filters to inject parameter from.
 * For example, if a parameter of "team_gan=[ganfbc12]" is injected, then all child fragments will parse out that
 * parameter when they make requests for their data feed urls.  It's a filter on the child content fragments.
 */
public class CardsTabsActivity extends RxLoadingActivity<WaistbandData> implements CardListFragment.InjectedParametersProvider, JalvilixEventListener {
    /**
     * Intent extra keys: buildIntent writes all five, and onCreate plus the analytics getters read
     * them back.
     */
    private static final String KEY_TITLE = "key_title";
    private static final String KEY_PATH = "key_path";
    private static final String KEY_YCURL_SOURCES = "key_ycurl_sources";
    private static final String KEY_MAJOR = "key_major";
    private static final String KEY_MINOR = "key_minor";

    /**
     * Page view handle from startPageView in onEnterFullScreen, kept so onExitFullScreen can end
     * the same view; null until full screen is first entered.
     */
    private String jalvilixFullScreenPageView;

    // parameters from the calling YCUrl
    private Map<String,String> injectedParameters;
    // example of a general YC data feed with cards list active cards Path and query params provided via the YCUrl
    private String relativeLoadingPath;

    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    /**
     * Shared player instance, stopped in both onPause and onDestroy so inline audio does not keep
     * playing once the screen leaves the foreground.
     */
    private BackgroundAudioStateHandler backgroundAudioStateHandler = InlineAudioPlayer.INSTANCE;
    /**
     * Single key/value split off relativeLoadingPath by extractAdditionalParamFromPath; stays null
     * when the path has no "?" or no "=" after it.
     */
    private Pair<String, String> additionalPathQueryParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The path is read and stripped before super.onCreate, so the stripped path and the pair
        // are already set if the loading observables are requested during that call.
        if (getIntent().hasExtra(KEY_PATH)) {
            relativeLoadingPath = getIntent().getStringExtra(KEY_PATH);
            extractAdditionalParamFromPath();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards_tabs);

        if (getIntent().hasExtra(KEY_TITLE)) {
            setTitle(getIntent().getStringExtra(KEY_TITLE));
        }

        mTabLayout = findViewById(R.id.tab_layout);
        mViewPager = findViewById(R.id.view_pager);

        // Tabs are linked to the pager now, but they stay empty until onDataAvailable gives the
        // pager an adapter.
        mTabLayout.setupWithViewPager(mViewPager);

        // injectedParameters stays null when the extra is missing or is not a YCUrl, and
        // getInjectedParameters then hands null to the child fragments.
        if(getIntent().getSerializableExtra(KEY_YCURL_SOURCES) instanceof  YCUrl){
            injectedParameters = ((YCUrl) getIntent().getSerializableExtra(KEY_YCURL_SOURCES)).getQueryParameterToValueMap();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (HiddenSettingsActivity.isInPreviewMode) {
            Toast.makeText(CardsTabsActivity.this, "Preview mode enabled!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDataAvailable(WaistbandData waistbandData){
        // Parameter injection runs before the adapter receives cardTabs, so the tabs passed to the
        // pager have already been through the merge.
        injectSourcesIntoChildTabs(waistbandData);
        injectSourcesIntoHeaderList(waistbandData.getAdditionalCardsListYcurl());
        mViewPager.setAdapter(new HomeFragmentPagerAdapter(getSupportFragmentManager(), waistbandData.cardTabs));
        new TabLayoutHelper(mTabLayout, mViewPager).setAutoAdjustTabModeEnabled(true);
        // Called after setAdapter because it loops over the adapter's count and pairs tab i with
        // cardTabs entry i.
        setWaistbandContentDescription(waistbandData.cardTabs);

        if (waistbandData.hideTabs) {
            mTabLayout.setVisibility(View.GONE);
        }

        // The first tab marked default wins. For tabs [A, B default, C default] the position is 1;
        // with no default, or an empty list, it stays 0.
        int defaultTabPosition = 0;
        for (int i = 0; i < waistbandData.cardTabs.size(); i++) {
            if (waistbandData.cardTabs.get(i).isDefault) {
                defaultTabPosition = i;
                break;
            }
        }
        mViewPager.setCurrentItem(defaultTabPosition);

        applyStyling(waistbandData);
        // setupCardsListAboveWaistband dereferences this URL without a null check, unlike
        // injectSourcesIntoHeaderList, so the feed must provide it.
        setupCardsListAboveWaistband(waistbandData.getAdditionalCardsListYcurl());
    }

    private void injectSourcesIntoChildTabs(WaistbandData waistbandData){
        if(getIntent().getSerializableExtra(KEY_YCURL_SOURCES) instanceof YCUrl){
            YCUrl ycUrl = (YCUrl) getIntent().getSerializableExtra(KEY_YCURL_SOURCES);
            if(ycUrl.getQueryParameterToValueMap() != null) {
                for (FilterBarTab tab : waistbandData.cardTabs) {
                    injectParametersIfMissing(tab, ycUrl.getQueryParameterToValueMap());
                }
            }
        }
    }

    /**
     * Assumes cardTabs has at least as many entries as the adapter reports, since both lists are
     * indexed by the same i.
     */
    private void setWaistbandContentDescription(ArrayList<FilterBarTab> cardTabs) {
        for (int i = 0; i < mViewPager.getAdapter().getCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null) {
                tab.setContentDescription(cardTabs.get(i).accessibilityText);
            }
        }
    }

    private void injectSourcesIntoHeaderList(YCUrl headerListUrl){
        if(getIntent().getSerializableExtra(KEY_YCURL_SOURCES) instanceof  YCUrl){
            YCUrl ycUrl = (YCUrl) getIntent().getSerializableExtra(KEY_YCURL_SOURCES);
            if(ycUrl.getQueryParameterToValueMap() != null) {
                injectParametersIfMissing(headerListUrl, ycUrl.getQueryParameterToValueMap());
            }
        }
    }

    /**
     * Only keys absent from the tab's action query map are added, so values the tab already has
     * win. With a launch map {team=x, week=3} and a tab {week=5}, the tab gains team=x and keeps
     * week=5. A null action, source map or query map leaves the tab untouched.
     */
    private void injectParametersIfMissing(FilterBarTab filterBarTab, Map<String, String> parameterToValueMap) {
        YCUrl urlToInjectParametersInto = filterBarTab.getAction();
        if (urlToInjectParametersInto == null || parameterToValueMap == null) {
            return;
        }
        Map<String, String> queryMap = urlToInjectParametersInto.getQueryParameterToValueMap();
        if (queryMap == null) {
            return;
        }

        for (Entry<String,String> parameterEntry : parameterToValueMap.entrySet()) {
            if (!queryMap.containsKey(parameterEntry.getKey())) {
                queryMap.put(parameterEntry.getKey(), parameterEntry.getValue());
            }
        }
    }

    /**
     * Same missing-key merge as the tab overload, but it takes the URL directly; used for the
     * header list URL.
     */
    private void injectParametersIfMissing(YCUrl url, Map<String, String> parameterToValueMap) {
        if (url == null || parameterToValueMap == null) {
            return;
        }
        Map<String, String> queryMap = url.getQueryParameterToValueMap();
        if (queryMap == null) {
            return;
        }

        for (Entry<String,String> parameterEntry : parameterToValueMap.entrySet()) {
            if (!queryMap.containsKey(parameterEntry.getKey())) {
                queryMap.put(parameterEntry.getKey(), parameterEntry.getValue());
            }
        }
    }

    private void applyStyling(WaistbandData waistbandData) {
        applyTitlebarStyling(waistbandData);
        applyTabStyling(waistbandData);
    }

    /**
     * Colors and dynamic title bar data go to the base class first, then the feed's showTitlebar
     * flag decides visibility.
     */
    private void applyTitlebarStyling(WaistbandData waistbandData) {
        super.applyTitlebarStyling(waistbandData.getTitlebarBackgroundColor(this), waistbandData.getTitlebarTextColor(this), waistbandData.getDynamicTitleBarData());
        if (waistbandData.showTitlebar()) {
            showTitlebar();
        } else {
            hideTitlebar();
        }
    }

    private void applyTabStyling(WaistbandData waistbandData) {
        mTabLayout.setBackgroundColor(waistbandData.getTabBGColor(this));
        mTabLayout.setSelectedTabIndicatorColor(waistbandData.getTabIndicatorColor(this));
        mTabLayout.setTabTextColors(waistbandData.getUnselectedTabTextColor(this), waistbandData.getSelectedTabTextColor(this));
    }

    private void setupCardsListAboveWaistband(YCUrl headerList) {
        // Path is matched ignoring case, while majorResource and minorResource need an exact
        // match.
        String path = headerList.getQueryParameterIgnoreCase("Path");
        String majorResource = headerList.getQueryParameter("majorResource");
        String minorResource = headerList.getQueryParameter("minorResource");
        ViewGroup container = (ViewGroup) findViewById(R.id.above_waistband_container);

        // An empty or missing Path hides the container and adds no fragment, so a feed without a
        // header list shows only the tabs.
        if (!TextUtils.isEmpty(path)) {
            container.setVisibility(View.VISIBLE);
            setFragment(CardListFragment.newInstance(path, headerList, majorResource, minorResource), container);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    private void setFragment(Fragment fragment, ViewGroup container) {
        // No fragment transaction is started once the activity is finishing.
        if (!this.isFinishing()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(container.getId(), fragment)
                    .commit();
        }
    }

    @Override
    protected Observable<String> getLoadingUrlObservable() {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                // With relativeLoadingPath "/hub" and preview mode on, the result is the cards
                // base URL followed by "/hub/preview". Without a path it is the empty string.
                if (!TextUtils.isEmpty(relativeLoadingPath)) {
                    return Config.getCardsBaseUrl() + relativeLoadingPath + (HiddenSettingsActivity.isInPreviewMode ? "/preview" : "");
                } else {
                    return "";
                }
            }
        });
    }

    @Override
    protected Observable<Boolean> getShouldAddGeoParametersObservable() {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Geo parameters are requested for every load of this screen.
                return true;
            }
        });
    }

    @Override
    protected Observable<Map<String, String>> getAdditionalHeadersObservable() {
        // Each emitted segmentation token becomes a one-entry header map; the subscription runs on
        // the io scheduler.
        return BelravelAccountManager.getSegmentationTokenStringObservable().map(new Func1<String, Map<String, String>>() {
            @Override
            public Map<String, String> call(String authToken) {
                Map<String, String> headers = new HashMap<>(1);
                headers.put("X-BelraVel-Segmentation-Token", authToken);
                return headers;
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    protected Observable<Map<String, String>> getAdditionalParametersMapObservable() {
        // The pair split off the path in onCreate is sent as a separate parameter map; without one
        // the base class's map is used.
        if (additionalPathQueryParam != null) {
            return Observable.fromCallable(() -> {
                Map<String,String> map = new HashMap<>();
                map.put(additionalPathQueryParam.getKey(), additionalPathQueryParam.getValue());
                return map;
            });
        } else {
            return super.getAdditionalParametersMapObservable();
        }
    }

    /**
     * Only the text after the first "?" is read, split at its first "=". For
     * "cards/hub?team=abc&x=1" the key is "team", the value "abc&x=1" and the path becomes
     * "cards/hub". A "?" with no "=" still truncates the path but sets no pair.
     */
    private void extractAdditionalParamFromPath() {
        if (relativeLoadingPath.contains("?")) {
            String keyValue = relativeLoadingPath.substring(relativeLoadingPath.indexOf("?") + 1);
            if (keyValue.contains("=")) {
                additionalPathQueryParam = new Pair<>(
                        keyValue.substring(0, keyValue.indexOf("=")),
                        keyValue.substring(keyValue.indexOf("=") + 1));
            }

            relativeLoadingPath = relativeLoadingPath.substring(0, relativeLoadingPath.indexOf("?"));
        }
    }

    @Override
    protected Class<WaistbandData> getClazz() {
        return WaistbandData.class;
    }

    @Override
    public String getAnalyticsMajorString() {
        // Falls back to "CARD_TABS" when the launching URL carried no majorResource.
        return !TextUtils.isEmpty(getIntent().getStringExtra(KEY_MAJOR)) ? getIntent().getStringExtra(KEY_MAJOR) : "CARD_TABS";
    }

    @Override
    public String getAnalyticsMinorString() {
        // Without a minorResource the fallback is the raw path extra, which still holds any "?"
        // part that onCreate stripped from relativeLoadingPath.
        return !TextUtils.isEmpty(getIntent().getStringExtra(KEY_MINOR)) ?
                getIntent().getStringExtra(KEY_MINOR) :
                getIntent().getStringExtra(KEY_PATH);
    }

    /**
     * The whole YCUrl travels as a serializable extra so its query map can later be merged into
     * tabs. Path is looked up ignoring case, the other keys exactly.
     */
    public static Intent buildIntent(Context context, YCUrl ycUrl) {
        Intent intent = new Intent(context, CardsTabsActivity.class);
        intent.putExtra(KEY_YCURL_SOURCES, ycUrl);
        intent.putExtra(KEY_PATH, ycUrl.getQueryParameterIgnoreCase("path"));
        intent.putExtra(KEY_TITLE, ycUrl.getQueryParameter("title"));
        intent.putExtra(KEY_MAJOR, ycUrl.getQueryParameter("majorResource"));
        intent.putExtra(KEY_MINOR, ycUrl.getQueryParameter("minorResource"));
        return intent;
    }

    @Override
    public Map<String, String> getInjectedParameters() {
        return injectedParameters;
    }

    @Override
    protected void onPause() {
        super.onPause();
        backgroundAudioStateHandler.stopAudioPlayBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        backgroundAudioStateHandler.stopAudioPlayBack();
    }

    /**
     * The NFL app configuration lifts the portrait lock; other configurations keep the base
     * class's choice.
     */
    @Override
    public boolean getLockToPortrait() {
        if (Config.isNFLApp()) {
            return false;
        } else {
            return super.getLockToPortrait();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rotation handling applies only when the fragment above the waistband contains the live
        // stream root view; otherwise the base handling is all that runs.
        if (findViewById(R.id.above_waistband_container).findViewById(R.id.nfl_live_stream_root) == null) {
            return;
        }

        // In landscape, the title and tab bars are hidden and the stream view is stretched to the
        // full screen size. The window goes full screen, and the menu's insets listener returns
        // insets unchanged instead of applying them.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            titlebar.setVisibility(View.GONE);
            tabBar.setVisibility(View.GONE);
            tabBarLayout.setVisibility(View.GONE);

            UiUtils.HeightWidth heightWidth = UiUtils.getEntireScreenDimensions(this);
            final ViewGroup.LayoutParams layoutParams = (findViewById(R.id.above_waistband_container)).findViewById(R.id.nfl_live_stream_root).getLayoutParams();
            layoutParams.width = (int) heightWidth.getWidthPixels();
            layoutParams.height = (int) heightWidth.getHeightPixels();

            (findViewById(R.id.above_waistband_container)).findViewById(R.id.nfl_live_stream_root).setLayoutParams(layoutParams);

            runOnUiThread(() -> {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().hide();
                }
            });

            if (resideMenu != null) {
                resideMenu.setOnApplyWindowInsetsListener((v, insets) -> insets);
            } else if (sideMenu != null) {
                sideMenu.setOnApplyWindowInsetsListener((v, insets) -> insets);
            }

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            titlebar.setVisibility(View.VISIBLE);
            tabBar.setVisibility(View.VISIBLE);
            tabBarLayout.setVisibility(View.VISIBLE);

            UiUtils.HeightWidth heightWidth = UiUtils.getEntireScreenDimensions(this);
            final ViewGroup.LayoutParams layoutParams = (findViewById(R.id.above_waistband_container)).findViewById(R.id.nfl_live_stream_root).getLayoutParams();
            layoutParams.width = (int) heightWidth.getWidthPixels();
            // In portrait the stream view keeps full width but a 250dp height, converted with the
            // display density. At density 3.0 that is 750 pixels.
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());

            (findViewById(R.id.above_waistband_container)).findViewById(R.id.nfl_live_stream_root).setLayoutParams(layoutParams);
            runOnUiThread(() -> {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().show();
                }
            });

            // Portrait restores the menu's own inset handling, undoing the pass-through listener
            // set for landscape.
            if (resideMenu != null) {
                resideMenu.setOnApplyWindowInsetsListener((v, insets) -> resideMenu.onApplyWindowInsets(insets));
            } else if (sideMenu != null) {
                sideMenu.setOnApplyWindowInsetsListener((v, insets) -> sideMenu.onApplyWindowInsets(insets));
            }
        }
    }

    @Override
    public void onEnterFullScreen() {
        // Forcing landscape here is what moves the player to full screen; the page view is tracked
        // under the full-screen major string with this screen's minor, gan and team values.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        jalvilixFullScreenPageView = AnalyticsManager.startPageView(
                getResources().getString(R.string.analytics_res_major_jalvilix_player_full_screen),
                getAnalyticsMinorString(),
                getAnalyticsGanString(),
                getAnalyticsTeamId());
    }

    @Override
    public void onExitFullScreen() {
        // Orientation returns to portrait, and the page view is ended only if one was started.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (jalvilixFullScreenPageView != null) {
            AnalyticsManager.endPageView(jalvilixFullScreenPageView);
        }
    }

    @Override
    public void onPlaybackStarted() {
        // Each playback start registers a player action tagged with this screen's own major and
        // minor analytics strings.
        AnalyticsManager.registerAction(
                getResources().getString(R.string.analytics_event_major_jalvilix_player),
                getResources().getString(R.string.analytics_event_minor_jalvilix_player),
                getAnalyticsMajorString(),
                getAnalyticsMinorString());
    }
}
