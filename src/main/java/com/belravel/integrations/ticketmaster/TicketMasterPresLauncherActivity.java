/*
 * Hosts the Presence SDK ticket experience and passes its login results on to the app's own SSO.
 * onCreate reads intent extras and the shared YCTMPresenceLoginAPIInitializer.instance parameters,
 * then configureExperience and configurePresence set up the SDK. configurePresence registers this
 * activity as config listener and calls setConfig last; onPresenceSdkConfigSuccessful then starts
 * the SDK in the fragment container and registers the login listener and analytics receiver. Login
 * callbacks keep per-backend tokens, which postLoginEvent posts on RxBus as TMSSOLoginEvent before
 * possibly finishing. Member details go into a private SharedPreferences file, and logout
 * callbacks post logout events and reconfigure once nobody is logged in.
 */
package com.belravel.integrations.ticketmaster;

import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ticketmaster.presencesdk.ExperienceConfiguration;
import com.ticketmaster.presencesdk.PresenceSDK;
import com.ticketmaster.presencesdk.login.PresenceInternalLoginListener;
import com.ticketmaster.presencesdk.login.PresenceLoginListener;
import com.ticketmaster.presencesdk.login.PresenceSdkConfigListener;
import com.ticketmaster.presencesdk.login.TMLoginApi;
import com.ticketmaster.presencesdk.login.TmxLoginNotifier;
import com.ticketmaster.presencesdk.login.TokenManager;
import com.ticketmaster.presencesdk.login.UserInfoManager;
import com.belravel.common.android.bus.events.TMSSOLoginEvent;
import com.belravel.common.android.bus.events.TMSSOLogoutEvent;
import com.belravel.common.android.bus.events.TicketMasterLogOutEvent;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.YCUrl;
import com.belravel.integrations.ticketmaster.analytics.TMPresenceAnalyticsBroadcastReceiver;

/**
 * A launcher activity for the Presence login flow, hosting the TM Presence experience.
 * For linking SSO to this experience, use logInToSSO & loginExistingUser params.
 */
public class TicketMasterPresLauncherActivity extends YinzMenuActivity implements PresenceLoginListener, PresenceSdkConfigListener, PresenceInternalLoginListener{

    private static final String TAG = TicketMasterPresLauncherActivity.class.getSimpleName();
    /**
     * Intent extra keys read in onCreate. Each extra is read only when present, so a missing key
     * keeps the field default declared below.
     */
    public static final String EXTRA_FEATURE_URL = "TM PRESENCE Feature url";
    public static final String BRANDINGCOLOR = "TM PRESENCE BRANDING COLOR";
    public static final String LOGIN_EXISTING_USER = "TM SSO for existing users";
    /**
     * Name of the private preferences file that onMemberUpdated fills with member details.
     */
    public static final String TM_SSO_PREFERENCES_FILE_NAME = "TM SSO pref file name";
    public static final String EXTRA_TM_SSO_EMBEDDED_MODE = "TM SSO feature embedded";
    public static final String EXTRA_TM_QUICK_LOGIN = "TM Quick login param flag";
    public static final String EXTRA_TM_AUTO_LOGIN = "TM Auto login param flag";

    /**
     * Visible while the SDK reports a logged-in user and hidden otherwise. A click logs out
     * through the SDK.
     */
    private ImageView signOut;

    /**
     * Access tokens per backend, set by onLoginSuccessful or read from TokenManager for an
     * existing session. postLoginEvent prefers archticsToken over hostToken.
     */
    private String archticsToken, hostToken;

    /**
     * White doubles as "no branding": configurePresence applies colours only when this differs
     * from white, so an explicit white extra has no effect.
     */
    private int branding_color = Color.WHITE;

    /**
     * Copied from the shared initializer params in onCreate. When no instance exists, both stay
     * false.
     */
    private boolean showTicketsScreen = false;
    private boolean logIntoSSO = false;
    private YCUrl ycUrl;
    /**
     * The editor is created once in onCreate and reused by every onMemberUpdated call.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor edit;
    private boolean isEmbeddedMode = false;
    /**
     * Values of params.loginButton that configurePresence matches against.
     */
    private final static String CREATE_ACCOUNT = "createAccount";
    private final static String FORGOT_PASSWORD = "forgotPassword";

