/*
 * Starts the whole app from its manifest Application and launcher intent against a MockWebServer
 * that serves files from a feed folder, then checks the home screen's splash, alert, headline
 * carousel and tabs. The dispatcher maps each request path to a file in that folder and splices a
 * fixed alert into the home feed, so the alert appears over the real headline items. setUp binds
 * the server to a fixed port. tearDown first takes any launched activity through its closing
 * lifecycle, then shuts the server down. waitFor polls by alternating real sleeps, which let
 * network threads finish, with main-looper idling.
 */
package com.belravel.nba.mobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.belravel.nba.mobile.gamestats.GameCentreTest.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.nba.mobile.application.NBAMobileApplication;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nfl.titans.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The program's start: the manifest's Application, then the launcher on the start command's feed
 * folder (stubs/feeds/home) served on server_root's port, its home feed with an alert added.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest
{
    /**
     * This is a relative path, resolved against the working directory the tests run in.
     */
    private static final File FEEDS = new File("stubs/feeds/home");
    /**
     * It is spliced in just ahead of the home feed's HeadlineItems element; the test waits for its
     * text and later expects that text gone.
     */
    private static final String ALERT = "<Alerts><Alert Id=\"a1\" Text=\"Gates open at 5\" Url=\"yc://feature/SCORES\"/></Alerts>";

    private final MockWebServer server = new MockWebServer();
    /**
     * It is set only once the test builds the activity, which lets tearDown skip the lifecycle
     * calls when the test fails earlier.
     */
    private ActivityController<NBAHomeActivity> launcher;

    @Before
    public void setUp() throws Exception
    {
        server.setDispatcher(new Dispatcher()
        {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException
            {
                String path = request.getRequestUrl().encodedPath();
                // Tries the bare path, then with .xml, then with .json; the first existing regular
                // file wins. If none exists, the loop ends and the request gets a 404.
                for (String name : new String[]{path, path + ".xml", path + ".json"})
                {
                    File file = new File(FEEDS, name);
                    if (!file.isFile())
                        continue;
                    try
                    {
                        byte[] body = Files.readAllBytes(file.toPath());
                        // Only the home feed is rewritten, and by plain text replacement. A home
                        // feed without the HeadlineItems tag is served unchanged and the alert
                        // never shows.
                        if (path.equals("/app/Home"))
                            body = new String(body, StandardCharsets.UTF_8).replace("<HeadlineItems>", ALERT + "<HeadlineItems>")
                                    .getBytes(StandardCharsets.UTF_8);
                        return new MockResponse().setBody(new Buffer().write(body));
                    }
                    catch (java.io.IOException e)
                    {
                        // The dispatch signature allows only InterruptedException, so a read
                        // failure is rethrown unchecked.
                        throw new IllegalStateException(e);
                    }
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        // The host and port are fixed and match the cards base URL asserted in the test, so the
        // app's configured URLs reach this server. Any other listener already on that port would
        // stop it from starting.
        server.start(InetAddress.getByName("127.0.0.1"), 8765);
        // Sets up Picasso's content provider in the test application before any activity asks
        // Picasso for images.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    @After
    public void tearDown() throws Exception
    {
        // Pause, stop and destroy, in that order, undo the resume that setup() reached.
        if (launcher != null)
            launcher.pause().stop().destroy();
        // The server shuts down after the activity, so the port is free for the next test.
        server.shutdown();
    }

    /** Runs the main looper (and its clock) until the condition holds, for up to 30 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Runs at most 600 rounds of 50 ms, about 30 s of both real and looper time. The condition
        // is checked before each round, so one that already holds costs no waiting.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // A last check turns a timeout into an assertion failure rather than a silent return.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void launcherOpensPastTheSplashWithTheHomeFeedsAlertHeadlineTabsAndCards() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof NBAMobileApplication);
        assertTrue(BaseApplication.urlResolver instanceof YCUrlResolver);
        // The cards base URL already names this server before any feed loads, which shows the
        // app's configuration resolved to the test root.
        assertEquals("http://127.0.0.1:8765/cards", Config.getCardsBaseUrl());

        launcher = Robolectric.buildActivity(NBAHomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        NBAHomeActivity home = launcher.setup().get();
        View screen = home.getWindow().getDecorView();
        View splash = home.superFindViewById(R.id.yinz_menu_splash);
        // All three must hold at once: the splash gone, the spliced alert shown, and a headline
        // from the folder's home feed drawn.
        waitFor(() -> splash.getVisibility() == View.GONE && find(screen, "Gates open at 5") != null
                && find(screen, "Camp opens with a full roster") != null);

        assertTrue(home.titlebar.isShown());
        TabLayout tabs = home.findViewById(R.id.home_screen_tabs);
        // The tab titles come from the feed folder: two of them, in this order.
        assertEquals(2, tabs.getTabCount());
        assertEquals("NEWS", tabs.getTabAt(0).getText().toString());
        assertEquals("EVENTS", tabs.getTabAt(1).getText().toString());
        assertNull(find(screen, "3RD 7:42"));

        // the alert covers the headline carousel until it is dismissed
        home.findViewById(R.id.nba_home_alert_dismiss_button).performClick();
        // Dismissal takes effect asynchronously, so the wait lets the carousel appear; after that
        // the alert's text is gone.
        waitFor(() -> find(screen, "3RD 7:42") != null);
        assertNotNull(find(screen, "2nd & 6 at HOU 34"));
        assertNull(find(screen, "Gates open at 5"));
    }
}
