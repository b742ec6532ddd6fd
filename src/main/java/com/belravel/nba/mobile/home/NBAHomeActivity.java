/*
 * Acts as the app's root home screen. It hosts the home fragment, keeps the title bar in step with
 * the headline area, and runs the startup checks, deep-link handling, permission flow and the
 * location-based DMA status check. Launch goes from onCreate through splash and onboarding to
 * onSplashGone, which settles the location state and then decides on an auto-redirect using
 * homeData, which arrives through setHomeData. The DMA result is stored in shared preferences and
 * mirrored into ConnectionFactory.DEFAULT_PARAMETERS so later requests carry it. Scorebar, geo
 * drawer and refresh-icon updates all run on the UI thread from callbacks registered here.
 */
package com.belravel.nba.mobile.home;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlarmManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.belravel.common.android.activity.NavigationManager;
import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.analytics.AdobeManager;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.bus.events.PermissionAskedEvent;
import com.belravel.common.android.fragment.DataLoader;
import com.belravel.common.android.integrations.ProximityIntegrationManager;
import com.belravel.common.android.location.GeoFencedVenueActivity;
import com.belravel.common.android.location.LocationCache;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.network.OkConnectionFactory;
import com.belravel.common.android.onboarding.OnboardingPage;
import com.belravel.common.android.onboarding.interfaces.ProvideOnboardingConfig;
import com.belravel.common.android.onboarding.modern.ModernOnboardingManager;
import com.belravel.common.android.radio.RadioData;
import com.belravel.common.android.ui.IconButton;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.ThemeManager;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.integrations.jalvilix.model.AuthTokenData;
import com.belravel.nba.mobile.accounts.events.ForceRefreshCardsListEvent;
import com.belravel.nba.mobile.application.IntegrationInitializer;
import com.belravel.nba.mobile.application.YinzLifecycleCallbacks;
import com.belravel.nba.mobile.application.smartlinking.SmartLinkingDialogFragment;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.gamestats.GameStatsCache;
import com.belravel.nba.mobile.gamestats.GameStatsCardData;
import com.belravel.nba.mobile.gamestats.GameStatsTabActivity;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.geofence.GeofenceManager;
import com.belravel.nba.mobile.geofence.model.GeofenceStateChangeEvent;
import com.belravel.nba.mobile.home.data.DMANode;
import com.belravel.nba.mobile.home.data.HeadlineItem;
import com.belravel.nba.mobile.home.data.HeadlineItemType;
import com.belravel.nba.mobile.home.data.HomeData;
import com.belravel.nba.mobile.home.data.VersionData;
import com.belravel.nba.mobile.home.dma.DMAManager;
import com.belravel.nba.mobile.home.data.DMAResponse;
import com.belravel.nba.mobile.home.dma.data.Item;
import com.belravel.nba.mobile.home.dma.data.Requirements;
import com.belravel.nba.mobile.home.fragment.NBAHomeFragment;
import com.belravel.nba.mobile.home.recycler.inlineaudioplayer.BackgroundAudioStateHandler;
import com.belravel.nba.mobile.home.recycler.inlineaudioplayer.InlineAudioPlayer;
import com.belravel.nba.mobile.mode.DropDownModeSwitcherFragment;
import com.belravel.nba.mobile.rewards.LoyaltyManager;
import com.belravel.nba.mobile.settings.application.ApplicationSettingsActivity;
import com.belravel.nba.mobile.settings.notifications.NotificationSettingsActivity;
import com.belravel.nba.mobile.ui.CountdownClock;
import com.belravel.nba.mobile.util.LogoFactory;
import com.belravel.nba.mobile.util.PermissionUtil;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.video.ima.ImaPrerollConfigListener;
import com.belravel.nfl.titans.R;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Each implemented listener feeds one feature. App-bar offsets swap the scorebar in and out.
 * Headline and game-stats callbacks track and redraw the focused game. The animation callback
 * keeps the refresh icon spinning while loading. Location fixes release the pending DMA check.
 */
public class NBAHomeActivity extends GeoFencedVenueActivity implements AppBarLayout.OnOffsetChangedListener, NBAHomeFragment.HeadlineGameChangedListener, GameStatsCache.GameStatsListener, Animation.AnimationListener, View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback, LocationListener
{
    /**
     * Absolute path of the system property tool that read() launches as a child process.
     */
    private static String GETPROP_EXECUTABLE_PATH = "/system/bin/getprop";

    private static final String TAG = NBAHomeActivity.class.getSimpleName();
	public static final String IS_SHOWING_SPLASH = "IS_SHOWING_SPLASH";
	/**
	 * Every preference file and key name is built from the class's simple name, so renaming the
	 * class changes the stored keys and loses values already saved on devices.
	 */
	private static final String PREFERENCES_RATE_APP_FILE_NAME = NBAHomeActivity.class.getSimpleName() + " Rate App File";
	private static final String PREFERENCES_OPENS_SINCE_LAST_RATE_PROMPT_KEY = NBAHomeActivity.class.getSimpleName() + " Opens Since Last Rate Prompt Key";
	private static final String PREFERENCES_ALREADY_RATED_APP_KEY = NBAHomeActivity.class.getSimpleName() + " Already Rated App Key";
	public static final String PREFERENCES_DMA_ENABLED = NBAHomeActivity.class.getSimpleName() + " DMA Enabled";
	public static final String PREFERENCES_DMA_FILE_NAME = NBAHomeActivity.class.getSimpleName() + " DMA File";
	public static final String PREFERENCES_DMA_AUTOREDIRECT_COUNTER = NBAHomeActivity.class.getSimpleName() + " DMA AutoRedirect Counter";
	public static final String PREFERENCES_DMA_AUTOREDIRECT_TIMESTAMP = NBAHomeActivity.class.getSimpleName() + " DMA AutoRedirect TimeStamp";
	/**
	 * Compared in onActivityResult to detect a finished tweet and report the analytics and loyalty
	 * events.
	 */
	public static final int TWEET_COMPOSER_REQUEST_CODE = 11;

	/**
	 * Zero means unset. populateTitlebar adds the message-center button only when
	 * RESOURCE_ID_MESSAGE_CENTER_ICON is non-zero and has_titlebar_message_center is true.
	 */
	public static int RESOURCE_ID_MESSAGE_CENTER_ICON = 0;
	public static int RESOURCE_MESSAGE_CENTER_VIEW_ID = 0;
	public static int RESOURCE_MESSAGE_CENTER_YCURL = 0;
	public static int RESOURCE_ID_MESSAGE_CENTER_ICON_LIGHT = 0;
	public static int RESOURCE_ID_MESSAGE_CENTER_ICON_DARK = 0;
	public static boolean has_titlebar_message_center = false;
	/**
	 * Request codes matched in onRequestPermissionsResult. Codes without a case there, such as
	 * REQUEST_BACKGROUND_LOCATION, reach only the integration callback at the end of that method.
	 */
	public static final int REQUEST_FINE_LOCATION = 2;
	public static final int REQUEST_RECORD_AUDIO = 3;
	public static final int REQUEST_CODE_BT_ENABLE = 10;
	public static final int REQUEST_BACKGROUND_LOCATION = 4;


	/**
	 * Game id set from outside; handleLaunchFromPushNotification reads it once on resume and nulls
	 * it before opening game stats, so each value opens the screen at most once.
	 */
	public static String LAUNCH_BOX_ID = null;

	/**
	 * Built by performLocationCheck but not shown there; onSplashGone creates and shows the dialog
	 * when this is non-null.
	 */
	private AlertDialog.Builder alertDialogBuilder;

	/**
	 * Inflated with no parent so onOffsetChanged can add it to the title bar when the headline
	 * collapses and remove it when it expands.
	 */
	private View scorebarView;




	/**
	 * Milliseconds before the DMA runnable runs. callDMAScheduler resets it to 60 and each failed
	 * attempt doubles it.
	 */
	int delay;
	Context mContext;


	private DataLoader radioLoader = null;
	private DataLoader.LoadFunctionWrapper radioWrapper = null;

	private TextView toolbarHomeInfo;
	private TextView toolbarAwayInfo;
	private TextView toolbarCenterTop;
	private TextView toolbarCenterBottom;


	private ImageView toolbarHomeLogo;
	private ImageView toolbarAwayLogo;
	private ImageView toolbarHomePossession;
	private ImageView toolbarAwayPossession;
	private CompoundButton geoDrawerTitlebarButton;
	private View gamedayLockScreen;
	private TextView gamedayLockText;
	private CountdownClock gamedayCountdownClock;
	private ViewGroup headlineDrawerLayout;
	private Subscription geoDrawerUpdateSubscription;
	/**
	 * Supplied through setHomeData. performAutoRedirectLogic returns early while it is null, and
	 * the scorebar and DMA code read headline items and dmaNode from it.
	 */
	private HomeData homeData;
	private DataLoader versionLoader = null;
	private DataLoader.LoadFunctionWrapper versionWrapper = null;

	private VersionData versionData;

	private LocationManager locationManager;
	/**
	 * Last GPS fix saved by onLocationChanged. All three stay 0 until a fix arrives, and those
	 * values are what the DMA runnable hands to ConnectionFactory.
	 */
	private float accuracy;
	private double longitude;
	private double latitude;
	private OnRequestPermissionResult mOnRequestPermissionResult;

	private OnSplashGoneInterface onSplashGoneInterface;

	/**
	 * Id of the headline game in focus, set by onHeadlineGameFocusedChanged. The scorebar is drawn
	 * only for the matching box-score item.
	 */
	private String currentGameId;

