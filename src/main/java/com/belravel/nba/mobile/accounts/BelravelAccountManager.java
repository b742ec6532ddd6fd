/*
 * Manages the user's account with the sign-on server: sign-in, registration, linking and
 * unlinking, sign-out, the device store and the sign-on configuration. init must run first,
 * because it sets the preferences, restores the kept config, ticket and profile, subscribes to bus
 * events and refreshes the config. Every network request runs on one background thread in
 * submission order. accountRequest keeps the returned ticket, and after a sign-in it also reads
 * the profile, stores the device and posts a login event before answering the listener on the main
 * thread. The state queries read the kept ticket and treat it as signed in only while it has a
 * ticket and has not expired.
 */
package com.belravel.nba.mobile.accounts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.belravel.common.android.bus.events.TMSSOLoginEvent;
import com.belravel.common.android.bus.events.TMSSOLogoutEvent;
import com.belravel.common.android.bus.events.YCLoginCompleteEvent;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.accounts.api.AccountRequestType;
import com.belravel.nba.mobile.accounts.api.AuthenticationType;
import com.belravel.nba.mobile.accounts.api.base.SSOErrorResponse;
import com.belravel.nba.mobile.accounts.api.base.SSOMethod;
import com.belravel.nba.mobile.accounts.api.base.SSOResult;
import com.belravel.nba.mobile.accounts.data.AccountCredentials;
import com.belravel.nba.mobile.accounts.data.AuthTicketInfo;
import com.belravel.nba.mobile.accounts.data.ProfileData;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;
import com.belravel.nba.mobile.accounts.data.SegmentationToken;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.util.config.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

/**
 * The user's Belravel account against the sign-on server: sign-in (with a password or another
 * account's token), registration, linked accounts, the access ticket and profile it keeps, the
 * device store, and the sign-on configuration (workflows and features behind sign-in). Requests run
 * off the main thread; listeners hear the answer on the main thread.
 */
public class BelravelAccountManager {
    /**
     * Names the preferences file that holds the "config", "ticket", "profile" and "device id"
     * keys.
     */
    private static final String PREFS = "Belravel account";
    /**
     * Uses a single thread, so requests run one at a time in the order they were submitted; a
     * sign-out queued after a sign-in reaches the server after it.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Delivers listener callbacks on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Holds the application context, so keeping it static does not hold on to an activity.
     */
    private static Context context;
    private static SharedPreferences prefs;
    private static SSOConfigData ssoConfig;
    /**
     * This is written on the executor thread and read from others without a lock, so readers copy
     * it to a local before checking it.
     */
    private static AuthTicketInfo ticketInfo;
    private static ProfileData profile;
    /**
     * Holds the bus subscriptions; init clears them first so a second init does not register the
     * handlers twice.
     */
    private static final CompositeSubscription subscriptions = new CompositeSubscription();

    public interface AccountRequestListener {
        void onSuccess(AccountRequestType requestType, Object response);

        void onFailure(AccountRequestType requestType, int responseCode, SSOErrorResponse response);
    }

