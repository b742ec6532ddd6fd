/*
 * Runs real screens of the shell under Robolectric against one MockWebServer on the fixed port
 * 8765. Its dispatcher answers by path: the menu feed, a cards feed, a JSON headline, the splash
 * feed, splash videos and images, and the ads feed, with 404 for anything else. The shell keeps
 * state that outlives an activity: the second splash file, the video helper and the fetched menu.
 * setUp, tearDown and the tests themselves reset that state, since every test runs in the same
 * process. adsJson and splashVideos change what the dispatcher serves for each test. waitFor,
 * slide and rowTitled are public static helpers: they drive the main looper, let a drawer settle
 * and search a view tree.
 */
package com.belravel.common.android.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belravel.common.android.R;
import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.loading.RxLoadingActivity;
import com.belravel.common.android.radio.RadioData;
import com.belravel.common.android.radio.RadioService;
import com.belravel.common.android.ui.tabs.YinzBottomTabBar;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.integrations.ticketmaster.TicketMasterPresLauncherActivity;
import com.belravel.nba.mobile.home.NBAHomeActivity;
import com.belravel.nba.mobile.scores.ScoresActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import rx.Observable;

/**
 * The screen shell: a screen (the Ticketmaster launcher, a first-commit screen) starts with the shell's layout, shows its title bar and the
 * side menu from the menu feed, and a menu entry's link goes to the app's URL resolver; the
 * bottom tabs split the menu by the tab rules; a full-page ad shows once per interval; the
 * loading screens show their feeds; the radio starts only what it may play; the second splash
 * follows the market.
 */
@RunWith(RobolectricTestRunner.class)
public class YinzMenuActivityTest
{
    /** A loading screen over the feed at the cards path plus its id. */
    public static class FeedScreen extends LoadingActivity
    {
        /**
         * Set by populate from the feed's Title attribute; the test waits on it.
         */
        String shown;
        /**
         * populate reads the node that loadWithNode stored, so the test relies on those two being
         * called in that order.
         */
        private Node feed;

        /**
         * This path plus the id 42 has to reach the dispatcher's cards branch, the only one that
         * serves this feed.
         */
        @Override protected int getLoadingPath() { return R.string.cards_server_path; }

        @Override protected String getLoadingId() { return "42"; }

        @Override protected void loadWithNode(Node node) { feed = node; }

        @Override protected void populate() { shown = feed.getAttributeWithName("Title"); }
    }

    public static class Headline
    {
        /**
         * Filled from the JSON field of the same name when the model is built.
         */
        String title;
    }

    /** A model screen over a JSON feed with a header and a query parameter of its own. */
    public static class ModelScreen extends RxLoadingActivity<Headline>
    {
        Headline shown;

        @Override protected void onDataAvailable(Headline data) { shown = data; }

        @Override protected Class<Headline> getClazz() { return Headline.class; }

        /**
         * The base URL plus /Headline; the dispatcher only answers it when the extra parameter
         * below is in the query.
         */
        @Override protected Observable<String> getLoadingUrlObservable() { return Observable.just(BaseConfig.getBaseUrl(null) + "/Headline"); }

        /**
         * Adds team=abc to the query; without it the request falls through to the 404.
         */
        @Override protected Observable<Map<String, String>> getAdditionalParametersMapObservable() { return Observable.just(Collections.singletonMap("team", "abc")); }
    }

    /** A 1x1 PNG image. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    private final MockWebServer server = new MockWebServer();
    /**
     * The body served for the ads feed: an empty JSON object by default, replaced by the tests
     * that need a full-page ad.
     */
    private String adsJson = "{}";
    /** Whether the splash feed's items carry a video beside the image. */
    private boolean splashVideos;

