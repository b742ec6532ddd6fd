/*
 * Exercises sign-on against a local SignOnServer seeded from DATA on port 8765. Setup first
 * re-initialises the push and account managers so the SSO config is fetched from that server. The
 * tests cover each SSO workflow's launch intent, the native login screen with wrong and right
 * passwords, the account kept across re-init, profile reads and segment writes, logout, the SSO
 * web page and its JavaScript bridge, and Presence sign-in linking. They share the static
 * BelravelAccountManager state, a plain host Activity whose shadow records started intents, and
 * the imported waitFor helper.
 */
package com.belravel.nba.mobile.accounts;

import static com.belravel.common.android.ui.menu.YinzMenuActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.belravel.common.android.util.YCUrl;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.integrations.ticketmaster.TicketMasterPresLauncherActivity;
import com.belravel.integrations.ticketmaster.YCTMPresenceLoginAPIInitializer;
import com.belravel.nba.mobile.accounts.api.AuthenticationType;
import com.belravel.nba.mobile.accounts.api.CombinedProfileGETMethod;
import com.belravel.nba.mobile.accounts.api.ProfileSegmentMethod;
import com.belravel.nba.mobile.accounts.data.AccountCredentials;
import com.belravel.nba.mobile.accounts.data.ProfileData;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;
import com.belravel.nba.mobile.accounts.register.YCRegisterAccountActivity;
import com.belravel.nba.mobile.application.IntegrationInitializer;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nfl.titans.R;
import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;
import com.ticketmaster.presencesdk.login.TMLoginApi;

