/*
 * Runs NBAHomeActivity through Robolectric against its own MockWebServer. The server's dispatcher
 * answers by path from a map of feed bodies, records every path with its query, and serves a
 * redirecting video stream. Each test builds the home feed through home(), which starts the
 * activity and waits until the headline carousel has the expected page count. The tests then tap
 * pages, buttons and popup rows and read the intents and services the shadows record. tearDown
 * runs the activity down before the server stops.
 */
package com.belravel.nba.mobile.home;

import static com.belravel.common.android.ui.menu.YinzMenuActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.radio.RadioService;
import com.belravel.nba.mobile.gamestats.GameStatsTabActivity;
import com.belravel.nba.mobile.media.MediaActivity;
import com.belravel.nba.mobile.media.news.NewsActivity;
import com.belravel.nba.mobile.video.ima.FullScreenImaVideoPlayerActivity;
import com.belravel.nba.mobile.video.ima.ImaVideoPlayerActivity;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nfl.titans.R;
import com.google.android.material.appbar.AppBarLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The home screen's headline carousel, from the home feed of the app server (127.0.0.1:8765): its taps and the title bar's scorebar. */
@RunWith(RobolectricTestRunner.class)
public class HeadlineTest
{
    /**
     * A new server for each test, started on the fixed address the feed URLs name.
     */
    private final MockWebServer server = new MockWebServer();
    /** Feed bodies by request path. */
    private final Map<String, String> feeds = new ConcurrentHashMap<>();
    /** The paths and queries asked of the server. */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Kept so tearDown can run the activity's life cycle down.
     */
    private org.robolectric.android.controller.ActivityController<NBAHomeActivity> started;

    /**
     * GameState is the text the collapsed scorebar is expected to show, with 21 and 17 as the home
     * and away values; &amp; is the XML escape inside Down.
     */
    static final String BOX_SCORE = "<BoxScore GameId=\"1234\" State=\"CURRENT\" Clock=\"4:12\" Quarter=\"Q3\" GameState=\"3RD 4:12\" Down=\"2ND &amp; 7\">"
            + "<HomeTeam Name=\"Titans\" TriCode=\"TEN\" Score=\"21\"/><AwayTeam Name=\"Texans\" TriCode=\"HOU\" Score=\"17\"/></BoxScore>";

    @Before
    public void setUp() throws Exception
    {
        server.setDispatcher(new Dispatcher()
        {
            @Override
            public MockResponse dispatch(RecordedRequest request)
            {
                // getPath keeps the query, which the ads check looks into. The lookup below uses
                // only the encoded path, so a query never changes which feed answers.
                requests.add(request.getPath());
                String path = request.getRequestUrl().encodedPath();
                // The first video URL answers with a 302 to the HD one, so the player's final URI
                // shows whether the redirect was followed.
                if (path.equals("/media/v1.mp4"))
                    return new MockResponse().setResponseCode(302).setHeader("Location", "/media/v1-hd.mp4");
                if (path.equals("/media/v1-hd.mp4"))
                    return new MockResponse().setBody("video");
                String body = feeds.get(path);
                // Any path without a feed gets 404; the second test relies on this to make the ads
                // feed fail.
                return body != null ? new MockResponse().setBody(body) : new MockResponse().setResponseCode(404);
            }
        });
        // Fixed port 8765 because the feed bodies embed absolute URLs on it.
        server.start(InetAddress.getByName("127.0.0.1"), 8765);
        // Robolectric creates no content providers by itself, so Picasso's provider is set up by
        // hand before any image loads.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        feeds.put("/app/Game/BoxScore/1234", BOX_SCORE);
        // The home waistband's one CARDS tab points at /Card/Home, which has no feed.
        feeds.put("/cards/Home/Waistband", "<Waistband><Tab Title=\"FEATURED\"><Action>yc://feature/CARDS?Path=/Card/Home</Action></Tab></Waistband>");
    }

    @After
    public void tearDown() throws Exception
    {
        // Null when a test failed before home() built the activity.
        if (started != null)
            started.pause().stop().destroy();
        server.shutdown();
    }

    /** The home screen on the home feed, once its headline shows the pages. */
    private NBAHomeActivity home(String headlineItems, String rest, int pages) throws InterruptedException
    {
        // The items go inside HeadlineItems, and rest follows it, e.g. the Events list the EVENT
        // page looks its event up in.
        feeds.put("/app/Home", "<Home><State>CURRENT</State><Lists Default=\"CARDS\"/><CardTabs Default=\"CARDS\"/><HeadlineItems>" + headlineItems
                + "</HeadlineItems>" + rest + "</Home>");
        started = Robolectric.buildActivity(NBAHomeActivity.class).setup();
        NBAHomeActivity home = started.get();
        // Waits for the exact page count, e.g. 5 in the first test, so all pages exist before any
        // tap.
        waitFor(() -> pages(home) != null && pages(home).getChildCount() == pages);
        return home;
    }

