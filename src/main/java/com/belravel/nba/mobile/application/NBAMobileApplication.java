/*
 * Application subclass that runs app-wide startup and answers the feature and onboarding questions
 * asked by the shared base classes. The static block loads static config at class load. onCreate
 * then sets the status bar colour and initialises Twitter, Firebase, Crashlytics, the URL
 * resolver, and the push and account managers. When BuildConfig.ROVER_ENABLED is set, it also
 * initialises RoverIntegration with a Firebase token supplier, push tags, geofencing and location
 * state. Most ThirdPartyAnalyticsInterface methods are empty or return fixed answers driven by
 * Config checks, and protected hooks let subclasses change them.
 */
package com.belravel.nba.mobile.application;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.callerix.dm.rn.android.modules.external.ExternalDisplayBlockerActivityLifecycleListener;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.belravel.android.integrations.rover.RoverIntegration;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.analytics.ThirdPartyAnalyticsInterface;
import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.onboarding.interfaces.OnboardingConfig;
import com.belravel.common.android.onboarding.interfaces.ProvideOnboardingConfig;
import com.belravel.common.android.onboarding.modern.ModernOnboardingManager;
import com.belravel.common.android.util.DLog;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.gamestats.GameStatsTabActivity;
import com.belravel.nba.mobile.gamestats.boxscore.BoxScoreActivity;
import com.belravel.nba.mobile.geofence.GeofenceManager;
import com.belravel.nba.mobile.home.HomeActivity;
import com.belravel.nba.mobile.home.NBAHomeActivity;
import com.belravel.nba.mobile.onboarding.OnboardingActivity;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobileapp.BuildConfig;
import com.belravel.nfl.titans.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Application-wide utilities for the NBA Mobile app
 */
public class NBAMobileApplication extends BaseApplication implements ThirdPartyAnalyticsInterface, ProvideOnboardingConfig {
    private static final String TAG = NBAMobileApplication.class.getSimpleName();

    static {
        // Runs once when the class loads, before onCreate, so static config is ready for any
        // startup code; loadConfig repeats it and adds the context-dependent part.
        Config.loadStaticConfig();
        DLog.v("Calling laodStaticConfig() staticaly in NBAApplication");
    }

    /**
     * Static and recreated on every onCreate; it is assigned before super.onCreate so it is
     * already non-null during base-class startup.
     */
    public static HashMap<String, String> inlineVideosViewed = null;

    @Override
    public void onCreate() {
        inlineVideosViewed = new HashMap<>();
        super.onCreate();
        YinzActivity.STATUS_BAR_COLOR = ContextCompat.getColor(NBAMobileApplication.this, R.color.team_primary);

        TwitterAuthConfig authConfig = new TwitterAuthConfig(getResources().getString(R.string.twitter_key), getResources().getString(R.string.twitter_secret));
        Twitter.initialize(new TwitterConfig.Builder(this)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(authConfig)
                .debug(true)
                .build());

        // FirebaseApp is initialised before FirebaseCrashlytics.getInstance is used, and
        // collection is switched on or off explicitly from shouldEnableCrashlytics. Any exception
        // here is logged, and startup continues.
        try {
            FirebaseApp.initializeApp(this);
            if(shouldEnableCrashlytics()) {
                Log.d(TAG, "onCreate() called crashlytics logging enabled");
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            } else {
                Log.d(TAG, "onCreate() called crashlytics logging disabled");
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
            }

        } catch (Exception e) {
            DLog.v("Caught Firebase exception " + e);
        }

        // The resolver singleton receives the home and box score activity classes before get() is
        // called and the result is cached in urlResolver.
        YCUrlResolver.init(getHomeActivityClass(), getBoxScoreActivityClass());

        urlResolver = YCUrlResolver.get();
        BetterC2DMManager.init(this);
        BelravelAccountManager.init(this);


        // Skipped under Robolectric; the default hook is empty, and subclasses override it for
        // setup that should not run in unit tests.
        if (!isUnitTesting()){
            unitTestGatedInit();
        }

        if (BuildConfig.ROVER_ENABLED) {
            RoverIntegration.INSTANCE.initRoverIntegration(
                    getString(R.string.ROVER_SDK_TOKEN),
                    this,
                    Arrays.asList(getString(R.string.ROVER_URL_SCHEME)),
                    Arrays.asList(getString(R.string.ROVER_ASSOCIATED_DOMAIN)),
                    R.drawable.app_push,
                    getMessageCenterIntent(),
                    new Function1<Function1<? super String, Unit>, Unit>() {
                        // Supplies the push token on request. The instance-ID lookup is
                        // asynchronous, so this returns at once (null as the Unit result), and
                        // tokenCompletion is invoked later only if the lookup succeeds.
                        @Override
                        public Unit invoke(final Function1<? super String, Unit> tokenCompletion) {
                            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                                @Override
                                public void onSuccess(InstanceIdResult instanceIdResult) {
                                    String token = instanceIdResult.getToken();
                                    tokenCompletion.invoke(token);
                                }
                            });
                            return null;
                        }
            });