    /**
     * Together with logIntoSSO, this makes configurePresence link an already signed-in user's
     * tokens to SSO.
     */
    private boolean loginExistingUser = false;
    private LocalBroadcastManager localBroadcastManager = null;
    private TMPresenceAnalyticsBroadcastReceiver localBroadcastReceiver = null;
    /**
     * Both default to true when their extras are absent, and both are passed to setConfig.
     */
    private boolean isQuickLogin = true;
    private boolean isAutoLogin = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ticketmaster.pres.sdk.v1.R.layout.activity_ticketmaster_launcher);
        signOut = findViewById(com.ticketmaster.pres.sdk.v1.R.id.signOutButtonPresence);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastReceiver = new TMPresenceAnalyticsBroadcastReceiver();
        if (getIntent().hasExtra(LOGIN_EXISTING_USER)) {
            loginExistingUser = getIntent().getBooleanExtra(LOGIN_EXISTING_USER, false);
            DLog.v(TAG, "Login existing user : " + loginExistingUser);
        }
        if (getIntent().hasExtra(BRANDINGCOLOR)) {
            branding_color = getIntent().getIntExtra(BRANDINGCOLOR, Color.WHITE);
            DLog.v(TAG, "Found Branding Color C : " + branding_color);
        }

        if (getIntent().hasExtra(EXTRA_FEATURE_URL)) {
            // The extra must hold a serialized YCUrl. It may stay null and is forwarded unchanged
            // in every TMSSOLoginEvent.
            ycUrl = (YCUrl) getIntent().getSerializableExtra(EXTRA_FEATURE_URL);
            if (ycUrl != null)
                DLog.v(TAG, "Found feature ycurl : " + ycUrl.toStringUrl());
        }
        if (getIntent().hasExtra(EXTRA_TM_SSO_EMBEDDED_MODE))
            isEmbeddedMode = getIntent().getBooleanExtra(EXTRA_TM_SSO_EMBEDDED_MODE, false);

        if (getIntent().hasExtra(EXTRA_TM_QUICK_LOGIN))
            isQuickLogin = getIntent().getBooleanExtra(EXTRA_TM_QUICK_LOGIN, true);

        if (getIntent().hasExtra(EXTRA_TM_AUTO_LOGIN))
            isAutoLogin = getIntent().getBooleanExtra(EXTRA_TM_AUTO_LOGIN, true);

        Log.d(TAG, "Is logged in? " + PresenceSDK.getPresenceSDK(getApplicationContext()).isLoggedIn());

        // Without an initialized instance, both flags stay false, and configureExperience and
        // configurePresence do nothing.
        if (YCTMPresenceLoginAPIInitializer.instance != null) {
            showTicketsScreen = YCTMPresenceLoginAPIInitializer.instance.params.showTicketsScreen();
            logIntoSSO = YCTMPresenceLoginAPIInitializer.instance.params.logIntoSSO();
        }
        Log.d(TAG, "Show tickets screen: " + showTicketsScreen + " SHould log into our SSO: " + logIntoSSO);
        pref = getSharedPreferences(TM_SSO_PREFERENCES_FILE_NAME, MODE_PRIVATE);
        edit = pref.edit();
        // A click logs out only while the SDK reports a login. The button is hidden first, and the
        // logout callbacks then post events and reconfigure.
        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (PresenceSDK.getPresenceSDK(TicketMasterPresLauncherActivity.this.getApplicationContext()).isLoggedIn()){
                   signOut.setVisibility(View.GONE);
                   PresenceSDK.getPresenceSDK(TicketMasterPresLauncherActivity.this.getApplicationContext()).logOut();
               }
            }
        });
        // The experience configuration is applied before configurePresence registers the config
        // listener and calls setConfig.
        configureExperience();
        configurePresence();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        Log.d(TAG, "On destroy ");
        // Listeners are removed here so SDK login and config callbacks are no longer delivered to
        // this destroyed activity.
        TmxLoginNotifier.getInstance().unregisterAllLoginListeners();
        PresenceSDK.getPresenceSDK(getApplicationContext()).unregisterConfigListener(this);
        // Kept across a configuration change, for the recreated activity to configure from.
        if (!isChangingConfigurations())
            YCTMPresenceLoginAPIInitializer.instance = null;
        super.onDestroy();
        DLog.v(TAG,"Destroyed Analytics receiver");
        if (localBroadcastReceiver != null && localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(localBroadcastReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onLoginSuccessful(TMLoginApi.BackendName backendName, String tokenReceived) {
        // show the sign out button so the user can sign out anytime.
        Log.d(TAG, "Inside onLoginSuccessful");
        // View changes must run on the main thread, and this callback is not assumed to arrive
        // there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                signOut.setVisibility(View.VISIBLE);
            }
        });
        if(logIntoSSO){
            // keep the token of the backend that logged in
            DLog.v(TAG, "new logins");
            // Any backend other than ARCHTICS, such as HOST, fills hostToken.
            if(backendName == TMLoginApi.BackendName.ARCHTICS)
                archticsToken = tokenReceived;
            else hostToken = tokenReceived;
        }
        // Called even when logIntoSSO is false, in which case postLoginEvent does nothing.
        postLoginEvent();
    }

    @Override
    public void onLoginFailed(TMLoginApi.BackendName backendName, String s) {
        Log.d(TAG, "Inside onLoginFailed");
    }

    @Override
    public void onLoginCancelled(TMLoginApi.BackendName backendName) {
        Log.d(TAG, "Inside onLoginCancelled");
    }

    @Override
    public void onLoginMethodUsed(TMLoginApi.BackendName backendName, TMLoginApi.LoginMethod loginMethod) {
        Log.d(TAG, "Inside onLoginMethodUsed");
    }

    @Override
    public void onLoginForgotPasswordClicked(TMLoginApi.BackendName backendName) {
        Log.d(TAG, "Inside onLoginForgotPasswordClicked");
    }

    @Override
    public void onCacheCleared() {
        Log.d(TAG, "Inside onCacheCleared");
    }

    @Override
    public void onMemberUpdated(TMLoginApi.BackendName backendName, UserInfoManager.MemberInfo memberInfo) {
        Log.d(TAG, "Inside onMemberUpdated");
        // Null member info leaves the stored preferences unchanged.
        if (memberInfo != null){
            edit.putString("email", memberInfo.getEmail());
            edit.putString("fname", memberInfo.getFirstName());
            edit.putString("lname", memberInfo.getLastName());
            edit.putString("id", memberInfo.getMemberId());
            edit.putString("postalCode", memberInfo.getPostCode());
            edit.putString("language", memberInfo.getPreferredLanguage());
            // The country is taken from a different field per backend: mName of the archtics
            // country or mStandard of the host country. Any other backend leaves an earlier stored
            // country in place.
            if (backendName == TMLoginApi.BackendName.ARCHTICS)
                edit.putString("country", memberInfo.getArchticsCountry().mName);
            else if (backendName == TMLoginApi.BackendName.HOST)
                edit.putString("country", memberInfo.getHostCountry().mStandard);
            edit.putString("hMacId", memberInfo.getHmacId());
            edit.putBoolean("doNotSell", memberInfo.doNotSellFlag());
            // apply writes every key from this update in a single commit, with the disk write done
            // asynchronously.
            edit.apply();
        }
    }

    @Override
    public void onLogoutAllSuccessful() {
        Log.d(TAG, "Inside onLogoutAllSuccessful");
        Log.d(TAG, "User is logged in: "+ PresenceSDK.getPresenceSDK(getApplicationContext()).isLoggedIn());
        // Hidden on the UI thread for the same reason as in onLoginSuccessful.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                signOut.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onLogoutSuccessful(TMLoginApi.BackendName backendName) {
        Log.d(TAG, "Inside onLogoutSuccessful");
        // The SSO logout is posted only for the ARCHTICS backend and only while SSO linking is on.
        if(logIntoSSO && backendName == TMLoginApi.BackendName.ARCHTICS) {
            RxBus.getInstance().post(new TMSSOLogoutEvent());
        }
        Log.d(TAG, "User is logged in: "+ PresenceSDK.getPresenceSDK(getApplicationContext()).isLoggedIn());
        // Once no backend is logged in, configurePresence runs again. It re-registers the config
        // listener, hides the sign-out button and calls setConfig.
        if (!PresenceSDK.getPresenceSDK(getApplicationContext()).isLoggedIn()) {
            configurePresence();
        }

        // Posted for every backend logout, whatever the value of logIntoSSO.
        RxBus.getInstance().post(new TicketMasterLogOutEvent());
    }

    @Override
    public void onLogoutFailed(TMLoginApi.BackendName backendName, String s) {
        Log.d(TAG, "Inside onLogoutFailed");
    }

    @Override
    public void onTokenRefreshed(TMLoginApi.BackendName backendName, String s) {

    }

    @Override
    public void onRefreshTokenFailed(TMLoginApi.BackendName backendName) {

    }

    @Override
    public void onPresenceSdkConfigSuccessful() {
        Log.d(TAG, "Inside onPresenceSdkConfigSuccessful");
        // The config listener is removed first so a later configurePresence can register it again.
        // All login listeners are cleared before start hosts the SDK in the fragment container and
        // this activity registers with the notifier.
        PresenceSDK.getPresenceSDK(getApplicationContext()).unregisterConfigListener(this);
        TmxLoginNotifier.getInstance().unregisterAllLoginListeners();
        PresenceSDK.getPresenceSDK(getApplicationContext()).start(TicketMasterPresLauncherActivity.this, com.ticketmaster.pres.sdk.v1.R.id.ticketmaster_fragment_container, TicketMasterPresLauncherActivity.this);
        TmxLoginNotifier.getInstance().registerLoginListener(TicketMasterPresLauncherActivity.this);
        // The analytics receiver is registered after each successful configuration, once the SDK
        // has been started.
        configureAnalyticsReceiver();
    }

    @Override
    public void onPresenceSdkConfigFailed(String s) {
        Log.d(TAG, "Inside onPresenceSdkConfigFailed");
        // On failure the listener is only removed. start is never called, so no login callbacks
        // are registered.
        PresenceSDK.getPresenceSDK(getApplicationContext()).unregisterConfigListener(this);
    }

    @Override
    public void onLoginAllCompleted() {
        Log.d(TAG, "Inside onLoginAllCompleted");
    }

    @Override
    public void onLoginWindowDidDisplay(TMLoginApi.BackendName backendName) {

    }

    @Override
    public String getAnalyticsMinorString() {
        // Returns an empty string when there is no instance or the team name is empty.
        if(YCTMPresenceLoginAPIInitializer.instance != null && !TextUtils.isEmpty(YCTMPresenceLoginAPIInitializer.instance.params.teamName))
            return YCTMPresenceLoginAPIInitializer.instance.params.teamName;
        return "";
    }

    @Override
    public String getAnalyticsMajorString() {
        return "TM_PRESENCE";
    }

    private void configureAnalyticsReceiver() {
        DLog.v(TAG,"Configure Analytics receiver");
        // The filter lists SDK analytics actions for screen views, transfers, resale and wallet.
        // Registration goes through LocalBroadcastManager, so only in-process broadcasts reach the
        // receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ticketmaster.presencesdk.eventanalytic.action.MYTICKETSCREENSHOWED");
        filter.addAction("com.ticketmaster.presencesdk.eventanalytic.action.MANAGETICKETSCREENSHOWED");
        filter.addAction("com.ticketmaster.presencesdk.eventanalytic.action.ADDPAYMENTINFOSCREENSHOWED");
        filter.addAction("com.ticketmaster.presencesdk.eventanalytic.action.MYTICKETBARCODESCREENSHOWED");
        filter.addAction("com.ticketmaster.presencesdk.eventanalytic.action.TICKETDETAILSSCREENSHOWED");
        filter.addAction("com.ticketmaster.presencesdk.eventanalytic.action.TRANSFERINITIATED");
        filter.addAction("com.ticketmaster.presencesdk.eventanalytic.action.TRANSFERACCEPTED");
        filter.addAction("com.ticketmaster.presencesdk.eventanalytic.action.TRANSFERCANCELLED");
        filter.addAction("com.ticketmaster.presencesdk.eventanalytic.action.RESALEINITIATED");
        filter.addAction("com.ticketmaster.presencesdk.eventanalytic.action.RESALECANCELLED");
        filter.addAction("com.ticketmaster.presencesdk.eventanalytic.action.RESALEEDITED");
        filter.addAction("com.ticketmaster.presencesdk.eventanalytic.action.ACTION_ADD_TO_WALLET_INITIATE");
        if (localBroadcastReceiver != null && localBroadcastManager != null) {
            DLog.v(TAG, "Register Analytics receiver");
            localBroadcastManager.registerReceiver(localBroadcastReceiver, filter);
        }
    }

    private void configureExperience() {
        if (YCTMPresenceLoginAPIInitializer.instance != null) {
            // Built from the experience fields of the shared params. With no instance, no
            // experience configuration is set.
            ExperienceConfiguration config = new ExperienceConfiguration.Builder(
                    YCTMPresenceLoginAPIInitializer.instance.params.expSubDomain,
                    YCTMPresenceLoginAPIInitializer.instance.params.expAppID,
                    YCTMPresenceLoginAPIInitializer.instance.params.expAppName,
                    YCTMPresenceLoginAPIInitializer.instance.params.expAppSource)
                    .setApiKey(YCTMPresenceLoginAPIInitializer.instance.params.expAPIKey)
                    .setSsoSigningKey(YCTMPresenceLoginAPIInitializer.instance.params.expSSOSigningKey)
                    .setApiVersion(YCTMPresenceLoginAPIInitializer.instance.params.expAPIVersion)
                    .build();

            PresenceSDK.getPresenceSDK(this.getApplicationContext()).setExperienceConfiguration(config);
        }
    }

    private void configurePresence(){
        Log.d(TAG, "HostKey is: " + (YCTMPresenceLoginAPIInitializer.instance != null ? YCTMPresenceLoginAPIInitializer.instance.params.getHostKey() : null));

        // Everything below needs a non-empty host key. Otherwise the SDK is neither configured nor
        // started by this activity.
        if(YCTMPresenceLoginAPIInitializer.instance != null && !TextUtils.isEmpty(YCTMPresenceLoginAPIInitializer.instance.params.getHostKey())){
            PresenceSDK.getPresenceSDK(this.getApplicationContext()).registerConfigListener(this);
            if (!TextUtils.isEmpty(YCTMPresenceLoginAPIInitializer.instance.params.loginButton)) {
                String loginButtonString = YCTMPresenceLoginAPIInitializer.instance.params.loginButton;
                // Any value other than createAccount, and also an empty one, selects
                // forgot-password. Example: "createAccount" gives CREATE_ACCOUNT, while "signup"
                // falls to the default FORGOT_PASSWORD.
                switch (loginButtonString) {
                    case CREATE_ACCOUNT: {
                        PresenceSDK.getPresenceSDK(this.getApplicationContext()).setLoginAccountOptionButton(PresenceSDK.LoginAccountOption.CREATE_ACCOUNT);
                        break;
                    }
                    case FORGOT_PASSWORD: {
                        PresenceSDK.getPresenceSDK(this.getApplicationContext()).setLoginAccountOptionButton(PresenceSDK.LoginAccountOption.FORGOT_PASSWORD);
                        break;
                    }
                    default: {
                        PresenceSDK.getPresenceSDK(this.getApplicationContext()).setLoginAccountOptionButton(PresenceSDK.LoginAccountOption.FORGOT_PASSWORD);
                    }
                }
            } else {
                PresenceSDK.getPresenceSDK(this.getApplicationContext()).setLoginAccountOptionButton(PresenceSDK.LoginAccountOption.FORGOT_PASSWORD);
            }
            // The same colour is passed for all three branding arguments.
            if (branding_color != Color.WHITE)
                PresenceSDK.getPresenceSDK(this.getApplicationContext()).setBrandingColors(branding_color, branding_color, branding_color);
            // Sign-out visibility follows the SDK's login state at the moment of configuration.
            if (PresenceSDK.getPresenceSDK(getApplicationContext()).isLoggedIn()) {
                signOut.setVisibility(View.VISIBLE);
                if(logIntoSSO && loginExistingUser){
                    // in case we already have logged in user and want to map existing logins to our SSO login,
                    // call post login event here to start mapping existing logins.
                    DLog.v(TAG, "link existing logins to our SSO");
                    // Both tokens are read from TokenManager because no login callback supplies
                    // them for a session that already exists.
                    archticsToken = TokenManager.getInstance(getApplicationContext()).getAccessToken(TMLoginApi.BackendName.ARCHTICS);
                    hostToken = TokenManager.getInstance(getApplicationContext()).getAccessToken(TMLoginApi.BackendName.HOST);
                    postLoginEvent();
                }
            } else {
                signOut.setVisibility(View.GONE);
            }
            // setConfig comes after listener registration, the login option and branding. It
            // passes the quick- and auto-login flags taken from the intent.
            PresenceSDK.getPresenceSDK(getApplicationContext()).setConfig(YCTMPresenceLoginAPIInitializer.instance.params.getHostKey(),
                    YCTMPresenceLoginAPIInitializer.instance.params.getTeamName(),
                    YCTMPresenceLoginAPIInitializer.instance.params.shouldUseNewAccountManager(),
                    isQuickLogin, isAutoLogin);
        }
    }

    /**
     * Picks one token: archtics if non-empty, otherwise host, but host only when the tickets
     * screen is not kept. The last event argument is false for archtics and true for host.
     * Example: archtics empty, host "x" and showTicketsScreen false give a host event and then
     * finish. With showTicketsScreen true, no event is posted.
     */
    private void postLoginEvent(){
        if (logIntoSSO) {
            DLog.v(TAG, "login user into SSO");
            if (!TextUtils.isEmpty(archticsToken)) {
                RxBus.getInstance().post(new TMSSOLoginEvent(archticsToken, ycUrl, isEmbeddedMode, false));
            } else if (!showTicketsScreen) {
                if (!TextUtils.isEmpty(hostToken)) {
                    RxBus.getInstance().post(new TMSSOLoginEvent(hostToken, ycUrl, isEmbeddedMode, true));
                }
            }
            // The activity closes after any SSO attempt unless the tickets screen should stay,
            // even when no token was posted.
            if (!showTicketsScreen) {
                finish();
            }
        }
    }

}
