package com.belravel.nba.mobile.home;

import static com.belravel.common.android.ui.menu.YinzMenuActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.belravel.common.android.analytics.events.AnalyticsInMarketStatus;
import com.belravel.common.android.bus.events.PermissionAskedEvent;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.network.OkConnectionFactory;
import com.belravel.common.android.onboarding.modern.ModernOnboardingManager;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.mode.ModeManager;
import com.belravel.nba.mobile.geofence.GeofenceManager;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.gamestats.GameStatsTabActivity;
import com.belravel.nba.mobile.home.data.FilterBarTab;
import com.belravel.nba.mobile.home.data.HomeData;
import com.belravel.nba.mobile.media.news.NewsActivity;
import com.belravel.nba.mobile.onboarding.OnboardingActivity;
import com.belravel.nba.mobile.settings.application.ApplicationSettingsActivity;
import com.belravel.nfl.titans.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;


import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The home screen's checks, as the launcher starts it (NBAHomeActivity on the manifest's
 * Application), on feeds from the app server (127.0.0.1:8765): the version check, the prompts
 * after the splash, the permission results with the geofenced drawer, the market and venue check
 * over https, the NFL DMA check with its auto-redirect, the MEDIA tab of a failed waistband, and a
 * push launch into the game centre.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeChecksTest
{
    /**
     * One server per test instance: launch starts it and tearDown shuts it down, so the fixed port
     * is free again for the next test.
     */
    private final MockWebServer server = new MockWebServer();
    private final Application app = RuntimeEnvironment.getApplication();
    /** Feed bodies by request path. */
    private final Map<String, String> feeds = new ConcurrentHashMap<>();
    /** Each request's path with its query and Authorization header. */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    /** Holds the waistband's answer (404) until the test lets it go. */
    private java.util.concurrent.CountDownLatch waistband = new java.util.concurrent.CountDownLatch(0);

    @Before
    public void setUp() throws Exception
    {
        // the manifest's provider that gives Picasso its context, as Android starts it
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // Modes that earlier tests left in ModeManager's static list go, as in a new process.
        ModeManager.getModes().clear();
        // Runs before any launch, so the home screen starts with the context config already
        // loaded.
        Config.loadContextConfig(RuntimeEnvironment.getApplication());
        // The dispatcher runs on MockWebServer's own threads, which is why feeds and requests are
        // concurrent collections.
        server.setDispatcher(new Dispatcher()
        {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException
            {
                // Only the encoded path, without its query, keys the feeds, so a request for
                // "/LocationCheck?lat=..." is served by the "/LocationCheck" entry.
                String path = request.getRequestUrl().encodedPath();
                // With the default latch of count 0, await returns at once; only the waistband
                // test raises the count to 1 to hold this answer.
                if (path.equals("/cards/Home/Waistband"))
                    waistband.await();
                String auth = request.getHeader("Authorization");
                // Logged after the wait, for example as "/dma/media Bearer <token>", or as the
                // bare path with its query when no Authorization header came.
                requests.add(request.getPath() + (auth != null ? " " + auth : ""));
                String body = feeds.get(path);
                // Any path without a feed gets a 404, which is how the waistband test makes its
                // request fail.
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
    }

    @After
    public void tearDown() throws Exception
    {
        // Frees port 8765 for the next test's launch.
        server.shutdown();
        // Undoes the trust store the https test pointed the JVM at; clearing an unset property
        // does nothing.
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStoreType");
        // Called after the properties are cleared, so no later test starts from the client made
        // under the https test's trust store.
        newHttpClient();
    }

    /** This test's home screen (an earlier test's may still end its splash). */
    private static NBAHomeActivity home;

    /** The home screen as the launcher starts it. */
    private NBAHomeActivity launch() throws Exception
    {
        // Binding the fixed port throws if an earlier server still holds it. Starting here, after
        // the test has filled feeds, means the first request already finds them.
        server.start(InetAddress.getByName("127.0.0.1"), 8765);
        // ACTION_MAIN with CATEGORY_LAUNCHER matches the intent a launcher sends.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup drives create, start, post-create, resume and visible. The result is also kept in
        // the static home so the dialog helpers can tell this test's alerts from earlier ones.
        return home = Robolectric.buildActivity(NBAHomeActivity.class, launcher).setup().get();
    }

    /** The shown alert (the platform's or AppCompat's) of this test's home screen with the title, or null. */
    private static Dialog dialog(String title)
    {
        // Runs pending main-looper work first, so dialogs the screen posted are shown before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // ShadowDialog also keeps dialogs from earlier tests; the owner check below filters them
        // out.
        for (Dialog shown : ShadowDialog.getShownDialogs())
        {
            Context owner = shown.getContext();
            // A dialog's context can be a theme wrapper around the activity. Unwrapping stops at
            // the first Activity, or at a context that is no wrapper.
            while (owner instanceof android.content.ContextWrapper && !(owner instanceof android.app.Activity))
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            if (owner != home)
                continue;
            android.widget.TextView appCompatTitle = shown.findViewById(androidx.appcompat.R.id.alertTitle);
            // Platform AlertDialogs give their title through the shadow, and AppCompat ones only
            // through the alertTitle view; any other dialog yields null.
            CharSequence shownTitle = shown instanceof AlertDialog ? shadowOf((AlertDialog) shown).getTitle()
                    : appCompatTitle != null ? appCompatTitle.getText() : null;
            // String.valueOf turns a missing title into "null", so a dialog without a title
            // matches no real title.
            if (shown.isShowing() && title.equals(String.valueOf(shownTitle)))
                return shown;
        }
        return null;
    }

    private static Dialog awaitDialog(String title) throws InterruptedException
    {
        waitFor(() -> dialog(title) != null);
        // Looks the dialog up again once the wait ends, so the caller gets the shown instance.
        return dialog(title);
    }

    /**
     * which is an AlertDialog BUTTON_ constant. Any dialog that is not a platform AlertDialog is
     * cast to AppCompat's, so another Dialog type throws ClassCastException. Idling afterwards
     * runs what the click posted.
     */
    private static void click(Dialog dialog, int which)
    {
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grantLocation()
    {
        // Granted on the application shadow before launch, so the screen's permission checks
        // already report granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Each fix sits at the geofence feed's centre, inside its 500 m radius, with 20 m accuracy and
     * the current time.
     */
    private static Location location(String provider)
    {
        Location l = new Location(provider);
        l.setLatitude(36.1665);
        l.setLongitude(-86.7713);
        l.setAccuracy(20);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** The next screen of the class that the screen started, or null. */
    private static Intent started(android.app.Activity screen, Class<?> type)
    {
        // Each call pops one intent off the queue, so non-matching intents ahead of the match are
        // consumed and a later call cannot see them.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; )
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName()))
                return next;
        return null;
    }

    /** A new process's shared HTTP client: the app makes its client once, with the trust store of that time. */
    private static void newHttpClient() throws Exception
    {
        // The private static client field is read by reflection; set(null, null) needs no instance
        // because the field is static.
        java.lang.reflect.Field client = OkConnectionFactory.class.getDeclaredField("client");
        client.setAccessible(true);
        client.set(null, null);
    }

    /** A newer required version: the forced prompt, whose button opens the store and closes the app. Root detection is off in the settings. */
    @Test
    public void requiredUpdateShowsTheForcedUpdatePrompt() throws Exception
    {
        // Both flags are true, and the Message text becomes the prompt's body, as asserted below.
        feeds.put("/app/Home/Version", "<Version UpdateAvailable=\"true\" UpdateRequired=\"true\"><Message>Please update</Message></Version>");
        NBAHomeActivity home = launch();

        Dialog prompt = awaitDialog("Update Required");
        assertEquals("Please update", String.valueOf(shadowOf((AlertDialog) prompt).getMessage()));
        // The prompt cannot be dismissed, and the screen stays open until the button is pressed.
        assertFalse(shadowOf((AlertDialog) prompt).isCancelable());
        assertFalse(home.isFinishing());
        click(prompt, AlertDialog.BUTTON_POSITIVE);
        // The store intent is read from the application's queue, and the click has also finished
        // the screen.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(home.isFinishing());
        // where root detection is on, ro.secure is read through getprop, which this host lacks: "" counts as rooted
        assertEquals("", NBAHomeActivity.read("ro.secure"));
    }

    /** After the splash: the push opt-in popup, whose Enable opts in, and, from the 30th open, the rate prompt; AppRate counts the launch. */
    @Test
    public void afterTheSplashThePushAndRatePrompts() throws Exception
    {
        // A count of 30 opens since the last prompt is written before launch; this is the count at
        // which the rate prompt is asserted to appear.
        app.getSharedPreferences("NBAHomeActivity Rate App File", 0).edit()
                .putInt("NBAHomeActivity Opens Since Last Rate Prompt Key", 30).commit();
        NBAHomeActivity home = launch();

        Dialog rate = awaitDialog("Enjoy the app?");
        // In this test it is the negative button that opens the store. Afterwards the rated flag
        // is true and the counter is back at 0.
        click(rate, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(app.getSharedPreferences("NBAHomeActivity Rate App File", 0).getBoolean("NBAHomeActivity Already Rated App Key", false));
        assertEquals(0, app.getSharedPreferences("NBAHomeActivity Rate App File", 0).getInt("NBAHomeActivity Opens Since Last Rate Prompt Key", -1));

        Dialog push = awaitDialog("Push Notifications");
        // The body starts with the push_app_name string, so the check follows that resource rather
        // than a fixed name.
        assertTrue(String.valueOf(shadowOf((AlertDialog) push).getMessage()).startsWith(home.getString(R.string.push_app_name) + " would like to send you push"));
        click(push, AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(ApplicationSettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("Notifications enabled from popup", false));
        // Enable records the acknowledgement in the C2DM preferences and also starts the settings
        // screen with the popup extra.
        assertTrue(app.getSharedPreferences("C2DM Preferences File Name", 0).getBoolean("Pref Has Acked", false));
        // the settings screen opts in; a new process keeps the answer
        Robolectric.buildActivity(ApplicationSettingsActivity.class, settings).setup();
        // Building the settings screen from the popup's intent sets the flag; init then reads the
        // stored answers back.
        assertTrue(BetterC2DMManager.HAS_OPTED_IN);
        BetterC2DMManager.init(app);
        assertTrue(BetterC2DMManager.HAS_OPTED_IN && BetterC2DMManager.HAS_ACKED);
    }

    /**
     * With pages in the onboarding config, the splash hands over to the onboarding screen (44444);
     * its push page takes the place of the push popup, and its result hides the splash.
     */
    @Test
    public void onboardingAfterTheSplash() throws Exception
    {
        // One page, whose actionType is PUSH; the asserts below show that it replaces the push
        // popup.
        feeds.put("/config/Onboarding", "{\"pages\":[{\"id\":\"p1\",\"type\":\"PAGE\",\"actionType\":\"PUSH\"}]}");
        NBAHomeActivity home = launch();
        try
        {
            // The onboarding screen is started for a result, so it sits in the for-result queue
            // rather than the plain one.
            waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
            org.robolectric.shadows.ShadowActivity.IntentForResult onboarding = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(OnboardingActivity.class.getName(), onboarding.intent.getComponent().getClassName());
            assertEquals(44444, onboarding.requestCode);
            assertNull(dialog("Push Notifications"));
            // Feeding RESULT_OK back through the shadow delivers the activity result, after which
            // the splash view is GONE.
            shadowOf(home).receiveResult(onboarding.intent, android.app.Activity.RESULT_OK, null);
            assertEquals(android.view.View.GONE, home.superFindViewById(YinzMenuActivity.RESOURCE_ID_SPLASH).getVisibility());
        }
        finally
        {
            // the config outlives the test, as a process's: an empty one for the next tests, pass or fail
            feeds.put("/config/Onboarding", "{}");
            // reloadConfig calls back once the empty config is loaded. Waiting on the latch keeps
            // the next test from starting while the pages are still set.
            java.util.concurrent.CountDownLatch loaded = new java.util.concurrent.CountDownLatch(1);
            ModernOnboardingManager.reloadConfig(app, loaded::countDown);
            waitFor(() -> loaded.getCount() == 0);
        }
    }

    /**
     * With push opted in and location granted, inside a geofence of the geofences feed the home
     * header gets its drawer after the splash, whose tap opens the fence's link. A location grant
     * asks for background location and reports the location from then on; a microphone grant is posted.
     */
    @Test
    public void locationGrantBringsTheGeofencedDrawer() throws Exception
    {
        // The centre matches location(), and the pair gives the drawer's clickthrough link, a NEWS
        // feature link that the tap below turns into NewsActivity.
        feeds.put("/app/Geofences", "<Geofences><Geofence Latitude=\"36.1665\" Longitude=\"-86.7713\" Radius=\"500\">"
                + "<Pair Key=\"HOME_GEO_DRAWER_CLICKTHROUGH_URL\" Value=\"yc://feature/NEWS?id=9\"/></Geofence></Geofences>");
        grantLocation();
        // A static flag, so it stays set for the rest of the test run.
        BetterC2DMManager.HAS_OPTED_IN = true;
        // The passive fix is in place before launch.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location(LocationManager.PASSIVE_PROVIDER));
        NBAHomeActivity home = launch();
        // The Application's own fence load ran as it was created, before this test's server was up: load
        // them as that start does in a process whose server is up.
        GeofenceManager.init(app, true);
        // The push popup is dismissed first; only then is the drawer awaited.
        click(awaitDialog("Push Notifications"), AlertDialog.BUTTON_NEGATIVE);
        ViewGroup drawers = home.findViewById(R.id.headline_drawer_layout);
        // The wait ends when the drawer layout holds exactly one child, the fence's drawer.
        waitFor(() -> drawers.getChildCount() == 1);
        drawers.getChildAt(0).performClick();
        assertEquals(NewsActivity.class.getName(), started(home, NewsActivity.class).getComponent().getClassName());

        // Cleared first, so the assert below shows that the fine-location grant is what turns
        // reporting on.
        BaseConfig.SERVER_GEO_REPORTING_ENABLED = false;
        home.onRequestPermissionsResult(NBAHomeActivity.REQUEST_FINE_LOCATION, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(BaseConfig.SERVER_GEO_REPORTING_ENABLED);
        // The title is location_permission_popup_title filled with the SDK's app_name string, and
        // it must match exactly.
        Dialog background = awaitDialog(String.format(home.getString(R.string.location_permission_popup_title), home.getString(io.rover.sdk.R.string.app_name)));
        click(background, AlertDialog.BUTTON_POSITIVE);
        // Positive asks for ACCESS_BACKGROUND_LOCATION under REQUEST_BACKGROUND_LOCATION, the last
        // request the shadow recorded.
        assertEquals(NBAHomeActivity.REQUEST_BACKGROUND_LOCATION, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        List<Object> posted = new CopyOnWriteArrayList<>();
        // Registered before the grant so the event is caught when the microphone result is posted.
        RxBus.getInstance().register(PermissionAskedEvent.class, posted::add);
        home.onRequestPermissionsResult(NBAHomeActivity.REQUEST_RECORD_AUDIO, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> posted.size() == 1);
    }

    /**
     * The market and venue checks ask LOC_CHECK_URL over https with the network fix; the answer
     * sets the market (posted for analytics) and the venue status.
     */
    @Test
    public void marketCheckOverHttpsSetsTheMarket() throws Exception
    {
        File store = new File(app.getCacheDir(), "loopback.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "loopback",
                "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
        // Exit code 0 confirms the store was written before it is loaded.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) { keys.load(in, "secret".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are given, so the server presents this certificate; null trust
        // managers and randomness fall back to the defaults.
        tls.init(kmf.getKeyManagers(), null, null);
        // false means plain TLS on the socket, not a proxy tunnel.
        server.useHttps(tls.getSocketFactory(), false);
        // With ALPN off, the exchange stays on HTTP/1.1.
        server.setProtocolNegotiationEnabled(false);
        // A separate JKS trust store holds only the new certificate, and the JVM's trustStore
        // properties point at it so the client accepts the server.
        KeyStore trusted = KeyStore.getInstance("JKS");
        trusted.load(null, null);
        trusted.setCertificateEntry("loopback", keys.getCertificate("loopback"));
        File trustStore = new File(app.getCacheDir(), "trusted.jks");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(trustStore)) { trusted.store(out, "secret".toCharArray()); }
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "JKS");
        // The shared client is reset after the properties are set, so it is not reused from a test
        // with another trust store.
        newHttpClient();

        // InHomeMarket "O" is expected below to yield OUT_OF_MARKET, and InVenue true to make
        // userIsInVenue true.
        feeds.put("/LocationCheck", "<Response><YinzNode InHomeMarket=\"O\" InVenue=\"true\"/></Response>");
        List<AnalyticsInMarketStatus> posted = new CopyOnWriteArrayList<>();
        RxBus.getInstance().register(AnalyticsInMarketStatus.class, posted::add);
        // Clears the market left by other tests, so the wait below sees this check's result.
        YinzMenuActivity.setMarket("");
        grantLocation();
        // The network provider is enabled and given the fix, because the check asks with the
        // network fix.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location(LocationManager.NETWORK_PROVIDER));
        NBAHomeActivity home = launch();

        waitFor(() -> YinzMenuActivity.marketStatus() == BaseConfig.MarketMode.OUT_OF_MARKET && home.userIsInVenue());
        // The logged query carries lat=36.1665, the fix's latitude.
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("/LocationCheck?") && r.contains("lat=36.1665")));
        waitFor(() -> posted.stream().anyMatch(p -> p.market == BaseConfig.MarketMode.OUT_OF_MARKET));
    }

    /**
     * Builds a three-part dotted token: a base64url header, the base64url claims, and a literal
     * "sig" third part.
     */
    private static String jwt(String claims)
    {
        // URL-safe alphabet, a single line and no '=' padding, the form JWT segments use.
        int flags = android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING;
        return android.util.Base64.encodeToString("{\"alg\":\"none\"}".getBytes(), flags) + "."
                + android.util.Base64.encodeToString(claims.getBytes(), flags) + ".sig";
    }

    /**
     * The NFL DMA check: the home feed's DMA node enables it; with location the auto-redirect opens
     * its link once per interval, and the GPS fix runs the check: the sign-on server's token, then
     * the DMA list with it; a matching game in the device's DMA makes it "yes".
     */
    @Test
    public void dmaCheckWithAutoRedirect() throws Exception
    {
        // The home feed enables the DMA node with its list URL on this server and game id
        // shield-1. It also sets an auto-redirect to a NEWS link, one per 3600000 ms, which is one
        // hour.
        feeds.put("/app/Home", "<Home><Lists Default=\"MEDIA\"/><CardTabs Default=\"CARDS\"/><NFLDMA Enabled=\"true\"><URL>http://127.0.0.1:8765/dma/media</URL>"
                + "<CurrentGameShieldId>shield-1</CurrentGameShieldId><AutoRedirect Enabled=\"true\"><TargetUrl>yc://feature/NEWS?id=5</TargetUrl>"
                + "<IntervalMillis>3600000</IntervalMillis><TimesPerInterval>1</TimesPerInterval></AutoRedirect></NFLDMA></Home>");
        // The sign-on answer wraps a token whose claims give DMA 659, country US, platform android
        // and form factor phone.
        feeds.put("/sso/dma/token", "<Auth><VideoToken>" + jwt("{\"dmaCode\":\"659\",\"countryCode\":\"US\",\"platform\":\"android\",\"formFactor\":\"phone\"}")
                + "</VideoToken></Auth>");
        // One item, shield-1, in DMA 659 and US, free for android phones; it matches the game id
        // and every claim of the token, so the check turns "yes".
        feeds.put("/dma/media", "{\"items\":[{\"gameId\":\"shield-1\",\"dmaCodes\":[\"659\"],\"countryCodes\":[\"US\"],"
                + "\"authorizations\":{\"free\":[{\"any\":{\"requirements\":{\"platform\":[\"android\"],\"formFactor\":[\"phone\"]}}}]}}]}");
        grantLocation();
        NBAHomeActivity home = launch();
        // Once the push popup shows, the post-splash steps have run, and the auto-redirect is
        // asserted below.
        awaitDialog("Push Notifications");

        assertEquals(NewsActivity.class.getName(), started(home, NewsActivity.class).getComponent().getClassName());
        // After the one redirect, the interval's redirect counter reads 1.
        assertEquals(1, app.getSharedPreferences(NBAHomeActivity.PREFERENCES_DMA_FILE_NAME, 0).getInt(NBAHomeActivity.PREFERENCES_DMA_AUTOREDIRECT_COUNTER, 0));

        // The GPS fix starts the check.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location(LocationManager.GPS_PROVIDER));
        // the check runs 60 ms after the fix
        waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); return "yes".equals(app.getSharedPreferences(NBAHomeActivity.PREFERENCES_DMA_FILE_NAME, 0).getString(NBAHomeActivity.PREFERENCES_DMA_ENABLED, null)); });
        // The result also goes into the default request parameters under nfldma.
        assertEquals("yes", ConnectionFactory.DEFAULT_PARAMETERS.get("nfldma"));
        // The token request carries an application query parameter, and the media request then
        // carries the token as a Bearer header in the dispatcher's log.
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("/sso/dma/token?") && r.contains("application=")));
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("/dma/media Bearer ")));
    }

    /** A failed waistband request leaves the home screen one MEDIA tab, whose tab views are added on the main thread. */
    @Test
    public void failedWaistbandGivesOneMediaTabOnTheMainThread() throws Exception
    {
        // A fresh latch of count 1 makes the dispatcher hold the waistband request, so the
        // listener is attached before any tab views are added.
        waistband = new java.util.concurrent.CountDownLatch(1);
        NBAHomeActivity home = launch();
        com.google.android.material.tabs.TabLayout tabs = home.findViewById(R.id.home_screen_tabs);
        // tabs.getChildAt(0) is the view holding the tab views; its listener records the thread of
        // each view added.
        List<Thread> adders = new CopyOnWriteArrayList<>();
        ((ViewGroup) tabs.getChildAt(0)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener()
        {
            @Override
            public void onChildViewAdded(android.view.View parent, android.view.View child) { adders.add(Thread.currentThread()); }

            @Override
            public void onChildViewRemoved(android.view.View parent, android.view.View child) { }
        });
        // Releasing the latch lets the 404 go out.
        waistband.countDown();
        waitFor(() -> tabs.getTabCount() == 1);
        // The one tab's tag is a FilterBarTab whose list_type is MEDIA.
        assertEquals(HomeData.ListType.MEDIA, ((FilterBarTab) tabs.getTabAt(0).getTag()).list_type);
        // The list must be non-empty, so at least one view was added, and every addition ran on
        // the main looper's thread.
        assertTrue(!adders.isEmpty() && adders.stream().allMatch(adder -> adder == Looper.getMainLooper().getThread()));
    }

    /** A push launch: the game id the push hands over opens the game centre once. */
    @Test
    public void pushLaunchOpensTheGameCentre() throws Exception
    {
        // Static, and set before launch, as a push hands the id over.
        NBAHomeActivity.LAUNCH_BOX_ID = "g7";
        NBAHomeActivity home = launch();
        Intent game = started(home, GameStatsTabActivity.class);
        assertEquals("g7", game.getStringExtra("Game stats tab activity extra game id"));
        // The field is cleared after use, so a later launch does not open the game again.
        assertNull(NBAHomeActivity.LAUNCH_BOX_ID);
    }
}