    /** The headline's pages. */
    private static ViewGroup pages(NBAHomeActivity home)
    {
        ViewGroup scroll = home.getWindow().getDecorView().findViewById(R.id.redesign_headline_headline_scroll);
        // The scroll's first child holds the pages. Returning null while the scroll is absent or
        // empty lets waitFor keep polling.
        return scroll == null || scroll.getChildCount() == 0 ? null : (ViewGroup) scroll.getChildAt(0);
    }

    private static Intent next(NBAHomeActivity home, Class<?> screen)
    {
        // Takes the oldest intent not yet taken; if nothing was started it is null and the next
        // line throws.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A tap on each page opens its page by type: the game centre, the event's web page, the media list, a link in the web page, the video full screen after its pre-roll. */
    @Test
    public void headlineTapOpensItsPageByType() throws Exception
    {
        feeds.put("/Media/Item/v1", "<Media><Section><Item Id=\"v1\" Type=\"VIDEO\" Title=\"Camp day one\" Url=\"http://127.0.0.1:8765/media/v1.mp4\"/></Section></Media>");
        feeds.put("/app/Ads", "{\"config\": {\"preroll\": {\"ad_unit_id\": \"/team/preroll\", \"default_interval\": 1}}}");
        // The static counter's value before this test, so a rise shows a play finished during it.
        int plays = ImaVideoPlayerActivity.PLAYS_SINCE_AD;
        // Five pages in this order: 0 video, 1 box score, 2 event, 3 media link, 4 web site; the
        // taps below use these indices.
        NBAHomeActivity home = home("<Item Title=\"\" Subtitle=\"\" Id=\"v1\" Type=\"VIDEO\"/><Item Title=\"\" Subtitle=\"\" Id=\"1234\" Type=\"BOXSCORE\" League=\"NFL\"/><Item Title=\"\" Subtitle=\"\" Id=\"e1\" Type=\"EVENT\"/>"
                        + "<Item Title=\"\" Subtitle=\"\" Id=\"m1\" Type=\"MEDIA\"><FeatureURL>yc://feature/MEDIA?path=/Media/Highlights&amp;title=HIGHLIGHTS</FeatureURL></Item>"
                        + "<Item Title=\"\" Subtitle=\"\" Id=\"http://127.0.0.1:8765/headline.html\" Type=\"WEBSITE\"/>",
                "<Events><Event Id=\"e1\" Title=\"Fan Fest\" Heading=\"FAN FEST\" Date=\"2026-09-12T12:00:00Z\" DetailType=\"WEB\" Url=\"http://127.0.0.1:8765/fanfest.html\"/></Events>", 5);
        ViewGroup pages = pages(home);

        pages.getChildAt(1).performClick();
        assertEquals("1234", next(home, GameStatsTabActivity.class).getStringExtra("Game stats tab activity extra game id"));

        // The EVENT page matches e1 in the Events list given as rest. DetailType WEB sends it to
        // the web screen, with the event's Url and its Heading as title.
        pages.getChildAt(2).performClick();
        Intent event = next(home, WebActivity.class);
        assertEquals("http://127.0.0.1:8765/fanfest.html", event.getStringExtra("Web activity extra url"));
        assertEquals("FAN FEST", event.getStringExtra("Web activity extra title"));

        pages.getChildAt(3).performClick();
        Intent media = next(home, MediaActivity.class);
        assertEquals("/Media/Highlights", media.getStringExtra("Media Activity extra path"));
        assertEquals("HIGHLIGHTS", media.getStringExtra("Media Activity screen title"));

        // The WEBSITE item's Id is the URL its WebView loads.
        WebView web = pages.getChildAt(4).findViewById(R.id.webViewHeadlineItem);
        assertEquals("http://127.0.0.1:8765/headline.html", shadowOf(web).getLastLoadedUrl());
        // true means the WebView does not load the yc link itself; the app opens NewsActivity for
        // it instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("yc://feature/NEWS?id=12")));
        next(home, NewsActivity.class);

        // the video: its item's title and stream (after redirects) once the pre-roll settings are in and the pre-roll
        // is done, on the headline that shows by then (the home feed's loads and the first showing each build it again;
        // each build loads the item anew, so the item that a tap hands on may be one whose redirect is still to come)
        waitFor(() -> ImaVideoPlayerActivity.PLAYS_SINCE_AD > plays);
        // The pre-roll settings were asked for with major=VIDEO in the query.
        assertTrue(requests.stream().anyMatch(path -> path.startsWith("/app/Ads?") && path.contains("major=VIDEO")));
        waitFor(() -> "Camp day one".equals(((TextView) pages(home).getChildAt(0).findViewById(R.id.headline_video_title)).getText().toString())
                && "http://127.0.0.1:8765/media/v1-hd.mp4".equals(((ShadowVideoView) Shadow.extract(pages(home).getChildAt(0).findViewById(R.id.headline_video))).getVideoURIString()));
        pages(home).getChildAt(0).findViewById(R.id.headline_video_full_screen).performClick();
        // The full-screen player gets the MediaItem itself as a serializable extra.
        MediaItem item = (MediaItem) next(home, FullScreenImaVideoPlayerActivity.class).getSerializableExtra("Video player activity extra media item");
        assertEquals("v1", item.id);
    }

    /** Without pre-roll settings (the ads feed fails), the headline video goes on without its pre-roll. */
    @Test
    public void headlineVideoPlaysWithoutPrerollSettings() throws Exception
    {
        // No /app/Ads feed is put, so the dispatcher answers that request with 404.
        feeds.put("/Media/Item/v1", "<Media><Section><Item Id=\"v1\" Type=\"VIDEO\" Title=\"Camp day one\" Url=\"http://127.0.0.1:8765/media/v1.mp4\"/></Section></Media>");
        int plays = ImaVideoPlayerActivity.PLAYS_SINCE_AD;
        home("<Item Title=\"\" Subtitle=\"\" Id=\"v1\" Type=\"VIDEO\"/>", "", 1);
        // The play count still rises although the ad settings failed.
        waitFor(() -> ImaVideoPlayerActivity.PLAYS_SINCE_AD > plays);
    }

    /** A box score's WATCH_LISTEN button shows the watch/listen popup with the feed's rows; a radio row's tap starts its stream. */
    @Test
    public void watchListenButtonShowsThePopupAndARadioRowStartsItsStream() throws Exception
    {
        // Adds the LISTEN button to the box score by inserting it before the closing tag.
        feeds.put("/app/Game/BoxScore/1234", BOX_SCORE.replace("</BoxScore>",
                "<HeadlineButtons><Button Title=\"LISTEN\" Url=\"yc://feature/WATCH_LISTEN?path=/WatchListen\"/></HeadlineButtons></BoxScore>"));
        // The popup's rows are fetched at the button's path with the game id 1234 appended.
        feeds.put("/app/WatchListen/1234", "<WatchListen><Items><Item Type=\"HEADER\" Text=\"Listen live\"/>"
                + "<Item Id=\"r1\" Type=\"RADIO_BUTTON\" Text=\"Team Radio\" Url=\"yc://feature/PLAY_RADIO?id=r1&amp;url=http://127.0.0.1:8765/radio.mp3\"/></Items></WatchListen>");
        NBAHomeActivity home = home("<Item Title=\"\" Subtitle=\"\" Id=\"1234\" Type=\"BOXSCORE\" League=\"NFL\"/>", "", 1);
        View listen = pages(home).getChildAt(0).findViewById(R.id.home_screen_left_button);
        // The button stays hidden until the box score with its headline buttons is in.
        waitFor(() -> listen.getVisibility() == View.VISIBLE);
        listen.performClick();
        waitFor(() -> popupRows() != null);
        ViewGroup rows = popupRows();
        // Row 0 is the header text; row 1 is the radio button, with its label in button_label.
        assertEquals("Listen live", ((TextView) rows.getChildAt(0)).getText().toString());
        View radio = rows.getChildAt(1);
        assertEquals("Team Radio", ((TextView) radio.findViewById(R.id.button_label)).getText().toString());
        radio.performClick();
        // The radio row starts RadioService, not an activity; the stream URL is the link's url
        // parameter.
        Intent service = shadowOf(home.getApplication()).getNextStartedService();
        assertEquals(RadioService.class.getName(), service.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/radio.mp3", RadioService.url);
    }

    /** The rows of the watch/listen popup, once it shows (the push prompt may show beside it). */
    private static ViewGroup popupRows()
    {
        // Looks through every shown dialog for the one holding the button frame, since another
        // dialog may show as well; null until it appears.
        return ShadowDialog.getShownDialogs().stream().map(d -> (ViewGroup) d.findViewById(R.id.button_frame)).filter(v -> v != null).findFirst().orElse(null);
    }

    private static WebResourceRequest request(String url)
    {
        // Only getUrl carries data; the rest describe a plain main-frame GET from a tap, with no
        // headers.
        return new WebResourceRequest()
        {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /** Once the header collapses, the title bar shows the focused game's scorebar in place of the title; expanded again, the title. */
    @Test
    public void scorebarShowsInTheTitleBarOnceTheHeaderCollapses() throws Exception
    {
        NBAHomeActivity home = home("<Item Title=\"\" Subtitle=\"\" Id=\"1234\" Type=\"BOXSCORE\" League=\"NFL\"/>", "", 1);
        AppBarLayout appBar = home.getWindow().getDecorView().findViewById(R.id.appbar_layout);
        // Collapses without animation, so the change does not wait on animation frames.
        appBar.setExpanded(false, false);
        waitFor(() -> home.showingHeadlineContent);
        View scorebar = home.titlebar.findViewById(R.id.headline_center_top);
        assertNotNull(scorebar);
        // The scorebar text is the feed's GameState, and the two scores sit beside it.
        assertEquals("3RD 4:12", ((TextView) scorebar).getText().toString());
        assertEquals("21", ((TextView) home.titlebar.findViewById(R.id.headline_home_info)).getText().toString());
        assertEquals("17", ((TextView) home.titlebar.findViewById(R.id.headline_away_info)).getText().toString());

        appBar.setExpanded(true, false);
        waitFor(() -> !home.showingHeadlineContent);
        // Expanded again, the scorebar view is taken out of the title bar, not just hidden.
        assertNull(home.titlebar.findViewById(R.id.headline_center_top));
    }
}