import belravel.signon.SignOnServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/**
 * Sign-on against the sign-on server's stand-in (server_root, 127.0.0.1:8765), with the app's
 * set-up done as the Application does it: the SSO workflows, the login screen, the account kept
 * and its profile, the sign-on web page and its bridge, Ticketmaster Presence linking and the
 * loyalty link.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * Seeds the server with seven workflow types, the Presence workflow's login step (host key,
     * display name, SSO flag, branding colour), a Facebook account, and a LOYALTY feature with
     * landing and hub URLs. It also holds one user whose accepted terms include LOYALTY and a
     * BELRAVEL token "web-ticket" that maps to that user.
     */
    private static final String DATA = "{\"config\": {"
            + "\"workflows\": [{\"type\": \"BELRAVEL_LOGIN\"}, {\"type\": \"BELRAVEL_REGISTER\"}, {\"type\": \"FACEBOOK\"},"
            + " {\"type\": \"ONESPORT\"}, {\"type\": \"FF_REGISTER\"}, {\"type\": \"YC_URL\"},"
            + " {\"type\": \"TICKETMASTER_PRESENCE\", \"steps\": [{\"name\": \"login\", \"extraData\": {\"hostKey\": \"presence-host\","
            + "   \"teamDisplayName\": \"Titans\", \"logInToSSO\": true, \"brandingColor\": \"#4B92DB\"}}]}],"
            + " \"accounts\": [{\"type\": \"FACEBOOK\", \"permissions\": [\"public_profile\"]}],"
            + " \"features\": [{\"type\": \"LOYALTY\", \"title\": \"Rewards\", \"authTypes\": [\"BELRAVEL\"],"
            + "   \"landingPageUrl\": \"http://127.0.0.1:8765/sso/page/rewards\", \"hubUrl\": \"http://127.0.0.1:8765/sso/page/hub\"}]},"
            + " \"users\": {\"fan@example.com\": {\"password\": \"secret\", \"yinz_id\": \"yinz-1\", \"accepted_tncs\": [\"LOYALTY\"],"
            + "   \"profile\": {\"basic\": {\"first_name\": \"Sam\"}, \"address\": {\"city\": \"Nashville\"}}}},"
            + " \"tokens\": {\"BELRAVEL\": {\"web-ticket\": \"fan@example.com\"}}}";

    private SignOnServer server;
    private Application app;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = new SignOnServer(new JSONObject(DATA)).start(8765);
        app = RuntimeEnvironment.getApplication();
        // the Application's managers start again, now with the sign-on server up
        BetterC2DMManager.init(app);
        BelravelAccountManager.init(app);
        // Later workflow launches take extra data, such as the Presence host key, from this
        // config, so the tests must not start before it has loaded.
        waitFor(() -> BelravelAccountManager.getSSOConfig() != null);
        // A bare Activity is enough as host: it starts the SSO screens and resolves URLs, and its
        // shadow keeps the intents it started.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Signs in directly through the account manager, with the credentials' own type and no host
     * screen, then blocks until the manager reports an authenticated user.
     */
    private void signIn(AccountCredentials credentials) throws InterruptedException {
        BelravelAccountManager.authenticateUser(credentials.type, null, credentials);
        waitFor(BelravelAccountManager::isUserAuthenticated);
    }

    /**
     * Depth-first search of the view tree; it returns the first WebView found in child order, or
     * null when none exists.
     */
    private static WebView webViewOf(android.view.View view) {
        if (view instanceof WebView)
            return (WebView) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = webViewOf(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void ssoManagerStartsTheFlowOfEachWorkflowType() {
        // Sets up the Facebook SDK's init provider under the app's authority before the Facebook
        // workflow starts its activity.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.belravel.nba.mobileapp.FacebookInitProvider");
        SSOManager manager = new SSOManager(host, "yc://feature/LOYALTY");
        ShadowActivity shadow = shadowOf(host);

        manager.launchSSOWorkflow("BELRAVEL_LOGIN", null);
        // Login is started for a result with request code 12, and the intent carries the parsed
        // workflow config as a serializable extra.
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(YCLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(12, login.requestCode);
        assertEquals(SSOConfigData.WorkflowType.BELRAVEL_LOGIN,
                ((SSOConfigData.Workflow) login.intent.getSerializableExtra("LoginActivity workflow config")).type);

        manager.launchSSOWorkflow("BELRAVEL_REGISTER", null);
        ShadowActivity.IntentForResult register = shadow.getNextStartedActivityForResult();
        assertEquals(YCRegisterAccountActivity.class.getName(), register.intent.getComponent().getClassName());
        // Registration uses request code 10, distinct from login's 12, so results can be told
        // apart.
        assertEquals(10, register.requestCode);

        manager.launchSSOWorkflow("ONESPORT", null);
        Intent thirdParty = shadow.getNextStartedActivityForResult().intent;
        assertEquals(YCLoginActivity.class.getName(), thirdParty.getComponent().getClassName());
        // ONESPORT reuses the login screen, but not as account linking; the default of true makes
        // a missing extra fail the check.
        assertFalse(thirdParty.getBooleanExtra("Login Activity is link account", true));
        manager.launchSSOWorkflow("FF_REGISTER", null);
        assertEquals(YCRegisterAccountActivity.class.getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());

        manager.launchSSOWorkflow("FACEBOOK", null);
        assertEquals(FacebookActivity.class.getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());

        manager.launchSSOWorkflow("TICKETMASTER_PRESENCE", null);
        // Presence is started without a result, so it is read from the plain started-activity
        // queue.
        Intent presence = shadow.getNextStartedActivity();
        assertEquals(TicketMasterPresLauncherActivity.class.getName(), presence.getComponent().getClassName());
        // The "#4B92DB" hex from the workflow's extra data arrives as a packed colour int,
        // compared through Color.parseColor.
        assertEquals(Color.parseColor("#4B92DB"), presence.getIntExtra("TM PRESENCE BRANDING COLOR", 0));
        assertTrue(presence.getBooleanExtra("TM SSO for existing users", false));
        // Launching the Presence workflow also initialises the Presence initializer with the host
        // key and SSO flag taken from the workflow's login step.
        assertEquals("presence-host", YCTMPresenceLoginAPIInitializer.instance.params.getHostKey());
        assertTrue(YCTMPresenceLoginAPIInitializer.instance.params.logIntoSSO());

        // a yc:// workflow opens its link once, through the app's URL resolver
        shadow.clearNextStartedActivities();
        manager.launchSSOWorkflow("YC_URL", "yc://feature/LOYALTY");
        Intent landing = shadow.getNextStartedActivity();
        assertEquals(SSOWebActivity.class.getName(), landing.getComponent().getClassName());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void loginScreenSignsInKeepsTheAccountAndSignsOut() throws Exception {
        new SSOManager(host, null).launchSSOWorkflow("BELRAVEL_LOGIN", null);
        // The login screen is built from the exact intent the workflow recorded, so it sees the
        // same workflow config extra.
        YCLoginActivity login = Robolectric.buildActivity(YCLoginActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) login.findViewById(R.id.sso_email)).setText("fan@example.com");
        ((EditText) login.findViewById(R.id.sso_password)).setText("wrong");
        login.findViewById(R.id.sso_submit).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // A wrong password yields the server's error in an alert, and the screen stays open so the
        // user can retry.
        assertEquals("The email or password is incorrect.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(BelravelAccountManager.isUserAuthenticated());
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.sso_password)).setText("secret");
        login.findViewById(R.id.sso_submit).performClick();
        // With the right password the screen finishes itself with RESULT_OK after the background
        // sign-in completes.
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("yinz-1", BelravelAccountManager.getYinzId());
        assertEquals("Sam", BelravelAccountManager.getStoredUserProfile().getFirst());
        // The server issues segmentation tokens as "seg-" followed by the yinz id, here
        // "seg-yinz-1".
        assertEquals("seg-yinz-1", BelravelAccountManager.getSegmentationToken().getToken());
        // Device registration reaches the server after sign-in, so the test waits for exactly one
        // device entry before reading its yinz_id.
        waitFor(() -> server.devices.length() == 1);
        assertEquals("yinz-1", server.devices.getJSONObject(server.devices.keys().next()).getString("yinz_id"));

        // the account is kept for the next start
        String ticket = BelravelAccountManager.getCachedAccessTicket();
        // Re-running init, as a new start would, must restore the signed-in state and the same
        // cached access ticket.
        BelravelAccountManager.init(app);
        assertTrue(BelravelAccountManager.isUserAuthenticated());
        assertEquals(ticket, BelravelAccountManager.getCachedAccessTicket());

        // One combined GET returns both the basic and address segments; city comes from address.
        ProfileData profile = new CombinedProfileGETMethod("basic,address").execute().resource;
        assertEquals("Nashville", profile.get("city").value);
        // The segment write must change the user on the server and also update the locally stored
        // profile.
        assertEquals(200, new ProfileSegmentMethod("basic", Collections.singletonMap("first_name", "Ana")).execute().ssoResponse.httpResponseCode);
        assertEquals("Ana", server.user("fan@example.com").getJSONObject("profile").getJSONObject("basic").getString("first_name"));
        assertEquals("Ana", BelravelAccountManager.getStoredUserProfile().getFirst());

        // logoutSync clears local authentication and the stored profile at once; the server's
        // logout request follows asynchronously, hence the wait.
        BelravelAccountManager.logoutSync(app);
        assertFalse(BelravelAccountManager.isUserAuthenticated());
        assertTrue(BelravelAccountManager.getStoredUserProfile().isEmpty());
        waitFor(() -> server.requests.contains("POST /sso/logout"));
        // After logout, the same profile request answers 401.
        assertEquals(401, new CombinedProfileGETMethod("basic").execute().ssoResponse.httpResponseCode);
    }

    @Test
    public void ssoWebPageBridgeOpensLinksAndSignsInWithTheTicket() throws Exception {
        // DO_NOT_LAUNCH makes the resolver return the intent without starting it, so the page can
        // be built from it.
        Intent intent = YCUrlResolver.get().resolveUrl(new YCUrl("yc://feature/LOYALTY"), host, URLResolver.LaunchType.DO_NOT_LAUNCH);
        SSOWebActivity page = Robolectric.buildActivity(SSOWebActivity.class, intent).setup().get();
        WebView webView = webViewOf(page.getWindow().getDecorView());
        // The landing URL gains a ycUrl query parameter holding the URL-encoded original link.
        assertEquals("http://127.0.0.1:8765/sso/page/rewards?ycUrl=yc%3A%2F%2Ffeature%2FLOYALTY", shadowOf(webView).getLastLoadedUrl());
        // The page exposes its bridge to JavaScript under the name "YinzNativeApplication".
        YCNativeWebInterface bridge = (YCNativeWebInterface) shadowOf(webView).getJavascriptInterface("YinzNativeApplication");

        bridge.launchFeature("yc://feature/PHONE_CALL?url=5551234");
        // The bridge's work is posted to the main thread, so the looper must idle before the
        // phone-call intent appears as tel:5551234.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tel:5551234", shadowOf(page).getNextStartedActivity().getDataString());

        // "web-ticket" is the token DATA maps to the user, so handing it over signs the app in.
        // The page is then called back with setHubValidTicket and the app's own cached access
        // ticket.
        bridge.setAppValidTicket("web-ticket");
        waitFor(BelravelAccountManager::isUserAuthenticated);
        waitFor(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:setHubValidTicket('"
                + BelravelAccountManager.getCachedAccessTicket() + "'"));

        // links the page follows: Google Pay outside the app, yc:// links through the resolver
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://pay.app.goo.gl/checkout"));
        // The pay.app.goo.gl link leaves the app as an ACTION_VIEW intent.
        Intent pay = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("https://pay.app.goo.gl/checkout", pay.getDataString());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "yc://feature/PHONE_CALL?url=1"));
        assertEquals("tel:1", shadowOf(page).getNextStartedActivity().getDataString());
        assertFalse(page.isFinishing());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "yc://feature/PHONE_CALL?url=1&actionAfterSSO=close");
        // actionAfterSSO=close makes the page finish after resolving the link.
        assertTrue(page.isFinishing());

        // signed in with the terms accepted, the loyalty link opens the user hub
        Intent hub = YCUrlResolver.get().resolveUrl(new YCUrl("yc://feature/LOYALTY"), host, URLResolver.LaunchType.DO_NOT_LAUNCH);
        // Signed in, with LOYALTY among the accepted terms, the same link now resolves to the hub
        // URL with the hub button label instead of the landing page.
        assertEquals("http://127.0.0.1:8765/sso/page/hub", hub.getStringExtra("Web activity extra url"));
        assertEquals("GO TO HUB", hub.getStringExtra("Extra default button link label"));
    }

    @Test
    public void presenceSignInIsLinkedToTheAccount() throws Exception {
        // signed out, an embedded link that the server refuses, with nobody listening: its error's OK closes the screen
        Intent refused = new Intent(app, TicketmasterPresSSOLoginActivity.class).putExtra(TicketmasterPresSSOLoginActivity.TM_SSO_TOKEN, "unknown")
                .putExtra(TicketmasterPresSSOLoginActivity.EXTRA_SSO_EMBEDDED_MODE, true);
        TicketmasterPresSSOLoginActivity embedded = Robolectric.buildActivity(TicketmasterPresSSOLoginActivity.class, refused).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(embedded.isFinishing());
        // Clicking OK, then idling the looper so the dialog callback runs, is what finishes the
        // screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(embedded.isFinishing());

        // Linking needs a signed-in account, so the user signs in before the Presence launch.
        signIn(new AccountCredentials(AuthenticationType.BELRAVEL, "fan@example.com", "secret"));
        // as the home screen registers the integrations
        new IntegrationInitializer().init(host);

        // The link's query sets hostKey, logInToSSO and brandingColor; %23FF0000 decodes to
        // "#FF0000", which parses to Color.RED.
        Intent intent = YCUrlResolver.get().resolveUrl(new YCUrl("yc://feature/TM_PRESENCE?hostKey=linking-host&logInToSSO=true&brandingColor=%23FF0000"),
                host, URLResolver.LaunchType.DO_NOT_LAUNCH);
        assertEquals(TicketMasterPresLauncherActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("TM SSO for existing users", false));
        assertEquals(Color.RED, intent.getIntExtra("TM PRESENCE BRANDING COLOR", 0));
        TicketMasterPresLauncherActivity launcher = Robolectric.buildActivity(TicketMasterPresLauncherActivity.class, intent).setup().get();

        // the host's part: Presence reports the user's sign-in
        launcher.onLoginSuccessful(TMLoginApi.BackendName.ARCHTICS, "tm-token");
        // Presence's success callback starts the linking screen from the application context, so
        // the intent is recorded on the application's shadow, not the launcher's.
        Intent linking = shadowOf(app).getNextStartedActivity();
        assertEquals(TicketmasterPresSSOLoginActivity.class.getName(), linking.getComponent().getClassName());
        TicketmasterPresSSOLoginActivity login = Robolectric.buildActivity(TicketmasterPresSSOLoginActivity.class, linking).setup().get();
        // The linking screen finishes once the server has linked the Ticketmaster Archtics account
        // to the user.
        waitFor(login::isFinishing);
        assertTrue(BelravelAccountManager.isAccountLinked(AuthenticationType.TICKETMASTER_ARCHTICS));
        assertEquals("TICKETMASTER_ARCHTICS", server.user("fan@example.com").getJSONArray("linked").getString(0));

        // linked now; a link without a colour takes the default one again
        Intent again = YCUrlResolver.get().resolveUrl(new YCUrl("yc://feature/TM_PRESENCE?hostKey=linking-host"), host, URLResolver.LaunchType.DO_NOT_LAUNCH);
        // Now linked, the SSO flag must be present and false, since the default of true makes a
        // missing extra fail. Without brandingColor, the colour falls back to the team_primary
        // resource.
        assertFalse(again.getBooleanExtra("TM SSO for existing users", true));
        assertEquals(ContextCompat.getColor(app, R.color.team_primary), again.getIntExtra("TM PRESENCE BRANDING COLOR", 0));
    }
}