    @Before
    public void setUp() throws Exception
    {
        // The dispatcher reads adsJson and splashVideos at every request, so a change to either
        // takes effect on the next fetch.
        server.setDispatcher(new Dispatcher()
        {
            @Override
            public MockResponse dispatch(RecordedRequest request)
            {
                String path = request.getPath();
                // startsWith matches a path with or without a query string.
                if (path.startsWith("/app/Menu"))
                    return new MockResponse().setBody("<Menu><Entry Id=\"HOME\" Title=\"Home\" Url=\"yc://feature/HOME\"/>"
                            + "<Entry Id=\"SCHED\" Title=\"Scores\" Url=\"yc://feature/SCORES\"/></Menu>");
                if (path.startsWith("/app/cards/42"))
                    return new MockResponse().setBody("<Event Title=\"Concert\"/>");
                if (path.startsWith("/app/Headline?") && path.contains("team=abc"))
                    return new MockResponse().setBody("{\"title\":\"Win\"}");
                // Two Android items: a regular one at version 3 and a market-only one at version
                // 5. The splash test waits for version 5 to know that the market item was picked.
                if (path.startsWith("/config/Splash"))
                    return new MockResponse().setBody("<Splashes>"
                            + "<Item Platform=\"Android\" Version=\"3\" Duration=\"2\"><Url>" + server.url("/img/regular.png") + "</Url>" + video("regular") + "</Item>"
                            + "<Item Platform=\"Android\" MarketOnly=\"true\" Version=\"5\" Duration=\"2\"><Url>" + server.url("/img/market.png") + "</Url>" + video("market") + "</Item>"
                            + "</Splashes>");
                if (path.startsWith("/video/"))
                    return new MockResponse().setBody(path);
                if (path.startsWith("/img/"))
                    return new MockResponse().setBody(new okio.Buffer().write(okio.ByteString.decodeBase64(PNG)));
                if (path.startsWith("/app/Ads"))
                    return new MockResponse().setBody(adsJson);
                return new MockResponse().setResponseCode(404);
            }
        });
        // A fixed port, so starting fails if anything else on the machine holds it.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 8765);
        // the second splash's file is chosen once per process: none yet, as in a new one
        YinzMenuActivity.secondsplashFile = null;
        // the menu feed that an earlier test's screens fetched is fetched again, from this server
        com.belravel.common.android.util.RxBus.getNamedInstance("MODE_UPDATE_BUS")
                .post(new com.belravel.common.android.bus.events.NetworkMenuReloadRequested());
    }

    private String video(String name)
    {
        // Empty unless splashVideos is set, so most tests get splash items with images only.
        return splashVideos ? "<VideoUrl>" + server.url("/video/" + name + ".mp4") + "</VideoUrl>" : "";
    }

    @After
    public void tearDown() throws Exception
    {
        // Reset again here, so a failing test can't leave its file to the next test.
        YinzMenuActivity.secondsplashFile = null;
        server.shutdown();
    }