	/**
	 * True while the app bar is fully collapsed and the scorebar is in the title bar.
	 * onGameStatsLoaded redraws only in that state.
	 */
	public boolean showingHeadlineContent;
	/**
	 * Collapsed offset target: onOffsetChanged treats verticalOffset equal to minus this value as
	 * fully collapsed.
	 */
	private int headlineHeight;
	public void setHeadlineHeight(int headlineHeight){
		this.headlineHeight = headlineHeight;
	}

	private NBAHomeFragment fragment;

	private IconButton refreshButton;

	/**
	 * While true, onAnimationEnd restarts the refresh spin, so clearing it lets the current spin
	 * finish and restores the static icon.
	 */
	private boolean loading = false;
	private Animation autorefreshAnimation;
	/**
	 * True from callDMAScheduler until a non-null DMA response is handled; errors and null
	 * responses leave it true.
	 */
	boolean dmaSchedulerActive = false;
	private boolean hasSonic;
	private ImaPrerollConfigListener mPrerollConfigListener;
	public TwitterAuthClient authClient;
	private boolean coldOpen;
	/**
	 * Target built by setAutoRedirect from the DMA node; autoRedirect resolves it only while
	 * doAutoRedirect is true.
	 */
	private YCUrl redirectYcUrl;
	private YinzMenuActivity.InlineAdListener listener;
	private ProvideOnboardingConfig provideOnboardingConfig;
	/**
	 * Set by showSplash, cleared at the end of onSplashGone and saved across recreation.
	 * onOffsetChanged will not start headline video while it is true.
	 */
	private boolean isShowingSplash;
	private IconButton messageCenterButton;
	private ImageView titlebarImageView;
	private boolean doAutoRedirect;
	/**
	 * Set by refreshFragmentsAfterDMAStatus just before refreshing the fragment. It is read
	 * through isDMAManualRefresh and cleared by resetDMAManualRefresh, and callDMAScheduler also
	 * clears it.
	 */
	private boolean isDMAManualRefresh = false;
	private ImageView arrow;

	/**
	 * Audio player singleton stopped on pause, destroy and every startActivity overload so inline
	 * audio does not keep playing behind another screen.
	 */
	private BackgroundAudioStateHandler backgroundAudioStateHandler = InlineAudioPlayer.INSTANCE;
	Handler handler;
	private RadioData radioData;
	/**
	 * Set only when fine location is granted during this launch, which lets
	 * performAutoRedirectLogic redirect immediately instead of waiting for onSplashGone.
	 */
	private boolean enabledLocationOnCurrentLaunch = false;
	/**
	 * Created by callDMAScheduler and reposted by onLocationChanged and by the retry paths, which
	 * all rely on handler and this runnable being set first.
	 */
	Runnable dmaRunnable;
	private AdsData.InlineAds inlineAds;





	@Override
	public boolean getLockToPortrait()
	{
		// Portrait lock applies to every variant except the one Config.isNBADLeagueApp()
		// identifies.
		return (!Config.isNBADLeagueApp());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// mainHandler, the market check, the integrations, the preroll listener and the onboarding
		// provider are all set before super.onCreate, so they are already in place while the base
		// class creates itself.
		mainHandler = new Handler();

		super.initiateMarketCheck(this, false, YinzMenuActivity.MARKET_CACHE_EXPIRATION_MILLIS);
		mContext = this;
		if(getApplicationContext() instanceof OnSplashGoneInterface) {
			onSplashGoneInterface = (OnSplashGoneInterface) getApplicationContext();
		}
		IntegrationInitializer integrationInit = new IntegrationInitializer();
		integrationInit.init(this);
		// The initializer is kept as the permission-result receiver only if it implements
		// OnRequestPermissionResult; otherwise onRequestPermissionsResult forwards nothing.
		if (integrationInit instanceof OnRequestPermissionResult) {
			mOnRequestPermissionResult = (OnRequestPermissionResult) integrationInit;
		}
		mPrerollConfigListener = new ImaPrerollConfigListener();
		prerollConfigListener = mPrerollConfigListener;

		//checking if sonic is enabled
		hasSonic = ConfigLoader.retrieveConfig("sonic_config").getBooleanChildWithName("Enabled");

		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		sendBroadcast(intent);


		this.initRadioLoader();
		//check for onboarding
		if(getApplication() instanceof ProvideOnboardingConfig){
			provideOnboardingConfig = (ProvideOnboardingConfig) getApplication();
		}

		super.onCreate(savedInstanceState);


		/* if this is launched from the launcher while it is not the task root, finish this activity */
		if ((!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)))
		{
			finish();
			return;
		}

		NavigationManager.setRootActivity(this);
		YinzMenuActivity.currentId = "0";


		Intent launchIntent = getIntent();
		/* If there is a YC link, we'll launch it */
		if(launchIntent != null && launchIntent.getAction() != null && launchIntent.getData() != null)
		{
			Uri uri = launchIntent.getData();
			YCUrl ycUrl = new YCUrl(uri.toString());
			if(ycUrl.isYCLink())
			{
				YCUrlResolver.get().resolveUrl(ycUrl, this);
			}

		} else if(savedInstanceState == null || savedInstanceState.getBoolean(IS_SHOWING_SPLASH, false)) { // in case we are recreated due to configuration change
			showSplash();
		}

        // Version and root checks start here. Either one can end the activity: the forced-update
        // popup, or a ro.secure value other than "1".
        if (Config.isVersionCheckEnabled())
            appVersionCheck();

		if (Config.isRootDetectionEnabled())
            rootDetection();

		showingHeadlineContent = false;

		// notify the lifecycle callbacks
		if(getApplicationContext() instanceof YinzLifecycleCallbacks) {
			((YinzLifecycleCallbacks) getApplicationContext()).onCreate(this, savedInstanceState);
		}

		if(Config.SHOW_APP_RATE_DIALOG) {
			showAppRate();
		}