            // Tags are sent only when BetterC2DMManager.HAS_OPTED_IN is set.
            if (BetterC2DMManager.HAS_OPTED_IN) {
                RoverIntegration.INSTANCE.setPushTags(BetterC2DMManager.getAllTags());
            }

            // Geofencing and the remaining setup below run only inside this ROVER_ENABLED branch.
            GeofenceManager.init(this, true);
            if (Config.isNFLApp()) {
                // The external display blocker is registered only when Config.isNFLApp is true.
                registerActivityLifecycleCallbacks(new ExternalDisplayBlockerActivityLifecycleListener(this));
            }

            BelravelAccountManager.registerInDeviceStore();

            // Rover is told only when fine location is already granted; no permission is requested
            // here.
            int granted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (granted == PackageManager.PERMISSION_GRANTED) {
                RoverIntegration.INSTANCE.setLocationPermissionGranted();
            }
            // An existing registration key is forwarded; a null or empty key is skipped.
            if (!TextUtils.isEmpty(BetterC2DMManager.REGISTRATION_KEY)) {
                RoverIntegration.INSTANCE.setPushToken(BetterC2DMManager.REGISTRATION_KEY);
            }
        }

    }

    /**
     * True when isNBAApp, isNBADLeagueApp or isWNBAApp holds; protected so a subclass can change
     * the decision.
     */
    protected boolean shouldEnableCrashlytics() {
        return (Config.isNBAApp() || Config.isNBADLeagueApp() || Config.isWNBAApp());
    }

    @Override
    public void loadConfig() {
        DLog.v("Calling laodConfig()in NBAApplication");
        Config.loadStaticConfig();
        Config.loadContextConfig(this);

    }

    /**
     * Robolectric reports "robolectric" as Build.FINGERPRINT, which is how unit-test runs are
     * detected here.
     */
    public boolean isUnitTesting() {
        if ("robolectric".equals(Build.FINGERPRINT)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Prefers the activity named by the package's launch intent, loaded by class name. It falls
     * back to NBAHomeActivity for cards-style apps and HomeActivity otherwise in four cases: under
     * unit tests, when that class is missing, when the intent or its component is null, or when
     * any other lookup fails.
     */
    protected Class getHomeActivityClass() {
        if (isUnitTesting()){
            // under unit tests, fall back to a default based on valid class constants
            if (Config.isCardsStyleApp()) {
                return NBAHomeActivity.class;
            }
            return HomeActivity.class;
        }
        Intent mainIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
        try {
            return Class.forName(mainIntent.getComponent().getClassName());
        }catch (ClassNotFoundException e) {
            Log.d("HomeClass", "getHomeActivityClass: Not found  ClassCastException");
            if (Config.isCardsStyleApp()) {
                return NBAHomeActivity.class;
            }
            return HomeActivity.class;
        } catch (NullPointerException npe) {
            Log.d("HomeClass", "getHomeActivityClass: Not found NPE");
            if (Config.isCardsStyleApp()) {
                return NBAHomeActivity.class;
            }
            return HomeActivity.class;
        } catch (Exception e) {
            Log.e("HomeClass", "getHomeActivityClass: Not found OTHER EXCEPTION", e);
            if (Config.isCardsStyleApp()) {
                return NBAHomeActivity.class;
            }
            return HomeActivity.class;
        }
    }

    /**
     * Apps where isNBAFeature, isWNBAApp or isNHLApp holds get the tabbed GameStatsTabActivity;
     * all others get BoxScoreActivity.
     */
    protected Class getBoxScoreActivityClass() {
        //Full screen box score activity for features that have it
        Class boxScoreActivityClass;
        if (Config.isNBAFeature() || Config.isWNBAApp() || Config.isNHLApp()) {
            boxScoreActivityClass = GameStatsTabActivity.class;
        } else {
            boxScoreActivityClass = BoxScoreActivity.class;
        }
        return boxScoreActivityClass;
    }

    @Override
    public boolean includeScheduleDownloadOnCalendarActivity() {
        // The download option is offered on the calendar screen unless isNBADLeagueApp, isWNBAApp
        // or isNBLApp holds.
        boolean retval = !Config.isNBADLeagueApp()
                && !Config.isWNBAApp()
                && !Config.isNBLApp();

        return retval;
    }

    @Override
    public boolean includeScheduelDownloadOnScheduleActivity() {
        // The download option is offered on the schedule screen unless isWNBAApp or isNCAAApp
        // holds.
        boolean retval = !Config.isWNBAApp()
                && !Config.isNCAAApp();

        return retval;
    }

    /**
     * This hook and the tracking hooks below are empty, so calls routed through them here have no
     * effect.
     */
    @Override
    public void setLocation(Location location) {

    }

    @Override
    public void startTrackingMediaItem(String videoItemTitle, double id, String menuItemTitle, String s) {

    }
    @Override
    public void overrideTextColor(TextView tv) {

    }

    @Override
    public void trackEvent(String s) {

    }

    @Override
    public void trackEventWithExtras(String s, ArrayList<String> arrayList) {

    }

    @Override
    public void trackMediaEvent(String id, String eventName, double position) {

    }

    @Override
    public boolean hideHeadlineArea(int position) {
        // Only the first position hides the headline area.
        return position == 0;
    }

    @Override
    public boolean hideTurnerVideos() {
        return false;
    }

    @Override
    public boolean showAllGamesInHomeFragment() {
        return false;
    }

   @Override
   public boolean noTabsOnPlayerStatsPage() { return Config.isNHLApp() || Config.isAHLApp(); }

    @Override
    public boolean useStandingsDivider() { return !Config.isNFLApp() && !Config.isWNBAApp(); }

    /** The onboarding config server's pages. */
    @Override
    public OnboardingConfig provideInstance() {
        return ModernOnboardingManager.getInstance();
    }

    @Override
    public Intent getOnboardingIntent(Context context) {
        return OnboardingActivity.createIntent(context);
    }

    /**
     * True only when the provided onboarding config reports pages to show; a null config gives
     * false.
     */
    @Override
    public boolean onboardingNeedsShown() {
        boolean retval = false;
        if (this instanceof ProvideOnboardingConfig) {
            ProvideOnboardingConfig instance = (ProvideOnboardingConfig) this;
            if (instance.provideInstance()!= null) {
                retval = instance.provideInstance().hasOnBoardingPagesToShow();
            }
        }
    return retval;
    }

    protected void unitTestGatedInit(){

    }

    /**
     * Null by default and passed unchanged to RoverIntegration; a subclass can override it to
     * supply a message-center intent.
     */
    protected Intent getMessageCenterIntent() {
        return null;
    }

    @Override
    public String getSSOPasswordNextButtonText() {
        return "NEXT";
    }
}