    /** Runs the main looper until the condition holds (background fetches post their results to it). */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException
    {
        // Up to 600 rounds of 50 ms, about 30 seconds, followed by an assertion so that a timeout
        // fails at the wait rather than at some later check.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The host's part of a drawer's slide: its frames, which Robolectric doesn't draw. */
    public static void slide(androidx.drawerlayout.widget.DrawerLayout drawer)
    {
        // Advances the main looper's clock by one second so the drawer's delayed steps run;
        // computeScroll then continues its settling, and a final drain runs what that posts.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static TextView rowTitled(ViewGroup group, String title)
    {
        // Depth-first search that returns the first TextView whose text equals the title, or null
        // if none matches.
        for (int i = 0; i < group.getChildCount(); i++)
        {
            View child = group.getChildAt(i);
            if (child instanceof TextView && title.equals(((TextView) child).getText().toString()))
                return (TextView) child;
            if (child instanceof ViewGroup)
            {
                TextView found = rowTitled((ViewGroup) child, title);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void screenShowsTitleBarAndMenuWhoseEntryOpensThroughTheUrlResolver() throws Exception
    {
        // Robolectric's setup runs the lifecycle through resume, so the shell's layout, title bar
        // and menu fetch are in place.
        final TicketMasterPresLauncherActivity screen = Robolectric.buildActivity(TicketMasterPresLauncherActivity.class).setup().get();

        assertEquals(View.VISIBLE, screen.titlebar.getVisibility());
        screen.setTitle("Scores");
        TextView title = screen.titlebar.findViewById(R.id.titlebar_title_text_view);
        assertEquals("Scores", title.getText().toString());
        // The menu feed arrives in the background, so its rows only appear after the main looper
        // delivers it.
        waitFor(() -> rowTitled(screen.sideMenu, "Scores") != null);

        rowTitled(screen.sideMenu, "Scores").performClick();
        // Runs main-looper tasks posted with delays of up to 300 ms after the click.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertNotNull(opened);
        // The scores entry's link is expected to open the scores screen.
        assertEquals(ScoresActivity.class.getName(), opened.getComponent().getClassName());
    }

    private static List<NavigationSideMenuEntry> entries(String... urls)
    {
        List<NavigationSideMenuEntry> list = new ArrayList<>();
        for (int i = 0; i < urls.length; i++)
            list.add(new NavigationSideMenuEntry(NodeFactory.nodeFromString(
                    "<Entry Id=\"e" + i + "\" Title=\"T" + i + "\" Url=\"" + urls[i] + "\"/>")));
        return list;
    }

    /** Tabs: a MENU_OPEN entry ends the tabs; an exact fit has no "More" tab; else the last slot is "More". */
    @Test
    public void bottomTabsSplitTheMenuByTheTabRules()
    {
        TicketMasterPresLauncherActivity screen = Robolectric.buildActivity(TicketMasterPresLauncherActivity.class).setup().get();
        // A fresh bar and layout are assigned directly, so loadTabs has somewhere to put the tabs.
        screen.tabBar = new YinzBottomTabBar(screen, null);
        screen.tabBarLayout = new FrameLayout(screen);

        // The MENU_OPEN entry is third, so a, b and that entry make 3 tabs and views, and the 4
        // entries after it stay in the side menu.
        screen.sideMenu.entries = entries("yc://a", "yc://b", "yc://feature/MENU_OPEN", "yc://d", "yc://e", "yc://f", "yc://g");
        screen.loadTabs();
        assertEquals(3, screen.tabs.size());
        assertEquals(3, screen.tabBar.getChildCount());
        assertEquals(4, screen.sideMenu.entries.size());

        // Cleared so that this case starts without the previous case's tabs.
        screen.tabs = null;
        // Five entries fill the five slots exactly: all of them become tabs with no More tab, and
        // the side menu is left empty.
        screen.sideMenu.entries = entries("yc://a", "yc://b", "yc://c", "yc://d", "yc://e");
        screen.loadTabs();
        assertEquals(5, screen.tabBar.getChildCount());
        assertEquals(0, screen.sideMenu.entries.size());

        screen.tabs = null;
        // Seven entries overflow the five slots, so the first 4 become tabs and the fifth slot is
        // More.
        screen.sideMenu.entries = entries("yc://a", "yc://b", "yc://c", "yc://d", "yc://e", "yc://f", "yc://g");
        screen.loadTabs();
        assertEquals(4, screen.tabs.size());
        assertEquals(5, screen.tabBar.getChildCount());
        assertEquals("More", ((TextView) screen.tabBar.getChildAt(4)).getText().toString());
    }

    /** The ads feed's full-page web ad shows at the first resume and not again within its interval. */
    @Test
    public void fullPageAdShowsOncePerInterval() throws Exception
    {
        // An interval of 3600000 ms is one hour, far longer than the test, so the second screen
        // falls within it.
        adsJson = "{\"ads\":[],\"fullPageAds\":{\"interval\":3600000,\"ads\":[{\"id\":\"f1\",\"type\":\"WEB_ADVIEW\",\"html\":\"<p>ad</p>\"}]}}";
        final TicketMasterPresLauncherActivity first = Robolectric.buildActivity(TicketMasterPresLauncherActivity.class).setup().get();
        waitFor(() -> first.superFindViewById(R.id.yinz_menu_full_screen_ad_frame).getVisibility() == View.VISIBLE);
        // While the full-page ad shows, the banner ad frame is expected to stay gone.
        assertEquals(View.GONE, first.superFindViewById(R.id.yinz_menu_ad_frame).getVisibility());

        // Counting requests lets the wait below end as soon as the second screen has made a
        // request, instead of sleeping for a fixed time.
        int before = server.getRequestCount();
        final TicketMasterPresLauncherActivity second = Robolectric.buildActivity(TicketMasterPresLauncherActivity.class).setup().get();
        waitFor(() -> server.getRequestCount() > before);
        // A further second of draining gives the ad a chance to appear before asserting that it
        // stays gone.
        for (int i = 0; i < 10; i++)
        {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, second.superFindViewById(R.id.yinz_menu_full_screen_ad_frame).getVisibility());
    }

    /** Ads are asked for again at each resume: a full-page ad that the feed gains while the screen is paused shows when it resumes. */
    @Test
    public void adsUpdateAgainAfterAPause() throws Exception
    {
        org.robolectric.android.controller.ActivityController<TicketMasterPresLauncherActivity> controller =
                Robolectric.buildActivity(TicketMasterPresLauncherActivity.class).setup();
        // Waits until the screen's first fetches have started before pausing it.
        waitFor(() -> server.getRequestCount() > 0);
        controller.pause();
        // The feed changes while the screen is paused, so only a fetch made at resume can see the
        // new ad.
        adsJson = "{\"ads\":[],\"fullPageAds\":{\"interval\":3600000,\"ads\":[{\"id\":\"f1\",\"type\":\"WEB_ADVIEW\",\"html\":\"<p>ad</p>\"}]}}";
        controller.resume();
        waitFor(() -> controller.get().superFindViewById(R.id.yinz_menu_full_screen_ad_frame).getVisibility() == View.VISIBLE);
    }

    @Test
    public void loadingScreensShowTheirFeeds() throws Exception
    {
        final FeedScreen feed = Robolectric.buildActivity(FeedScreen.class).setup().get();
        // Concert is the title of the cards/42 feed, so it only appears if the id was part of the
        // request path.
        waitFor(() -> "Concert".equals(feed.shown));

        final ModelScreen model = Robolectric.buildActivity(ModelScreen.class).setup().get();
        waitFor(() -> model.shown != null);
        // Win comes from the JSON body, which the dispatcher only returns when team=abc is in the
        // query.
        assertEquals("Win", model.shown.title);
    }

    /** An unfenced stream starts the radio service; a fenced one waits while location services are off. */
    @Test
    public void radioStartsOnlyWhatItMayPlay()
    {
        Application app = RuntimeEnvironment.getApplication();
        TicketMasterPresLauncherActivity screen = Robolectric.buildActivity(TicketMasterPresLauncherActivity.class).setup().get();
        // A fenced stream: toggling the radio is expected to start no service.
        screen.setRadioStream(new RadioData(NodeFactory.nodeFromString(
                "<Radio><Stream Id=\"r1\" Label=\"Live\" Url=\"http://127.0.0.1/fenced.mp3\" IsEnabled=\"true\" IsFenced=\"true\"/></Radio>")));
        screen.toggleRadio();
        // getNextStartedService takes started intents off Robolectric's queue, so the check below
        // only sees services started after this one.
        assertNull(shadowOf(app).getNextStartedService());

        screen.setRadioStream(new RadioData(NodeFactory.nodeFromString(
                "<Radio><Stream Id=\"r2\" Label=\"Live\" Url=\"http://127.0.0.1/live.mp3\" IsEnabled=\"true\"/></Radio>")));
        screen.toggleRadio();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RadioService.class.getName(), started.getComponent().getClassName());
        // RadioService.url is static and is expected to hold the unfenced stream's URL.
        assertEquals("http://127.0.0.1/live.mp3", RadioService.url);
    }

    /** The launcher asks for the splash feed at the program's setting; in the home market the second splash is its market-only image, kept with its version. */
    @Test
    public void secondSplashInMarketIsTheMarketImage() throws Exception
    {
        // PicassoProvider is set up before any screen starts, so Picasso has its context when the
        // splash images are fetched.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // The home market is set before the launch so that the market-only splash item is chosen.
        YinzMenuActivity.setMarket("I");
        final NBAHomeActivity home = Robolectric.buildActivity(NBAHomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Version 5 belongs to the market-only item, so reaching it shows that this item was kept.
        waitFor(() -> "5".equals(home.getCurrentSplashVersion()));
        assertTrue(new File(home.getFilesDir(), "Images/market_splash.jpg").exists());
        // No recorded request may be for the regular item's image, so only the market image was
        // downloaded.
        for (int i = 0; i < server.getRequestCount(); i++)
            assertTrue(!server.takeRequest().getPath().equals("/img/regular.png"));
    }

    /** A splash feed's videos are stored at one launch; in the market the next launch plays the market video, whose end leaves the home screen. */
    @Test
    public void nextLaunchPlaysTheStoredSplashVideo() throws Exception
    {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // the video helper is made once per process: none yet, as in a new one
        YinzMenuActivity.videoSplashHelper = null;
        YinzMenuActivity.setMarket("I");
        splashVideos = true;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        try
        {
            // The first launch only fetches and stores the videos, and its activity isn't kept.
            Robolectric.buildActivity(NBAHomeActivity.class, launcher).setup();
            // Read after setup, once the launch has created the helper.
            com.belravel.common.android.util.VideoSplashHelper videos = YinzMenuActivity.videoSplashHelper;
            // Waits until the helper reports its videos ready and the market file is on disk.
            waitFor(() -> videos.hasVideoSplashesReady() && videos.getCurrentMarketOnlyVideoSplash().exists());

            // A second launch with the same intent is the one expected to play the stored market
            // video.
            NBAHomeActivity home = Robolectric.buildActivity(NBAHomeActivity.class, launcher).setup().get();
            View container = home.superFindViewById(R.id.yinz_menu_second_video_splash_container);
            android.widget.VideoView video = (android.widget.VideoView) home.superFindViewById(R.id.yinz_menu_second_video_splash);
            waitFor(() -> container.getVisibility() == View.VISIBLE);
            // The video view plays the stored file rather than the remote URL.
            assertEquals(videos.getCurrentMarketOnlyVideoSplash().getAbsolutePath(), shadowOf(video).getVideoPath());
            // The file holds the dispatcher's body for the market video, its own path, which shows
            // that the market video is the one that was saved.
            assertEquals("/video/market.mp4", new String(java.nio.file.Files.readAllBytes(videos.getCurrentMarketOnlyVideoSplash().toPath())));
            assertTrue(((YinzMenuActivity) home).isShowingSplash);
            // Robolectric plays no video, so completion is fired by hand; it is expected to hide
            // the container and end the splash.
            shadowOf(video).getOnCompletionListener().onCompletion(null);
            assertEquals(View.GONE, container.getVisibility());
            assertTrue(!((YinzMenuActivity) home).isShowingSplash);
        }
        finally
        {
            // the next tests' launches have no stored video, as before this one
            YinzMenuActivity.videoSplashHelper.clearVideoSplashCache();
            // Both caches are cleared in finally, so a failing assertion still leaves no stored
            // video for later tests.
            YinzMenuActivity.videoSplashHelper.clearMarketOnlyVideoSplashCache();
        }
    }
}