		// Needed later by callDMAScheduler and performAutoRedirectLogic; callDMAScheduler skips
		// all location work if this is null.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Uri data = getIntent().getData();
		if (data != null) {
			// Smart links carry their target in the "url" query parameter. When it is present it
			// is resolved directly, otherwise a dialog takes the whole link. This runs in addition
			// to the YC-link check above on the same data.
			if ("smartlink.example".equals(data.getHost())) {
				String deep_link_url = data.getQueryParameter("url");
				if (deep_link_url != null) {
					YCUrlResolver.get().resolveUrl(data.getQueryParameter("url"), this);
				} else {
					// display the smart linking popup
					SmartLinkingDialogFragment.newInstance(data.toString()).show(getSupportFragmentManager(), null);
				}

			}
		}
	}


	@Override
	public void onLocationChanged(Location location) {
		// Only the first fix counts: it stores the coordinates, releases the DMA runnable after
		// the current delay and removes updates, so later movement does not trigger another DMA
		// check.
		Log.d("LOCATION_CHECK", "onLocationChanged() called with: location = [" + location.getLatitude() + "],[" + location.getLongitude() + "]");

		longitude = location.getLongitude();
		latitude = location.getLatitude();
		accuracy = location.getAccuracy();
		handler.postDelayed(dmaRunnable, delay);

		//if we have a valid lat/lng, remove location updates
		locationManager.removeUpdates(this);

	}


	public boolean isDmaSchedulerActive() {
		return dmaSchedulerActive;
	}

	public boolean isDMAManualRefresh() {
		return isDMAManualRefresh;
	}

	public void resetDMAManualRefresh() {
		this.isDMAManualRefresh = false;
	}

	/**
	 * Starts one DMA status check. With fine location granted it waits for the first GPS fix (at
	 * most every 15000 ms or 10 m), and onLocationChanged then posts the runnable. Without
	 * permission it posts the runnable after 60 ms using whatever coordinates are stored, which
	 * are 0 if no fix ever arrived. Each call replaces handler and runnable and resets the delay.
	 */
	public void callDMAScheduler(final HomeData homeData) {

		handler = new Handler();
		delay = 60;

		dmaSchedulerActive = true;
		isDMAManualRefresh = false;

		//Scheduled task that checks the DMA status; on errors it is retried with a growing delay.

		dmaRunnable = new Runnable() {
			@Override
			public void run() {
				// The stream URL and shield id are read when the runnable is created, so retries
				// reuse them even if homeData changes later.
				final String streamUrl = homeData.dmaNode.url;
				final String currentGameShieldId = homeData.dmaNode.currentGameShieldId;
				String authTokenUrl = getResources().getString(R.string.signon_server_url) + getResources().getString(R.string.LOADING_PATH_DMA_AUTH_TOKEN) + "?application=" + Config.APP_ID;
				// Coordinates go to ConnectionFactory before the token request so its geo
				// parameters reflect the latest fix.
				ConnectionFactory.setLocationParameters(latitude, longitude, accuracy);

				// The token request and then the DMA request run on the io scheduler, and the
				// result is delivered on the main thread where preferences, the UI refresh and
				// reposting on handler happen.
				NBAHomeActivity.this.getAuthTokenObservable(authTokenUrl)
						.flatMap(new Func1<AuthTokenData, Observable<DMAResponse>>() {
							@Override
							public Observable<DMAResponse> call(AuthTokenData authTokenData) {
								Observable<DMAResponse> dmaResponseObservable = NBAHomeActivity.getDMAObservable(streamUrl, authTokenData);
								return dmaResponseObservable;
							}
						})
						.subscribeOn(Schedulers.io()) // serve request on io thread (network is supposed to run in background)
						.observeOn(AndroidSchedulers.mainThread()) // Listening on main thread
						.subscribe(new Subscriber<DMAResponse>() {
							@Override
							public void onError(Throwable e) {
								// A failure in either request lands here. "err" is written, read
								// back and copied into the shared default parameters, so later
								// requests report the error state.
								DLog.v("DMA:RxNetworkCall", "ERROR");
								//Something went wrong, setting the dma status value in preference.
								SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFERENCES_DMA_FILE_NAME, 0).edit();
								editor.putString(PREFERENCES_DMA_ENABLED, "err");
								editor.apply();
								SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCES_DMA_FILE_NAME, 0);
								String newVal = prefs.getString(PREFERENCES_DMA_ENABLED, "no");

								ConnectionFactory.DEFAULT_PARAMETERS.put("nfldma", newVal);
								DLog.v("DMA", "Save nfldma = err (network error) in prefs and update default parameters");

								//Retry with a doubled delay while the delay stays below an hour.
								delay = delay * 2;
								if (delay < AlarmManager.INTERVAL_HOUR)
									handler.postDelayed(dmaRunnable, delay);
							}

							@Override
							public void onCompleted() {

							}

							@Override
							public void onNext(DMAResponse dmaResponse) {
								// getDMAObservable returns null for an unsuccessful reply or a
								// missing body. That null arrives here and falls into the else
								// branch.
								if (dmaResponse != null) {
									//valid DMA response (2xx)
									SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFERENCES_DMA_FILE_NAME, 0).edit();
									dmaSchedulerActive = false;
									boolean dmaEnabled = false;
									List<Item> items = dmaResponse.getItems();
									Log.d("DMA", "onNext() called with: dmaResponse = [" + items.size() + "]");
									// An item counts only if its game id equals the current shield
									// id and both its DMA and country codes pass. Within it, the
									// first non-null requirement that passes checkAuthorization
									// sets dmaEnabled and refreshes the fragments. The two breaks
									// then leave both loops, so the refresh happens at most once
									// per response.
									for (Item item : items) {
										Log.d("DMA", "onNext() called with: gmae id = [" + item.getGameId() + "], dma code:[" + DMAManager.getDMACode() + "]");
										if (item.getGameId().equals(homeData.dmaNode.currentGameShieldId) &&
												DMAManager.checkDMACode(item.dmaCodes) &&
												DMAManager.checkCountryCode(item.countryCodes)) {
											item.getAuthorizations().getRequirements();
											for (Requirements requirement : item.getAuthorizations().getRequirements()) {
												if (null != requirement && DMAManager.checkAuthorization(requirement)) {
													dmaEnabled = true;
													//refresh schedule, videos, headlineas fragment UI
													refreshFragmentsAfterDMAStatus();
												}
												if (dmaEnabled) {
													break;
												}
											}
										}
										if (dmaEnabled)
											break;
									}

									// The stored value is "yes" or "no" after a valid response and
									// "err" after a failure. That value is also copied into the
									// default connection parameters.
									editor.putString(PREFERENCES_DMA_ENABLED, dmaEnabled ? "yes" : "no");
									editor.apply();
									SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCES_DMA_FILE_NAME, 0);
									String newVal = prefs.getString(PREFERENCES_DMA_ENABLED, "no");
									ConnectionFactory.DEFAULT_PARAMETERS.put("nfldma", newVal);
									DLog.v("DMA:RxNetworkCall", "SUCCESS");
									DLog.v("DMA", "Saving nfldma = " + newVal + " in prefs and update default parameters");

								} else {
									//Something went wrong, dma response is not valid
									SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFERENCES_DMA_FILE_NAME, 0).edit();
									editor.putString(PREFERENCES_DMA_ENABLED, "err");
									editor.apply();
									SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCES_DMA_FILE_NAME, 0);
									String newVal = prefs.getString(PREFERENCES_DMA_ENABLED, "no");

									ConnectionFactory.DEFAULT_PARAMETERS.put("nfldma", newVal);
									DLog.v("DMA", "Save nfldma = err (null response) in prefs and update default parameters");

									//Retry with a doubled delay while the delay stays below an hour.
									delay = delay * 2;
									if (delay < AlarmManager.INTERVAL_HOUR)
										handler.postDelayed(dmaRunnable, delay);
								}
							}
						});

			}
		};

		if (locationManager != null) {
			locationManager.removeUpdates(this);
			if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15000, 10, this);
			} else {
				handler.postDelayed(dmaRunnable, delay);
			}
		}

	}

	final void refreshFragmentsAfterDMAStatus() {
		// Does nothing while no home fragment exists. Otherwise it flags the refresh as
		// DMA-triggered, refreshes the fragment and tells card lists to reload through the bus.
		if (fragment != null) {
			isDMAManualRefresh = true;
			fragment.manuallyRefresh();
			RxBus.getInstance().post(new ForceRefreshCardsListEvent());
		}
	}

	Observable<AuthTokenData> getAuthTokenObservable(final String authTokenUrl) {
		// Nothing runs until subscription. The call is blocking, so it must be subscribed off the
		// main thread, as callDMAScheduler does.
		return Observable.fromCallable(new Callable<AuthTokenData>() {
					@Override
					public AuthTokenData call() throws IOException {
						OkHttpClient okHttpClient = OkConnectionFactory.getCachedClient();
						// map refers to the shared DEFAULT_PARAMETERS object, so putAll adds the
						// geo parameters to the defaults used by every later request as well.
						Map<String, String> map = ConnectionFactory.DEFAULT_PARAMETERS;
						map.putAll(ConnectionFactory.getGeoParameters());
						String url = ConnectionFactory.addQueryParameters(authTokenUrl, map);
						Request okHttpRequest = new Request.Builder().url(url).headers(Headers.of(ConnectionFactory.DEFAULT_HEADERS)).build();
						Log.v("DMA:RxNetworkCall", okHttpRequest.toString());

						Response okHttpResponse = okHttpClient.newCall(okHttpRequest).execute();
						// A successful reply is parsed as an XML node tree, stored in DMAManager
						// and then returned from there. Any other status returns null.
						if (okHttpResponse.isSuccessful()) {
							AuthTokenData authTokenData = null;
							authTokenData = new AuthTokenData(NodeFactory.nodeFromString(okHttpResponse.body().string()));
							DMAManager.setAuthToken(authTokenData);
							return DMAManager.getAuthToken();
						}
						return null;
					}
				}
		);
	}


	/**
	 * Called after onboarding returns, after splash and after location is granted. Without fine
	 * location it can only prepare the permission dialog. With it, it starts GPS updates and
	 * decides doAutoRedirect from the per-interval counter stored in preferences.
	 */
	private void performAutoRedirectLogic() {

		DLog.v("AutoRedirect", "Inside AutoRedirect logic");
		if (homeData == null)
			return;

		// The dialog is only prepared when DMA is enabled, onboarding is not pending and the
		// location popup has not been shown yet.
		if (homeData.dmaNode.isEnabled && getAppCustomizations().onboardingNeedsShown() == false && Config.locationPopUpShown == false) {
			performLocationCheck();
		}

		if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

			DLog.v("AutoRedirect", "Cleared Location permission check");
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15000, 10, this);

			DMANode.AutoRedirect autoRedirectSettings = homeData.dmaNode.autoRedirect;
			boolean autoRedirectEnabled = autoRedirectSettings.enabled;

			if (autoRedirectEnabled) {
				DLog.v("AutoRedirect", "Enabled in Home/Index");

				SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCES_DMA_FILE_NAME, 0);

				// Example with timesPerInterval 2 and intervalMillis 86,400,000. With no stored
				// timestamp, a new window starts and the redirect is set. Inside the window with
				// counter 1 the redirect is set; with counter 2 the flag is left as it was. Once
				// more than a day has passed, the window and counter reset.
				if (autoRedirectSettings.timesPerInterval > 0) {
					int redirectCounter = prefs.getInt(PREFERENCES_DMA_AUTOREDIRECT_COUNTER, 0);
					long redirectImestamp = prefs.getLong(PREFERENCES_DMA_AUTOREDIRECT_TIMESTAMP, 0);
					DLog.v("AutoRedirect: Counter: " + redirectCounter + " & Redirect TimeStamp: " + redirectImestamp);

					// An interval of 0 means the window never expires and the counter is never
					// consulted, so every launch sets the redirect.
					if (autoRedirectSettings.intervalMillis == 0) { //repeatCount has no expiration
						setAutoRedirect();
					} else {
						if (redirectImestamp == 0) { //we haven't recorded any redirect  event till now so this is the first time
							//whenever redirectImestamp = 0 then it's a first time launch with enabled autoredirect (OR) the RedirectCounter and timeStamp hasb't been saved in prefs till now
							resetAutoRedirect(prefs);
						} else if (redirectImestamp + autoRedirectSettings.intervalMillis < System.currentTimeMillis()) {
							//we start a new timeframe and want to reset counter and timestamp as we are beyond redirect Interval
							resetAutoRedirect(prefs);

						} else if (redirectImestamp + autoRedirectSettings.intervalMillis > System.currentTimeMillis()) {
							if (redirectCounter < autoRedirectSettings.timesPerInterval) {
								setAutoRedirect();

							}
						} else {
							removeAutoRedirect(prefs);

						}
					}
				} else {
					removeAutoRedirect(prefs);

				}
				// Only a grant in this launch redirects from here. On the normal startup path
				// onSplashGone calls autoRedirect itself right after this method.
				if (enabledLocationOnCurrentLaunch) {
					autoRedirect();
				}
			} else {
				DLog.v("AutoRedirect", "Disabled in Home/Index");
			}


		}

	}


	private void performLocationCheck() {
		// Prepares the dialog only on API 23 and up without fine location. The Yes button triggers
		// the system request, whose result comes back to onRequestPermissionsResult as
		// REQUEST_FINE_LOCATION.
		if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				alertDialogBuilder = new AlertDialog.Builder(mContext);
				alertDialogBuilder.setTitle(homeData.dmaNode.locationDialog.title).
						setMessage(homeData.dmaNode.locationDialog.message).
						setPositiveButton(homeData.dmaNode.locationDialog.yesButtonLabel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_FINE_LOCATION);
							}
						}).setNegativeButton(homeData.dmaNode.locationDialog.noButtonLabel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// if this button is clicked, just close
								// the dialog box and do nothing
							}
						});

			}
		}
	}


	private void removeAutoRedirect(SharedPreferences prefs) {

		DLog.v("AutoRedirect", "Setting doAutoRedirect to false");
		doAutoRedirect = false;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PREFERENCES_DMA_AUTOREDIRECT_COUNTER, 0);
		editor.putLong(PREFERENCES_DMA_AUTOREDIRECT_TIMESTAMP, 0);
		editor.apply();
	}


	private void resetAutoRedirect(SharedPreferences prefs) {
		// Starts a new window with counter 0 and the timestamp set to now, then sets the redirect
		// right away, since 0 is below any positive timesPerInterval.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PREFERENCES_DMA_AUTOREDIRECT_COUNTER, 0);
		editor.putLong(PREFERENCES_DMA_AUTOREDIRECT_TIMESTAMP, System.currentTimeMillis());
		editor.apply();

		setAutoRedirect();//Set this just after setting the counter to zero and timestamp to the current one. No need to check again.

	}

	private void setAutoRedirect() {

		//autoredirect the user.
		DLog.v("AutoRedirect", "Setting doAutoRedirect to true");
		doAutoRedirect = true;
		redirectYcUrl = new YCUrl(homeData.dmaNode.autoRedirect.targetUrl);

	}


	private static Observable<DMAResponse> getDMAObservable(final String streamUrl, final AuthTokenData authTokenData) {
		// Blocking GET with the token as a bearer header; the JSON body is streamed straight into
		// Gson. Being static, it reads nothing from the activity.
		return Observable.fromCallable(new Callable<DMAResponse>() {
							   @Override
							   public DMAResponse call() throws Exception {

								   Log.d("DMA_AUTH", "getDMAObservable() called with: dmaUrl = [" + streamUrl + "]");

								   OkHttpClient okHttpClient = OkConnectionFactory.getCachedClient();
								   final Gson gson = new Gson();

								   Request okHttpRequest = new Request.Builder()
										   .url(streamUrl)
										   .addHeader("Authorization", "Bearer " + authTokenData.getAccessToken())
										   .addHeader("Accept", "*/*")
										   .addHeader("Content-Type", "application/json")
										   .addHeader("Accept-Language", "en-us")
										   .build();
								   DLog.v("DMA:RxNetworkCall", okHttpRequest.toString());

								   Response okHttpResponse = okHttpClient.newCall(okHttpRequest).execute();
								   if (okHttpResponse.isSuccessful() && okHttpResponse.body() != null) {
									   DMAResponse dmaResponse = gson.fromJson(okHttpResponse.body().charStream(), DMAResponse.class);
									   return dmaResponse;
								   }
								   return null;
							   }
						   }
		);
	}


	@Override
	protected void showSplash() {
		// The flag set here is what onSaveInstanceState stores and onCreate checks, so a
		// recreation during splash shows it again.
		if (AdobeManager.ADOBE_ENABLED)
			AdobeManager.trackSplashShown();
		isShowingSplash = true;
		super.showSplash();
	}

	private void initRadioLoader()
	{
		// The radio loader always loads, uses canned data only when a canned id is set, and takes
		// its path from LOADING_PATH_RADIO. loadCallback parses the node and populateCallback
		// installs the stream.
		radioLoader = new DataLoader(0, this) {
			@Override
			protected boolean loadRequired(){   return true;}
			@Override
			protected boolean cannedEnabled(){  return (getCannedLoadingId() != 0);  }
			@Override
			protected int getLoadingPath(){ return R.string.LOADING_PATH_RADIO;  }
			@Override
			protected String getLoadingUrl() { return null; }
		};
		radioLoader.reportLocationParameters(BaseConfig.SERVER_GEO_REPORTING_ENABLED);

		radioWrapper = new DataLoader.LoadFunctionWrapper() {
			@Override
			public void loadCallback(Node radioNode)
			{
				radioData = new RadioData(radioNode);
				DLog.v("Got radio data in Home, size: " + radioData.size());
			}

			@Override
			public void loadJSONCallback(String jsonData) {

			}

			@Override
			public void populateCallback()
			{
				if (radioData != null)
				{
					DLog.v("Calling setRadioStream() in Home");
					/* When the radio button is hidden for out-of-market users, use the custom setter */
					if (Config.HIDE_RADIO_BUTTON_FOR_OUT_OF_MARKET)
						setRadioStreamCustom(radioData);
					else
						setRadioStream(radioData);
				}
			}

		};

	}

	private void loadRadioData()
	{
	    // Called from populateViews only when a radio button exists in the title bar or the menu.
	    radioLoader.dispatchLoad(radioWrapper, false);
	}


	@Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
		// Saved so onCreate can tell whether a recreation happened mid-splash.
		state.putBoolean(IS_SHOWING_SPLASH, isShowingSplash);
    }


	@Override
	protected void onStart()
	{
		super.onStart();
		// The onboarding config is reloaded on every start, so onSplashGone and initNotifications
		// see current pages.
		ModernOnboardingManager.reloadConfig(this);
	}

	@Override
	protected void onResume()
	{
		// A new CompositeSubscription is created before super.onResume so subscriptions made
		// during resume go into the new container.
		subscriptions = new CompositeSubscription();
		super.onResume();
		DLog.v("Calling onResume() in NBAHomeActivity");
		YinzMenuActivity.currentId = "0";
		this.handleLaunchFromPushNotification();

		// Runs on every resume, so returning to this screen re-evaluates whether the user is in
		// the venue.
		initiateVenueCheck();
	}

	@Override
	protected void onPause() {
		backgroundAudioStateHandler.stopAudioPlayBack();
		super.onPause();

	}



	private void initiateVenueCheck()
	{
		/* trigger a venue check */
		DLog.v("VenueCheck|GeoCheck", "INitiating venue check. current status: " + userIsInVenue());
		// Not being in the venue forces a check and a fragment update. Because
		// userCanceledLbsDialog always returns true here, showLbsAlert is always false.
		boolean updateFragments = !userIsInVenue();

		/* pass in 'updateFragments' to determine if the fragments should be reloaded */
		if (!BaseConfig.VENUE_HAS_4G || LocationCache.isExpired(this, CACHE_EXPIRATION_MILLIS) || updateFragments)
		{
			performVenueCheck(!userCanceledLbsDialog(), false, updateFragments);
		}
	}

	private void performVenueCheck(boolean showLbsAlert, boolean refreshHeaderAlert, boolean updateFragments)
	{
		super.venueCheck(showLbsAlert, refreshHeaderAlert, new LocationUpdateListener()
		{
			@Override
			public void onLocationUpdated(boolean locationCheckSuccess, boolean updateFragments)
			{
				// The venue result may arrive off the main thread, so the refresh is moved onto
				// the UI thread.
				runOnUiThread(new Runnable() {
					public void run()
					{
						DLog.v("VenueCheck|GeoCheck", "Retruned from venue check and refreshing. current status: " + userIsInVenue());
						handleVenueCheckUpdate();
					}
				});
			}
		}, updateFragments);
	}

	private void handleVenueCheckUpdate()
	{
		boolean is_in_venue = userIsInVenue();

		if(fragment != null)
			fragment.manuallyRefresh();
	}

    @Override
	protected void populateViews()
	{
		// Every toolbar view below is looked up in the detached scorebar layout, not in the
		// content view.
		setContentView(R.layout.activity_nbahome);

		scorebarView  = View.inflate(this, R.layout.redesign_headline_scrolled, null);
		gamedayLockScreen = findViewById(R.id.gameday_lock_screen);
		gamedayLockText = (TextView) findViewById(R.id.gameday_lock_text);
		gamedayCountdownClock = (CountdownClock) findViewById(R.id.gameday_countdown_clock);
		headlineDrawerLayout = (ViewGroup) findViewById(R.id.headline_drawer_layout);

		if(scorebarView != null)
		{
			// For this variant each toolbar home field is bound to the away-side view and the
			// other way round, which swaps the sides shown in the scorebar.
			if(Config.isAFLApp())
			{
				toolbarHomeInfo 	=  (TextView)  scorebarView.findViewById(R.id.headline_away_info);
				toolbarAwayInfo 	=  (TextView)  scorebarView.findViewById(R.id.headline_home_info);
				toolbarAwayLogo 	= (ImageView)  scorebarView.findViewById(R.id.headline_home_logo);
				toolbarHomeLogo 	= (ImageView)  scorebarView.findViewById(R.id.headline_away_logo);
				toolbarAwayPossession = (ImageView)  scorebarView.findViewById(R.id.home_possession_frame);
				toolbarHomePossession = (ImageView)  scorebarView.findViewById(R.id.away_possession_frame);

			} else {
				toolbarAwayInfo 	= (TextView)  scorebarView.findViewById(R.id.headline_away_info);
				toolbarHomeInfo 	= (TextView)  scorebarView.findViewById(R.id.headline_home_info);
				toolbarHomeLogo 	= (ImageView) scorebarView.findViewById(R.id.headline_home_logo);
				toolbarAwayLogo 	= (ImageView) scorebarView.findViewById(R.id.headline_away_logo);
				toolbarHomePossession = (ImageView) scorebarView.findViewById(R.id.home_possession_frame);
				toolbarAwayPossession = (ImageView) scorebarView.findViewById(R.id.away_possession_frame);
			}
			toolbarCenterTop  	= (TextView)   scorebarView.findViewById(R.id.headline_center_top);
			toolbarCenterBottom  	  = (TextView)   scorebarView.findViewById(R.id.headline_center_bottom);
		}


		boolean useTitleBarLogo = Config.USE_TITLE_BAR_LOGO;

		// Set up Refresh button if Sonic is not enabled
		if(!hasSonic)
		{
			// The refresh button only exists without Sonic. Other code null-checks refreshButton
			// for that reason.
			refreshButton = titlebar.setRightIconButton(R.drawable.icon_refresh, this, BaseConfig.RESOURCE_VERSION);
			refreshButton.findViewById(R.id.view_button_titlebar_icon).setContentDescription(getString(R.string.acc_titlebar_button_refresh));
			refreshButton.setOnClickListener(this);
		}


		if(YinzMenuActivity.has_titlebar_radio || YinzMenuActivity.has_menu_radio)
		{
			loadRadioData();   
		}


		fragment = NBAHomeFragment.newInstance();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// The "HOME_FRAGMENT" tag is how onActivityResult finds the fragment again to forward
		// results.
		transaction.replace(R.id.fragment_container, fragment, "HOME_FRAGMENT");
		transaction.commit();

    }

	@Override
	protected void populateTitlebar()
	{
		if(RESOURCE_ID_MESSAGE_CENTER_ICON != 0 && has_titlebar_message_center) {
			DLog.v("Setting right icon button");
			// Icon choice: with multiple themes, the dark or light icon follows the current theme;
			// otherwise the single icon is used. A click resolves the configured YC URL into an
			// intent without launching and starts it, and an empty string is ignored.
			messageCenterButton = titlebar.setAdditionalRightIconButton(this,
					MULTIPLE_THEMES ? ThemeManager.darkThemed(BaseConfig.CURRENT_URL_ID) ?
							RESOURCE_ID_MESSAGE_CENTER_ICON_DARK : RESOURCE_ID_MESSAGE_CENTER_ICON_LIGHT : RESOURCE_ID_MESSAGE_CENTER_ICON,
					new View.OnClickListener() {
						public void onClick(View v) {
							String messageCenterYcUrl = getResources().getString(RESOURCE_MESSAGE_CENTER_YCURL);
							if (!messageCenterYcUrl.isEmpty()) {
								// Launch it
								Intent i = BaseApplication.urlResolver.intentForUrl(messageCenterYcUrl, NBAHomeActivity.this, URLResolver.LaunchType.DO_NOT_LAUNCH);
								startActivity(i);
							}

						}
					}, BaseConfig.RESOURCE_VERSION);
			messageCenterButton.findViewById(RESOURCE_MESSAGE_CENTER_VIEW_ID);
		}

		super.populateTitlebar();

		// With a logo in the title bar the text title is cleared; otherwise the home screen title
		// string is shown.
		if(Config.USE_TITLE_BAR_LOGO)
			setTitle(null);
		else
			setTitle(R.string.main_screen_title);
   }


    @Override
	public String getAnalyticsMajorString()
	{
		return super.getAnalyticsMajorString();
	}

	@Override
	public String getAnalyticsMinorString()
	{
		return super.getAnalyticsMinorString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results are handled in this order: lifecycle callbacks, tweet analytics and loyalty,
		// onboarding return, home fragment, the Twitter auth client, proximity integrations, then
		// the base class.
		if (getApplicationContext() instanceof YinzLifecycleCallbacks)
		{
			((YinzLifecycleCallbacks) getApplicationContext()).onActivityResult(this, requestCode, resultCode, data);
		}


		// A submitted tweet counts twice for loyalty, once as a tweet and once as shared content.
		if (requestCode == TWEET_COMPOSER_REQUEST_CODE && resultCode == RESULT_OK)
		{
			AnalyticsManager.registerEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), getResources().getString(R.string.analytics_event_minor_tweet_submit), null);

            /* Track UserActionType.TWEET for loyalty. */
			LoyaltyManager.reportAction(this, new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.TWEET));
            /* Track UserActionType.SHARE_CONTENT for loyalty. */
			LoyaltyManager.reportAction(this, new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.SHARE_CONTENT));
		}

		// REQUEST_CODE_ONBOARDING is the request code used in onSplashGone; auto-redirect is checked
		// again after onboarding returns, since location may have changed during it.
		if (requestCode == REQUEST_CODE_ONBOARDING) {
			performAutoRedirectLogic();
		}


		Fragment f = getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT");
		if(f != null) {
			f.onActivityResult(requestCode, resultCode, data);
		}

		if(authClient != null) {
			authClient.onActivityResult(requestCode, resultCode, data);
		}

		// proximity integrations - activity result
		ProximityIntegrationManager.onActivityResult(requestCode, resultCode, data, this);
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void unregisterInlineAdsListener(YinzMenuActivity.InlineAdListener listener) {
		// Only clears the listener if the caller passes the same instance that is registered, so a
		// stale caller cannot remove a newer listener.
		if (this.listener == listener)
			this.listener = null;
	}

	@Override
	public void onHeadlineGameFocusedChanged(String gameId) {
		// Used by the scorebar and the collapse logic to pick the headline item to show.
		this.currentGameId = gameId;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

        /* Unsubscribe from dataCache notifications */
		Config.draftDataCache.clearListeners();
		Config.gameStatsCache.clearListeners();
		Config.playoffsDataCache.clearListeners();
		Config.teamDataCache.clearListeners();

		onSplashGoneInterface = null;

		Subscription subs = geoDrawerUpdateSubscription;
		if(subs != null && !subs.isUnsubscribed())
			subs.unsubscribe();

		backgroundAudioStateHandler.stopAudioPlayBack();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Location results are passed on first, for every request code.
		PermissionUtil.propagateLocationPermsToRover(permissions, grantResults);

		switch (requestCode) {

			case REQUEST_FINE_LOCATION: {
				// The rationale check also returns false once the permission is granted or
				// permanently denied, so in both cases the "Ask Location Permission" flag is
				// written with commit.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION))
				{
					getSharedPreferences("Ask Location Permission", MODE_PRIVATE).edit().putBoolean("Ask Location Permission", true).commit();
				}
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted, yay!
					if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q) {
						//From Android 11 (API level 30) the background location is requested in a second step,
						//after the fine location permission has been granted.
						final String[] finalPermission;
						List<String> backgroundPermission = new ArrayList<>();
						backgroundPermission.add(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
						finalPermission = backgroundPermission.toArray(new String[backgroundPermission.size()]);
						AlertDialog.Builder builder = new AlertDialog.Builder(NBAHomeActivity.this);

						builder.setIcon(R.drawable.icon_location);
						builder.setTitle(String.format(getString(R.string.location_permission_popup_title), getString(io.rover.sdk.R.string.app_name)));
						builder.setMessage(getString(R.string.location_permission_popup_description_android_11));
						builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								requestPermissions(finalPermission, REQUEST_BACKGROUND_LOCATION);
								dialog.dismiss();
							}
						});
						builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								getSharedPreferences("Ask Location Permission", MODE_PRIVATE).edit().putBoolean("Ask Location Permission", true).commit();

							}
						});
						builder.show();


					}
					// After a grant, geofencing and the location state start, a venue check
					// refreshes the home fragment on the UI thread, and auto-redirect is
					// re-evaluated with immediate redirect enabled.
					GeofenceManager.init(getApplication(), true);
					Config.initializeLocationState(this);
					venueCheck(true, new LocationUpdateListener() {
						@Override
						public void onLocationUpdated(boolean locationCheckSuccess, boolean updateFragments) {
							if (fragment != null) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										fragment.manuallyRefresh();
									}
								});
							}
						}
					}, true);
					enabledLocationOnCurrentLaunch = true;
					DLog.v("AutoRedirect", "Location permission granted");
					performAutoRedirectLogic();
				}
				break;
			}
			case REQUEST_RECORD_AUDIO: {
				// The microphone flag is written as false, unlike the location flag, and with
				// apply rather than commit.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.RECORD_AUDIO)) {
					getSharedPreferences("Ask Microphone Permission", MODE_PRIVATE).edit().putBoolean("Ask Microphone Permission", false).apply();
				}

				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Listeners on the bus learn that recording is now allowed.
					RxBus.getInstance().post(new PermissionAskedEvent(android.Manifest.permission.RECORD_AUDIO));
				}
				break;
			}

		}
		// The integration receiver gets every result, including codes this switch does not handle.
		if (mOnRequestPermissionResult != null) {
			mOnRequestPermissionResult.onRequestPermissionResult(this, requestCode, permissions, grantResults);
		}
	}


	@Override
	public void onGameStatsLoaded(final String gameId, GameStatsCardData result)
	{
		// Stats for other games, or any stats while the headline is expanded, are ignored. The
		// redraw is posted to the UI thread because the cache may call from elsewhere.
		if(showingHeadlineContent && currentGameId != null && gameId.equals(currentGameId))
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateScorebarView();
				}
			});
		}
	}

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		// Example with headlineHeight 300. An offset of -300 collapses: headline video pauses and
		// the scorebar may be added. An offset of -299 takes the expand branch. The collapse
		// branch runs only on the first fully collapsed offset, because showingHeadlineContent
		// blocks repeats.
		if(!showingHeadlineContent && verticalOffset == -headlineHeight)
		{
			showingHeadlineContent = true;
			fragment.pauseHeadlineVideo();

			// Only numeric game ids get a scorebar; other headline ids leave the normal title in
			// place.
			if(getSupportActionBar() != null && !TextUtils.isEmpty(currentGameId) && TextUtils.isDigitsOnly(currentGameId))
			{
				getSupportActionBar().setDisplayShowTitleEnabled(false);

				for(HeadlineItem item : homeData.headlineItems)
				{

					// Any non-video item hides the title image. Only the item matching
					// currentGameId hides the buttons and inserts the scorebar.
					if(item.type != HeadlineItemType.VIDEO)
					{
						if(titlebarImageView != null)
							titlebarImageView.setVisibility(View.GONE);
						if(item.id.equals(currentGameId))
						{
							if (refreshButton != null)
								refreshButton.setVisibility(View.GONE);
							if (messageCenterButton != null)
								messageCenterButton.setVisibility(View.GONE);
							updateScorebarView();

							// addView gives the detached view default params from the Toolbar,
							// which lets the cast to Toolbar.LayoutParams hold.
							titlebar.addView(scorebarView);
							Toolbar.LayoutParams scorebarLayoutParams = (Toolbar.LayoutParams)scorebarView.getLayoutParams();

							{

								scorebarLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
								scorebarView.setLayoutParams(scorebarLayoutParams);
							}
						}
					}
				}
			}
		}
		else if(verticalOffset > -headlineHeight)
		{
			// Runs on every offset above the collapsed value, so removing the scorebar and
			// restoring the title bar are repeated while the user scrolls.
			showingHeadlineContent = false;

			if(!isShowingSplash)  // don't play headline video if splash screen is being shown
			{
				fragment.playHeadlineVideo();
			}

			titlebar.removeView(scorebarView);
			if(getSupportActionBar() != null)
			{
				getSupportActionBar().setDisplayShowTitleEnabled(true);
				if(titlebarImageView != null)
					titlebarImageView.setVisibility(View.VISIBLE);
				titlebar.showAllLeftViews();
				if (refreshButton != null)
					refreshButton.setVisibility(View.VISIBLE);
				if (messageCenterButton != null)
					messageCenterButton.setVisibility(View.VISIBLE);

			}
		}
	}

	private void updateScorebarView() {

		if(homeData != null) {
			for (final HeadlineItem item : homeData.headlineItems) {
				if (item.id.equals(currentGameId) && item.type == HeadlineItemType.BOXSCORE) {

					if(fragment != null)
					{
						// Set info in headerbar
						BoxScoreData data = fragment.gameDataMap.get(currentGameId).boxScoreData;
						if (data != null) {
							final BoxScoreData boxScoreData = data;
							runOnUiThread(new Runnable() {
								public void run() {
									LogoFactory.BackgroundType bgType = LogoFactory.backgroundTypeForColor(getResources().getColor(R.color.primary_text));
									String homeURL = LogoFactory.logoUrl(boxScoreData.homeTeam.triCode, bgType);
									Picasso.get().load(homeURL).into(toolbarHomeLogo);

									String awayURL = LogoFactory.logoUrl(boxScoreData.awayTeam.triCode, bgType);
									Picasso.get().load(awayURL).into(toolbarAwayLogo);
									// Both possession markers are hidden first; in a current game
									// the home team's flag wins if both are set.
									toolbarHomePossession.setVisibility(View.INVISIBLE);
									toolbarAwayPossession.setVisibility(View.INVISIBLE);

									switch (boxScoreData.box_state)
									{
										case CURRENT:
											toolbarCenterTop.setVisibility(View.VISIBLE);
											// In a live game this variant shows game state and
											// down, while the others show quarter and clock.
											if(Config.isNFLApp())
											{
												toolbarCenterTop.setText(boxScoreData.game_state);
												toolbarCenterBottom.setText(boxScoreData.down);
											} else
											{
												toolbarCenterTop.setText(boxScoreData.quarter);
												toolbarCenterBottom.setText(boxScoreData.clock);
											}

											toolbarHomeInfo.setText(boxScoreData.homeTeam.score);
											toolbarAwayInfo.setText(boxScoreData.awayTeam.score);
											if (boxScoreData.homeTeam.hasPossession)
												toolbarHomePossession.setVisibility(View.VISIBLE);
											else if (boxScoreData.awayTeam.hasPossession)
												toolbarAwayPossession.setVisibility(View.VISIBLE);
											break;
										case PREVIEW:
											toolbarCenterTop.setVisibility(View.VISIBLE);
											if(Config.isAFLApp()) {
												toolbarCenterTop.setText(boxScoreData.date_formatted_aus);
											} else {
												toolbarCenterTop.setText(boxScoreData.date_formatted);
											}
											toolbarCenterBottom.setText(boxScoreData.time_formatted);
											// Previews show team records, except in the two
											// variants checked here, which blank both sides.
											if (Config.isNHLApp()|| Config.isAHLApp()) {
												toolbarHomeInfo.setText("");
												toolbarAwayInfo.setText("");

											} else {
												toolbarHomeInfo.setText(boxScoreData.homeTeam.record);
												toolbarAwayInfo.setText(boxScoreData.awayTeam.record);
											}
											break;

										case FINAL:
											// A finished game hides the top line and shows "FINAL"
											// with both scores.
											toolbarCenterTop.setVisibility(View.GONE);
											toolbarCenterBottom.setText("FINAL");

											toolbarHomeInfo.setText(boxScoreData.homeTeam.score);
											toolbarAwayInfo.setText(boxScoreData.awayTeam.score);
											break;
									}
								}
							});
						}
					}
				}
			}
		}
	}




	public void setHomeData(HomeData homeData) {
		this.homeData = homeData;

		// In gameday-only builds the lock screen shows whenever homeData says today is not a
		// gameday, counting down to its game date.
		if(Config.GAMEDAY_ONLY)
		{
			Log.d(TAG, "Game date: " + homeData.gameDate);
			showGamedayLockScreen(!homeData.isGameday, homeData.gamedayUnavailableText, homeData.gameDate);
		}
	}


	@Override
	protected void onSplashGone()
	{
		// After splash it runs, in order: YC link, splash-gone hook, push prompt, rating count,
		// onboarding or hiding the splash, location state, auto-redirect with its dialog, geo
		// drawer, preroll, and finally clearing the splash flag.
		super.onSplashGone();
		DLog.v("onSplashGone called");


		/*
		 * If there is a YC link, we'll launch it */
		Intent intent = getIntent();
		if(intent != null && intent.getAction() != null && intent.getData() != null)
		{
			Uri uri = intent.getData();
			YCUrl ycUrl = new YCUrl(uri.toString());
			if(ycUrl.isYCLink())
			{
				YCUrlResolver.get().resolveUrl(ycUrl, this);
			}
		}

		if(onSplashGoneInterface != null)
			onSplashGoneInterface.onSplashGone(this, R.id.content_frame);

		// Perform notifications actions
		if (Config.NOTIFICATIONS_ENABLED)
			initNotifications();

		// Check to see if we should rate app
		if (Config.RATE_APP_PROMPT_ENABLED)
			incrementOrPromptAppRating();

		//Stop showing splash screen here if onboarding is disabled
		if(ONBOARDING_ENABLED){
			// Onboarding runs first with REQUEST_CODE_ONBOARDING; otherwise the splash is hidden at
			// once.
			if(getAppCustomizations().onboardingNeedsShown()){
				Intent i = getAppCustomizations().getOnboardingIntent(this);
				startActivityForResult(i, REQUEST_CODE_ONBOARDING);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}else{
				hideSplashScreens(true);
			}
		}
		// provideOnboardingConfig is set only if the application implements
		// ProvideOnboardingConfig, so the startup code needs that.
		if(provideOnboardingConfig.provideInstance() == null) {
			Config.initializeLocationState(this);
		}else if(!provideOnboardingConfig.provideInstance().hasPage(OnboardingPage.PageActionType.LOCATION)){
			DLog.v("HOME_LOC", "checking onboarding for locaiton page");
			boolean hasLocationPage = false;
			// Inside this branch the LOCATION test is already false, so hasLocationPage reflects
			// only the second page type tested.
			if(provideOnboardingConfig.provideInstance().hasPage(OnboardingPage.PageActionType.LOCATION) || provideOnboardingConfig.provideInstance().hasPage(OnboardingPage.PageActionType.GIMBAL))
				hasLocationPage = true;

			DLog.v("HOME_LOC", "hasLocationPage is " + hasLocationPage);
			//initialize the location state here when the onboarding has no location page
			if (!hasLocationPage) {
				Config.initializeLocationState(this);
				initiateVenueCheck();

			}
		}
		coldOpen = true;

		// The location dialog prepared by performAutoRedirectLogic is shown right after it, and
		// autoRedirect then acts on the doAutoRedirect value it just decided.
		performAutoRedirectLogic();

		if(alertDialogBuilder != null) {
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
		autoRedirect();

		if(BetterC2DMManager.geofencedPushEnabled(this))
		{
			// The current geofence state is applied first, then later changes arrive through the
			// bus. The subscription is kept so onDestroy can end it.
			final HashMap<String, String> state = GeofenceManager.getCurrentStatePairs(this);
			setGeodrawerState(true, state);

		geoDrawerUpdateSubscription = RxBus.getInstance().register(GeofenceStateChangeEvent.class, new Action1<GeofenceStateChangeEvent>() {
				@Override
				public void call(final GeofenceStateChangeEvent event) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setGeodrawerState(event.enable, event.state.entries);
						}
					});
				}
			});
		}
		fragment.initPreroll();
		// Cleared last, so headline video cannot start from onOffsetChanged while the steps above
		// are still running.
		isShowingSplash = false;
	}


	private void autoRedirect() {
		DLog.v("AutoRedirect", "Inside AutoRedirect and doAutoredirect = " + doAutoRedirect);

		if (doAutoRedirect) {
			// The counter is increased before navigating. A stored 1 becomes 2, and
			// performAutoRedirectLogic compares that value with timesPerInterval on later
			// launches.
			if (redirectYcUrl != null) {
				DLog.v("AutoRedirect", "AutoRedirecting to " + redirectYcUrl.toStringUrl());
				SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCES_DMA_FILE_NAME, 0);
				int redirectCounter = prefs.getInt(PREFERENCES_DMA_AUTOREDIRECT_COUNTER, 0);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(PREFERENCES_DMA_AUTOREDIRECT_COUNTER, ++redirectCounter);
				editor.apply();
				YCUrlResolver.get().resolveUrl(redirectYcUrl, mContext);


			}
		}

	}


	private void incrementOrPromptAppRating() {
		DLog.v("RATE_APP", "incrementOrPromptAppRating()");
		final SharedPreferences prefs = getSharedPreferences(PREFERENCES_RATE_APP_FILE_NAME, 0);
		// Example: the first launch reads 0 and stores 1. After 30 launches the stored count is
		// 30, so the 31st launch prompts and resets it to 0. Once the app counts as rated, the
		// count stays at 30 and no prompt appears.
		int opensSincePrompt = prefs.getInt(PREFERENCES_OPENS_SINCE_LAST_RATE_PROMPT_KEY, 0);
		DLog.v("RATE_APP", "opensSincePrompt = " + opensSincePrompt);

		final SharedPreferences.Editor edit = prefs.edit();

		final boolean DEBUG = false;

		if ((opensSincePrompt < 30))
		{
			DLog.v("RATE_APP", "Not triggered. DEBUG = " + DEBUG);
			edit.putInt(PREFERENCES_OPENS_SINCE_LAST_RATE_PROMPT_KEY, ++opensSincePrompt);
		}
		else
		{
			DLog.v("RATE_APP", "Triggered DEBUG = " + DEBUG);
			if (!prefs.getBoolean(PREFERENCES_ALREADY_RATED_APP_KEY, false))
			{
				// Each label follows its runnable. "Don't Ask Again" only marks the app rated.
				// "Yes" marks it rated and opens the store listing, falling back to the web
				// listing when no store app handles the market link. "Not Now" does nothing.
				Popup.actionPopup(this, "Enjoy the app?", "Please take a minute to give us a rating in the Play Store.", new Runnable()
				{
					@Override
					public void run() {
						edit.putBoolean(PREFERENCES_ALREADY_RATED_APP_KEY, true);
						edit.commit();
					}
				}, "Don't Ask Again", new Runnable()
				{
					@Override
					public void run() {
						edit.putBoolean(PREFERENCES_ALREADY_RATED_APP_KEY, true);
						edit.commit();

						Uri uri = Uri.parse("market://details?id=" + getPackageName());
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
						goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

						try {
							startActivity(goToMarket);
						} catch (ActivityNotFoundException exc) {
							startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
						}
					}
				}, "Yes", new Runnable()
				{
					@Override
					public void run() {

					}
				}, "Not Now");

				edit.putInt(PREFERENCES_OPENS_SINCE_LAST_RATE_PROMPT_KEY, 0);

			}
		}
		edit.commit();
	}

	public void showGamedayLockScreen(final boolean showing, final String message, final Date gameDate)
	{
		// Posted to the UI thread because setHomeData can be called from a loader callback. The
		// title bar is hidden only when there is a message to show, and hiding the lock restores
		// it.
		runOnUiThread(new Runnable() {
			public void run() {
				if(showing)
				{
					gamedayLockScreen.setVisibility(View.VISIBLE);
					gamedayCountdownClock.startCountdown(gameDate);
					if(!TextUtils.isEmpty(message))
					{
						gamedayLockText.setText(message);
						titlebar.setVisibility(View.GONE);
					}

				} else
				{
					gamedayLockScreen.setVisibility(View.GONE);
					titlebar.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/** Create popup that notifies the user that notifications are not enabled, and gives the user the option to activate or deactivate them. **/
	private void initNotifications()
	{
		// Asks only when push has not been acknowledged and onboarding has no push page. Both
		// buttons record the acknowledgement in preferences and in BetterC2DMManager.HAS_ACKED,
		// and Enable also opens a settings screen chosen by app variant.
		final SharedPreferences.Editor edit = getSharedPreferences("C2DM Preferences File Name", 0).edit();

		boolean hasPushPage = false;
		if(provideOnboardingConfig.provideInstance() != null)
			hasPushPage = provideOnboardingConfig.provideInstance().hasPage(OnboardingPage.PageActionType.PUSH);
		if (!BetterC2DMManager.HAS_ACKED && !hasPushPage)
		{
			final Context context = this;
			Popup.actionPopup( this,
					"Push Notifications",
					getResources().getString(R.string.push_app_name) + " would like to send you push notifications.  Would you like to enable now?",
					new Runnable() {
						public void run(){
							edit.putBoolean("Pref Has Acked", true);
							edit.commit();
							BetterC2DMManager.HAS_ACKED = true;
							Intent i;
							if (Config.isNBADLeagueApp()) {
								i = new Intent(context, NotificationSettingsActivity.class);
								i.putExtra("Notifications enabled from popup", true);
							} else {
								i = new Intent(context, ApplicationSettingsActivity.class);
								i.putExtra("Notifications enabled from popup", true);

							}
							context.startActivity(i);
						}
					},
					"Enable",
					new Runnable() {
						public void run() {
							edit.putBoolean("Pref Has Acked", true);
							edit.commit();
							BetterC2DMManager.HAS_ACKED = true;
						}
					},
					"Cancel");
		}
	}

	private void handleLaunchFromPushNotification()
	{
		DLog.v("Handling launch from push notification in Home Activity");
		if(LAUNCH_BOX_ID != null)
		{
			DLog.v("LAUNCH_BOX_ID = " + LAUNCH_BOX_ID);
			// The id is copied and the static cleared before starting, so a later resume does not
			// open the same game again.
			String gameId = LAUNCH_BOX_ID;
			LAUNCH_BOX_ID = null;
			Intent i = new Intent(this, GameStatsTabActivity.class);
			i.putExtra("Game stats tab activity extra game id", gameId);
			super.startActivity(i);
		}
	}

	/** INDICATE REFRESH FUNCTIONALITY **/
	@Override
	protected void animateRefreshButton()
	{
		if(refreshButton == null)
			return;

		// A fresh spin is loaded on every call with this activity as listener, so onAnimationEnd
		// can chain the next spin while loading stays true.
		refreshButton.setImageResource(R.drawable.icon_autorefresh);
		autorefreshAnimation = AnimationUtils.loadAnimation(this, R.anim.autorefresh_icon_spin);
		autorefreshAnimation.setAnimationListener(this);
		refreshButton.animateIcon(autorefreshAnimation);
	}
	public void setLoading(boolean b)
	{
		// Only the start triggers animation; setting false just lets the current spin run out.
		loading = b;
		if(loading) {
			if (!hasSonic) {
				animateRefreshButton();
			}
		}
	}
	/** END REFRESH INDICATOR    **/

	/** BEGIN ANIMATION LISTENER METHODS **/
	@Override public void onAnimationEnd(Animation animation)
	{
		// Other animations are ignored. When loading has ended the static refresh icon comes back.
		if(animation.equals(autorefreshAnimation))
		{
			if(loading)
			{
				animateRefreshButton();
			} else if(refreshButton != null)
			{
				refreshButton.setImageResource(R.drawable.icon_refresh);
			}
		}
	}

	@Override public void onAnimationRepeat(Animation animation) {}
	@Override public void onAnimationStart(Animation animation) {}
	/** END ANIMATION LISTENER METHODS **/

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The base class handles the click first; a refresh-button click then refreshes the home
		// fragment.
		if(v.equals(refreshButton))
		{
			if(fragment != null)
				fragment.manuallyRefresh();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Handles a link delivered to the running activity with the same YC-link and smart-link
		// rules as onCreate, but never shows the splash.
		super.onNewIntent(intent);

		/* If there is a YC link, we'll launch it */
		if(intent != null && intent.getAction() != null && intent.getData() != null) {
			Uri uri = intent.getData();
			YCUrl ycUrl = new YCUrl(uri.toString());
			if (ycUrl.isYCLink()) {
				YCUrlResolver.get().resolveUrl(ycUrl, this);
			}
		}


		if(intent != null) {
			Uri data = intent.getData();
			if (data != null) {
				if ("smartlink.example".equals(data.getHost())) {
					String deep_link_url = data.getQueryParameter("url");
					if (deep_link_url != null) {
						YCUrlResolver.get().resolveUrl(data.getQueryParameter("url"), this);
					} else {
						// display the smart linking popup
						SmartLinkingDialogFragment.newInstance(data.toString()).show(getSupportFragmentManager(), null);
					}

				}
			}
		}
	}

	/*  App version checker method */
	private void appVersionCheck()
	{
		DLog.v("Calling appVersionCheck() in HomeActivity" + Config.VERSION_CHECK_ENABLED);
		// The loader always fetches from LOADING_PATH_HOME_VERSION with no id or URL. loadCallback
		// parses the node and populateCallback shows the popup.
		versionLoader = new DataLoader(0, this) {
			@Override
			protected boolean loadRequired(){ return true;}
			@Override
			protected boolean cannedEnabled(){	return (getCannedLoadingId() != 0);	}
			@Override
			protected int getLoadingPath() { return R.string.LOADING_PATH_HOME_VERSION; }
			@Override
			protected String getLoadingUrl() { return null;}
			@Override
			protected String getLoadingId() { return null; }
		};


		versionWrapper = new DataLoader.LoadFunctionWrapper() {
			@Override
			public void loadCallback(Node versionNode)
			{
				versionData = new VersionData(versionNode);
			}

			@Override
			public void loadJSONCallback(String jsonData) {

			}

			@Override
			public void populateCallback()
			{
				if(versionData.updateAvailable)
				{
					// Clear the not-touchable flag so the popup can be used
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

					if (versionData.updateRequired)
					{
						// A required update offers no way to keep using the app: "Update App"
						// opens the store and finishes, and "Not Now" finishes too.
						Popup.forcedPopup(
								NBAHomeActivity.this,
								"Update Required",
								versionData.message,
								new Runnable() {
									public void run()
									{
										// go to app store
										Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
										goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										getApplicationContext().startActivity(goToMarket);
										//analytics event
										analyticsInterface.trackEvent("intro screen setData");
										//end activity
										finish();
									}
								},
								"Update App",
								new Runnable() {
									public void run()
									{
										NBAHomeActivity.this.finish();
									}
								},
								"Not Now",
								null,
								null);
					} else
					{
						// For an optional update, only "Update App" leaves the screen; "Not Now"
						// only closes the popup.
						Popup.actionPopup(
								NBAHomeActivity.this,
								"Update Available",
								versionData.message,
								new Runnable() {
									public void run()
									{
										// go to app store
										Intent goToMarket = 	new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
										goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										getApplicationContext().startActivity(goToMarket);
										//end activity
										finish();
									}
								},
								"Update App",
								new Runnable() {
									public void run()
									{
									// just leave dialog
									}
								},
								"Not Now",
								null,
								null);
					}
				}
			}

		};
		versionLoader.dispatchLoad(versionWrapper, false);
	}

	/* End App version checker */

	/* start root detection/checking*/
	private void rootDetection() {
		// The activity stays open only when the property reads exactly "1". An empty result from a
		// failed read also finishes it.
		String isRooted = read("ro.secure");
		DLog.v("ROOT", isRooted);

		if (!"1".equals(isRooted)) {
			finish();
		}
	}

	public static String read(String property) {
		BufferedReader reader = null;
		Process process = null;

		try {
			// Starts getprop with the property name and merges stderr into stdout. The first
			// output line is the result, and "" covers no output or any failure. The finally block
			// closes the reader and destroys the process on every path.
			process = new ProcessBuilder().command(GETPROP_EXECUTABLE_PATH, property).redirectErrorStream(true).start();

			String line = "";

			try {
				reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			} catch (Exception e) {
				DLog.v("ROOT", "Failed to read System Property " + property);
				return line;
			}

			line = reader.readLine();
			if (line == null) {
				line = "";
			}

			DLog.v("ROOT", "read System Property: " + property + "=" + line);
			return line;
		} catch (final Exception e) {
			DLog.v("ROOT", "Failed to read System Property " + property);
			return "";
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}

			if (process != null) {
				process.destroy();
			}
		}
	}


	/* end root detection/checking */

	@Override
	public void onBackPressed() {
		// The lifecycle callback returns true when it has handled back; the base behavior runs
		// only when it returns false or no callback exists.
		if(getApplicationContext() instanceof YinzLifecycleCallbacks) {
			if (getApplicationContext() instanceof YinzLifecycleCallbacks) {
				if (!((YinzLifecycleCallbacks) getApplicationContext()).onBackPressed(this)) {
					super.onBackPressed();
				}
			} else {
				super.onBackPressed();
			}
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(getApplicationContext() instanceof YinzLifecycleCallbacks){
			((YinzLifecycleCallbacks) getApplicationContext()).onConfigurationChanged(newConfig);
		}
	}

	private void setGeodrawerState(boolean status, HashMap<String, String> entries) {
		// Without the clickthrough key nothing happens, in either direction.
		if(entries == null || !entries.containsKey("HOME_GEO_DRAWER_CLICKTHROUGH_URL"))
			return;
		if(status)
		{
			DLog.v("GEOFENCEMANAGER", "adding geodrawer.  state pairs: " + entries);

			String path = entries.get("HOME_GEO_DRAWER_PATH");
			final String clickthroughUrl = entries.get("HOME_GEO_DRAWER_CLICKTHROUGH_URL");
			String bgImageurl = entries.get("HOME_GEO_DRAWER_BACKGROUND_IMAGE_URL");

			if(fragment != null)
			{
				// Only runs once the home fragment exists. The drawer gets its background image
				// and click target and is added to the drawer layout, and the checked state of the
				// title-bar toggle then shows or hides that layout.
				View drawer = inflate.inflate(R.layout.headline_drawer, null);
				ImageView bg = (ImageView) drawer.findViewById(R.id.headline_drawer_bg);
				if(!TextUtils.isEmpty(bgImageurl))
				{
					Picasso.get().load(bgImageurl.trim()).into(bg);
				}
				if(!TextUtils.isEmpty(clickthroughUrl))
				{
					drawer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							YCUrlResolver.get().resolveUrl(clickthroughUrl, v.getContext());
						}
					});
				}
				headlineDrawerLayout.addView(drawer);

				// The toggle is created once and reused across enables until a disable clears it.
				if(geoDrawerTitlebarButton == null)
				{
					geoDrawerTitlebarButton = (CompoundButton) inflate.inflate(R.layout.geo_drawer_icon, null);
				}

				geoDrawerTitlebarButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton v, boolean isChecked) {
						if(isChecked)
							headlineDrawerLayout.setVisibility(View.VISIBLE);
						else
							headlineDrawerLayout.setVisibility(View.GONE);
					}
				});
				titlebar.setAdditionalLeftView(geoDrawerTitlebarButton, true);

				// Each pass scales toward 1.2 over 310 ms. Three repeats in REVERSE mode give four
				// passes, up, down, up, down, about 1.24 s in total, ending at normal size.
				ObjectAnimator bounceAnimator = ObjectAnimator.ofPropertyValuesHolder(
				        geoDrawerTitlebarButton,
				        PropertyValuesHolder.ofFloat("scaleX", 1.2f),
				        PropertyValuesHolder.ofFloat("scaleY", 1.2f));
				bounceAnimator.setDuration(310);
				bounceAnimator.setRepeatCount(3);
				bounceAnimator.setRepeatMode(ObjectAnimator.REVERSE);
				bounceAnimator.start();
			}
		} else {
			DLog.v("GEOFENCEMANAGER", "disabling geodrawer.  pairs: " + entries);

			// Disabling hides the drawer layout, removes the toggle and clears the reference, so
			// the next enable inflates a new one.
			if(geoDrawerTitlebarButton != null)
			{
				headlineDrawerLayout.setVisibility(View.GONE);
				titlebar.removeView(geoDrawerTitlebarButton);
				geoDrawerTitlebarButton = null;
			}
		}
	}

	public void showAppRate(){
		// The install days, launch count, reminder interval and later button all come from
		// resources. monitor records the launch and the dialog shows only once those thresholds
		// are met.
		AppRate.with(this)
				.setInstallDays(getResources().getInteger(R.integer.no_of_install_days)) // Install days you need to wait until the app is installed for the first rate dialog is displayed
				.setLaunchTimes(getResources().getInteger(R.integer.no_of_launch_times)) // Launch times you need until the first rate dialog
				.setRemindInterval(getResources().getInteger(R.integer.remind_interval)) // Interval days you need to wait after number of launch times until the rate dialog is displayed again
				.setShowLaterButton(getResources().getBoolean(R.bool.show_later_button)) // Default true. Set false to not show the button away.
				.setDebug(false) // Default false. Set true for debug mode
				.setOnClickButtonListener(new OnClickButtonListener() { // Callback of rate button clicke
					@Override public void onClickButton(int which) {
						Log.d(NBAHomeActivity.class.getName(), Integer.toString(which));
					}
				}).monitor();

		AppRate.showRateDialogIfMeetsConditions(this);
	}

	@Override
	protected Fragment getModeSwitcherFragment() {
		return DropDownModeSwitcherFragment.newInstance();
	}

	@Override
	public void startActivity(Intent intent) {
		// All four launch overloads stop inline audio first, so any screen opened from here starts
		// without it.
		backgroundAudioStateHandler.stopAudioPlayBack();
		super.startActivity(intent);
	}

	@Override
	public void startActivity(Intent intent, Bundle options) {
		backgroundAudioStateHandler.stopAudioPlayBack();
		super.startActivity(intent, options);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		backgroundAudioStateHandler.stopAudioPlayBack();
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		backgroundAudioStateHandler.stopAudioPlayBack();
		super.startActivityForResult(intent, requestCode, options);
	}

	@Override
	protected void modeSwitcherShown() {
	}

	@Override
	protected void modeSwitcherHidden() {
	}

	@Override
	protected int getModeSwitcherContainerViewId() {
		return R.id.content_frame;
	}

	@Override
	protected int getAnalyticsMajorResource()
	{
		return R.string.analytics_res_major_home;
	}

	/**
	 * The activity loads nothing itself and does not refresh on resume; the home fragment owns
	 * content loading.
	 */
	@Override
	protected boolean shouldRefreshOnResume()
	{
		return false;
	}

	@Override
	protected boolean loadRequired()
	{
		return false;
	}

	@Override
	protected boolean isAppLaunching(){ return true; }

	@Override
	public boolean userCanceledLbsDialog() {
		// Always true, which makes initiateVenueCheck pass false for showing the location-services
		// alert.
		return true;
	}

	@Override
	protected boolean showTitlebarSponsorIcon() {
		return false;
	}

	/**
	 * Only location fixes matter here; provider and status changes are ignored.
	 */
	@Override public void onProviderDisabled(String provider) {}
	@Override public void onProviderEnabled(String provider) {}
	@Override public void onStatusChanged(String provider, int status, Bundle extras) {}
}