    /**
     * Reads the kept account and sign-on configuration, fetches the configuration anew, and links a
     * Ticketmaster Presence sign-in posted on the bus to the account (or unlinks it on sign-out).
     */
    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Gson returns null for null JSON, so on a first launch the config, ticket and profile
        // stay null.
        ssoConfig = SSOMethod.GSON.fromJson(prefs.getString("config", null), SSOConfigData.class);
        ticketInfo = SSOMethod.GSON.fromJson(prefs.getString("ticket", null), AuthTicketInfo.class);
        profile = SSOMethod.GSON.fromJson(prefs.getString("profile", null), ProfileData.class);
        subscriptions.clear();
        // A posted login event opens TicketmasterPresSSOLoginActivity with the event's token, link
        // and flags. NEW_TASK is needed because the activity is started from the application
        // context rather than from an activity.
        subscriptions.add(RxBus.getInstance().register(TMSSOLoginEvent.class, event -> {
            Intent intent = new Intent(context, TicketmasterPresSSOLoginActivity.class)
                    .putExtra(TicketmasterPresSSOLoginActivity.TM_SSO_TOKEN, event.getToken())
                    .putExtra(TicketmasterPresSSOLoginActivity.EXTRA_FEATURE_LAUNCH_URL, event.getYCUrl())
                    .putExtra(TicketmasterPresSSOLoginActivity.EXTRA_SSO_EMBEDDED_MODE, event.isEmbeddedMode())
                    .putExtra(TicketmasterPresSSOLoginActivity.EXTRA_TM_SSO_HOST_LOGIN, event.isHostLogin())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }));
        subscriptions.add(RxBus.getInstance().register(TMSSOLogoutEvent.class, event -> TicketmasterPresSSOLoginActivity.unlinkTMtoSSO()));
        // Until this fetch returns, the config restored from preferences is used. Only a non-null
        // result replaces and saves it, so a failed fetch keeps the old config.
        EXECUTOR.execute(() -> {
            SSOResult<SSOConfigData> result = new SSOMethod<>("/sso/config", null, SSOConfigData.class).execute();
            if (result.resource != null) {
                ssoConfig = result.resource;
                save("config", ssoConfig);
            }
        });
    }

    /**
     * Does nothing before init. A null value stores a null string, which removes the key, so the
     * next init restores null.
     */
    private static synchronized void save(String key, Object value) {
        if (prefs != null)
            prefs.edit().putString(key, value != null ? SSOMethod.GSON.toJson(value) : null).apply();
    }

    public static SSOConfigData getSSOConfig() {
        return ssoConfig;
    }

    public static SSOConfigData.Workflow getWorkflow(SSOConfigData.WorkflowType type) {
        // Returns the first workflow of that type, or null without a config or a match.
        if (ssoConfig != null)
            for (SSOConfigData.Workflow workflow : ssoConfig.workflows)
                if (workflow.type == type)
                    return workflow;
        return null;
    }

    /** The settings of an account type; empty when the configuration names none. */
    public static SSOConfigData.AuthAccountConfig getAuthAccountConfig(AuthenticationType type) {
        // Compares the enum name exactly and with case, unlike getFeature, and gives a new empty
        // config rather than null.
        if (ssoConfig != null)
            for (SSOConfigData.AuthAccountConfig config : ssoConfig.accounts)
                if (type.name().equals(config.type))
                    return config;
        return new SSOConfigData.AuthAccountConfig();
    }

    private static SSOConfigData.Feature getFeature(String featureType) {
        // Returns the first feature whose type matches without case, or null when there is no
        // config or no match.
        if (ssoConfig != null)
            for (SSOConfigData.Feature feature : ssoConfig.features)
                if (feature.type != null && feature.type.equalsIgnoreCase(featureType))
                    return feature;
        return null;
    }

    /** Whether the feature needs sign-in. */
    public static boolean isSSOFeature(String featureType) {
        return getFeature(featureType) != null;
    }

    /** Whether the user is signed in with an account the feature accepts. */
    public static boolean isFeatureAuthenticated(String featureType) {
        SSOConfigData.Feature feature = getFeature(featureType);
        // A feature with no authTypes accepts any sign-in. Otherwise the sign-in type or any
        // linked account must be in the list; for example, authTypes ["B"] with auth_type "A" and
        // linked ["B"] is true.
        if (!isUserAuthenticated() || feature == null)
            return false;
        if (feature.authTypes.isEmpty() || feature.authTypes.contains(ticketInfo.auth_type))
            return true;
        for (String type : feature.authTypes)
            if (ticketInfo.linked.contains(type))
                return true;
        return false;
    }

    public static boolean userHasAcceptedTnCs(SSOConfigData.SSOFeatureType featureType) {
        // Needs a valid sign-in; it then looks for the feature type's string form among the terms
        // the ticket records as accepted.
        return isUserAuthenticated() && ticketInfo.accepted_tncs.contains(SSOConfigData.SSOFeatureType.toString(featureType));
    }

    /** The feature's sign-on page in SSOWebActivity; the page opens ycUrl (its "ycUrl" parameter) once the user is in. */
    public static Intent initLandingPage(Context context, String featureType, YCUrl ycUrl, boolean modal) {
        SSOConfigData.Feature feature = getFeature(featureType);
        // An unknown feature gives a null url and title, and SSOWebActivity receives both as null
        // extras.
        String url = feature != null ? feature.landingPageUrl : null;
        if (url != null && ycUrl != null)
            url = Uri.parse(url).buildUpon().appendQueryParameter("ycUrl", ycUrl.toStringUrl()).build().toString();
        return webPage(context, url, feature != null ? feature.title : null);
    }

    /** An SSOWebActivity intent for a page of the sign-on site. */
    public static Intent webPage(Context context, String url, String title) {
        // These extra keys must match the ones SSOWebActivity reads.
        return new Intent(context, SSOWebActivity.class)
                .putExtra("Web activity extra url", url)
                .putExtra("Web activity extra title", title);
    }

    public static boolean isUserAuthenticated() {
        // Reads the field once, so a concurrent sign-out cannot null it between the checks; the
        // expiry is compared with the device clock.
        AuthTicketInfo info = ticketInfo;
        return info != null && info.ticket != null && info.expiration_abs_millis > System.currentTimeMillis();
    }

    public static boolean isAccountLinked(AuthenticationType type) {
        return isUserAuthenticated() && ticketInfo.linked.contains(type.name());
    }

    public static AuthenticationType getAuthType() {
        // valueOf throws IllegalArgumentException when auth_type is not the name of an
        // AuthenticationType constant.
        return isUserAuthenticated() && ticketInfo.auth_type != null ? AuthenticationType.valueOf(ticketInfo.auth_type) : null;
    }

    public static String getCachedAccessTicket() {
        // Skips the expiry check that the other getters make, so an expired ticket is still
        // returned.
        AuthTicketInfo info = ticketInfo;
        return info != null ? info.ticket : null;
    }

    public static String getYinzId() {
        // Gives "" when signed out; storeDevice then sends the device without a user.
        return isUserAuthenticated() && ticketInfo.yinz_id != null ? ticketInfo.yinz_id : "";
    }

    public static SegmentationToken getSegmentationToken() {
        return isUserAuthenticated() ? ticketInfo.segmentation : null;
    }

    /** The segmentation token's text ("" without one), for request headers. */
    public static Observable<String> getSegmentationTokenStringObservable() {
        // fromCallable runs at subscription time, so each subscriber gets the token in force then,
        // not when the observable was made.
        return Observable.fromCallable(() -> {
            SegmentationToken token = getSegmentationToken();
            return token != null && token.getToken() != null ? token.getToken() : "";
        });
    }

    /** The profile read last; empty when signed out. */
    public static ProfileData getStoredUserProfile() {
        // Gives a fresh empty profile when signed out or when none has been kept.
        return profile != null && isUserAuthenticated() ? profile : new ProfileData();
    }

    /** Adds values the sign-on server gave to the kept profile. */
    public static synchronized void storeProfile(ProfileData values) {
        // Values are added over a copy of the kept profile, and the copy then replaces it, so a
        // reader holding the old instance never sees a half-merged one.
        ProfileData merged = new ProfileData();
        if (profile != null)
            merged.putAll(profile);
        merged.putAll(values);
        profile = merged;
        save("profile", profile);
    }

    /** Signs in with the credentials of the given account type. */
    public static void authenticateUser(AuthenticationType type, AccountRequestListener listener, AccountCredentials credentials) {
        // Null credentials send an empty body.
        Map<String, String> body = credentialsBody(credentials);
        accountRequest(AccountRequestType.AUTHENTICATE, "/sso/auth/" + type.name(), body, type, listener);
    }

    /** Creates a Belravel account, linked to the third-party account when its credentials are given. */
    public static void registerAccount(AccountRequestListener listener, AccountCredentials credentials, AccountCredentials thirdParty) {
        Map<String, String> body = credentialsBody(credentials);
        if (thirdParty != null) {
            // thirdParty.type must be non-null, because its name is taken without a check.
            body.put("link_type", thirdParty.type.name());
            body.put("link_token", thirdParty.token);
        }
        // The app's own account type is passed as the sign-in type, so registration is followed by
        // the profile read, the device store and the login event.
        accountRequest(AccountRequestType.REGISTER, "/sso/register", body, AuthenticationType.BELRAVEL, listener);
    }

    public static void linkAccount(AccountRequestListener listener, AccountCredentials credentials) {
        // A null sign-in type keeps the earlier auth_type and skips the profile read and the login
        // event.
        accountRequest(AccountRequestType.LINK_ACCOUNT, "/sso/link/" + credentials.type.name(), credentialsBody(credentials), null, listener);
    }

    public static void unlinkAccount(AccountRequestListener listener, AuthenticationType type) {
        accountRequest(AccountRequestType.UNLINK_ACCOUNT, "/sso/unlink/" + type.name(), new HashMap<>(), null, listener);
    }

    private static Map<String, String> credentialsBody(AccountCredentials credentials) {
        // Fields that are null are left out of the body rather than sent as nulls.
        Map<String, String> body = new HashMap<>();
        if (credentials != null) {
            if (credentials.token != null)
                body.put("token", credentials.token);
            if (credentials.email != null)
                body.put("email", credentials.email);
            if (credentials.password != null)
                body.put("password", credentials.password);
        }
        return body;
    }

    /**
     * Sends an account request; the account the server answers with is kept (with signInType as the
     * type signed in with, or the earlier one), and after a sign-in the profile is read, the device
     * stored under the user and YCLoginCompleteEvent posted.
     */
    private static void accountRequest(AccountRequestType requestType, String path, Map<String, String> body,
                                       AuthenticationType signInType, AccountRequestListener listener) {
        EXECUTOR.execute(() -> {
            SSOResult<AuthTicketInfo> result = new SSOMethod<>(path, body, AuthTicketInfo.class).execute();
            AuthTicketInfo info = result.resource;
            if (info != null) {
                // The auth_type becomes the sign-in type when there is one; otherwise the kept
                // ticket's value is carried over, and with no kept ticket whatever the server sent
                // stays.
                if (signInType != null)
                    info.auth_type = signInType.name();
                else if (ticketInfo != null)
                    info.auth_type = ticketInfo.auth_type;
                // The ticket is kept before storeDevice runs, because storeDevice reads the user
                // id from it; keeping it first also means bus listeners see the user signed in
                // when the event arrives.
                ticketInfo = info;
                save("ticket", info);
                if (signInType != null) {
                    SSOResult<ProfileData> read = new SSOMethod<>("/sso/profile", null, ProfileData.class).execute();
                    if (read.resource != null)
                        storeProfile(read.resource);
                    storeDevice();
                    RxBus.getInstance().post(new YCLoginCompleteEvent());
                }
            }
            // Runs after every background step has finished. A null resource is reported as a
            // failure with the server's HTTP code and error.
            MAIN.post(() -> {
                if (listener == null)
                    return;
                if (info != null)
                    listener.onSuccess(requestType, info);
                else
                    listener.onFailure(requestType, result.ssoResponse.httpResponseCode, result.ssoResponse.error);
            });
        });
    }

    /** The kept ticket; with validOnly an expired or missing one is a failure. */
    public static void getCachedUserTicket(AccountRequestListener listener, boolean validOnly) {
        AuthTicketInfo info = ticketInfo;
        // Answers on the caller's thread at once, not through the executor or the main handler. A
        // missing ticket, or with validOnly an expired one, gives 401.
        if (info != null && (!validOnly || isUserAuthenticated()))
            listener.onSuccess(AccountRequestType.GET_TICKET, info);
        else
            listener.onFailure(AccountRequestType.GET_TICKET, 401, new SSOErrorResponse("Signed out", "Please sign in."));
    }

    /** Signs out here at once and tells the sign-on server in the background. */
    public static void logoutSync(Context context) {
        // Reads the ticket before clearing it, because the logout body needs it.
        String ticket = getCachedAccessTicket();
        // Clearing happens at once, so isUserAuthenticated is false before the server hears of the
        // sign-out. The server call waits behind any queued requests, and its result is ignored.
        ticketInfo = null;
        profile = null;
        save("ticket", null);
        save("profile", null);
        if (ticket != null)
            EXECUTOR.execute(() -> new SSOMethod<Object>("/sso/logout", ticketBody(ticket), Object.class).execute());
    }

    private static Map<String, String> ticketBody(String ticket) {
        Map<String, String> body = new HashMap<>();
        body.put("ticket", ticket);
        return body;
    }

    /** Stores this device (its push token, opt-in and tags, and the signed-in user) in the device store. */
    public static void registerInDeviceStore() {
        // Runs storeDevice on the executor; use this from the main thread.
        EXECUTOR.execute(BelravelAccountManager::storeDevice);
    }

    /** The device store request, on the calling thread; true when the store kept it. */
    public static boolean storeDevice() {
        // Before init there are no preferences, so nothing is sent and false is returned.
        if (prefs == null)
            return false;
        String deviceId = prefs.getString("device id", null);
        // The id is generated once and kept, so the device store sees the same id across launches.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("device id", deviceId).apply();
        }
        Map<String, Object> body = new HashMap<>();
        body.put("device_id", deviceId);
        body.put("application", Config.APP_ID);
        body.put("platform", "android");
        body.put("push_token", BetterC2DMManager.REGISTRATION_KEY);
        body.put("opted_in", BetterC2DMManager.HAS_OPTED_IN);
        body.put("tags", BetterC2DMManager.getAllTags());
        body.put("yinz_id", getYinzId());
        // Makes a blocking network call on the calling thread. Success means only that the
        // response carried no error.
        return new SSOMethod<>("/sso/device", body, Object.class).execute().ssoResponse.error == null;
    }
}
