package com.belravel.nba.mobile.util.urlresolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.belravel.common.android.bus.events.OpenNextOnboardingPageEvent;
import com.belravel.common.android.mode.Mode;
import com.belravel.common.android.mode.ModeManager;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.ui.menu.YinzMenuActivityTest;
import com.belravel.common.android.util.RxBus;
import com.belravel.nba.mobile.application.IntegrationInitializer;
import com.belravel.nba.mobile.home.CardListActivity;
import com.belravel.nba.mobile.home.HomeActivity;
import com.belravel.nba.mobile.home.NBAHomeActivity;
import com.belravel.nba.mobile.media.MediaActivity;
import com.belravel.nba.mobile.media.audio.AudioActivity;
import com.belravel.nba.mobile.media.news.NewsActivity;
import com.belravel.nba.mobile.scores.ScoresActivity;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nfl.titans.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Each yc://feature link the resolvers know, opened from a screen through the resolver that the
 * Application sets up, on feeds from the app server (127.0.0.1:8765).
 */
@RunWith(RobolectricTestRunner.class)
public class ResolversTest
{
    private final MockWebServer server = new MockWebServer();
    private final Application app = RuntimeEnvironment.getApplication();
    /** The paths and queries asked of the server. */
    private final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    private HomeActivity home;

    @Before
    public void setUp() throws Exception
    {
        server.setDispatcher(new Dispatcher()
        {
            @Override
            public MockResponse dispatch(RecordedRequest request)
            {
                // getPath keeps the query string, so tests can check the parameters sent, such as
                // majorResource=VENUE.
                requests.add(request.getPath());
                // encodedPath drops the query, so a request like /app/News/12?x=y still matches
                // its case.
                switch (request.getRequestUrl().encodedPath())
                {
                    case "/app/Media/Live":
                        return new MockResponse().setBody("<Media><Section><Item Id=\"l1\" Type=\"VIDEO\" Title=\"Live now\"/></Section></Media>");
                    case "/app/News/12":
                        return new MockResponse().setBody("<Media><Section><Item Id=\"n1\" Title=\"Camp opens\"/></Section></Media>");
                    case "/app/Scores":
                        return new MockResponse().setBody("<Schedule><Section Heading=\"Week 1\">"
                                + "<Game Id=\"g1\" Home=\"true\" Type=\"FINAL\" Result=\"W 24-17\"><Opponent TriCode=\"MIA\"/></Game>"
                                + "<Game Id=\"g2\" Home=\"false\" DateText=\"SUN 9/14\"><Opponent TriCode=\"BUF\"/></Game></Section></Schedule>");
                    case "/modes.xml":
                        return new MockResponse().setBody("<AppModes><Mode Id=\"team\" Name=\"Team\" IsDefault=\"true\"><TitlebarLogo>http://127.0.0.1/team.png</TitlebarLogo></Mode>"
                                + "<Mode Id=\"stadium\" Name=\"Stadium\"><TitlebarLogo>http://127.0.0.1/stadium.png</TitlebarLogo></Mode></AppModes>");
                    default:
                        // Any other path, including the cards and page requests, gets 404; those
                        // tests check only the request or the loaded URL, not a body.
                        return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 8765);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception
    {
        server.shutdown();
        // the next test's Application starts, as a fresh process does, without the modes loaded here
        ModeManager.getModes().clear();
    }

    /** Opens the link from the home screen and starts the screen it opens. */
    private <T extends android.app.Activity> T open(String link, Class<T> screen)
    {
        // The link is resolved from the home screen, so any activity it starts is recorded on
        // home's shadow.
        YCUrlResolver.get().resolveUrl(link, home);
        // getNextStartedActivity consumes the intent, so a later call sees only activities started
        // after this one.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the resolver's own intent, so the link's extras reach it
        // exactly as the app would deliver them.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The first view of the type under root that matches. */
    private static <T extends View> T find(View root, Class<T> type, Predicate<T> match)
    {
        // Depth-first and pre-order: root is tested before its children, so the outermost match
        // wins.
        if (type.isInstance(root) && match.test(type.cast(root)))
            return type.cast(root);
        // The instanceof test sits in the loop condition, so a leaf view runs no iterations and
        // the method falls through to null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
        {
            T found = find(((ViewGroup) root).getChildAt(i), type, match);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The shown view with the text, under root. */
    private static TextView text(View root, String text)
    {
        // isShown skips hidden views, so a hidden view with the same text is not matched.
        return find(root, TextView.class, view -> view.isShown() && text.equals(view.getText().toString()));
    }

    /** The rows of the screen's list, once its feed is in. */
    private static List<String> rows(android.app.Activity screen) throws InterruptedException
    {
        // Takes the first ListView in the window, which assumes each screen shows one list.
        ListView list = find(screen.getWindow().getDecorView(), ListView.class, view -> true);
        // The feed loads asynchronously, so reading the adapter before it has rows would give an
        // empty list.
        YinzMenuActivityTest.waitFor(() -> list.getAdapter().getCount() > 0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        return rows;
    }

    /** yc://feature/HOME of this cards-style app: the launcher's home screen. */
    @Test
    public void homeLinkOpensTheHomeScreen()
    {
        YCUrlResolver.get().resolveUrl("yc://feature/HOME", home);
        // HOME is only checked as a started intent; NBAHomeActivity is not launched.
        assertEquals(NBAHomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** A live media link without a path opens the live media feed. */
    @Test
    public void liveMediaLinkOpensTheLiveMediaList() throws Exception
    {
        // The live flag with no path must lead to /app/Media/Live, the only path that answers with
        // "Live now".
        MediaActivity screen = open("yc://feature/MEDIA?isLiveEvents=true&title=LIVE", MediaActivity.class);
        assertEquals(List.of("Live now"), rows(screen));
        assertNotNull(text(screen.titlebar, "LIVE"));
    }

    @Test
    public void newsLinkOpensTheNewsOfItsId() throws Exception
    {
        // The id becomes the path /app/News/12, whose feed holds the single item "Camp opens".
        assertEquals(List.of("Camp opens"), rows(open("yc://feature/NEWS?id=12", NewsActivity.class)));
    }

    /** The scores list each game: home or away, the opponent, and the result or the date of a game to come. */
    @Test
    public void scoresLinkOpensTheScores() throws Exception
    {
        // g1 is a home game with Type FINAL, so it shows "vs" and its Result. g2 is away and has
        // no result, so it shows "@" and its DateText. Note the two spaces between the opponent
        // and the result or date.
        assertEquals(List.of("vs MIA  W 24-17", "@ BUF  SUN 9/14"), rows(open("yc://feature/SCORES", ScoresActivity.class)));
    }

    @Test
    public void podcastLinkPlaysTheEpisode() throws Exception
    {
        // The url parameter is percent-encoded, and the player must receive it decoded, as checked
        // below. Nothing serves the file; only the path handed to the player is checked.
        AudioActivity screen = open("yc://feature/POD?url=http%3A%2F%2F127.0.0.1%3A8765%2Fpod%2Fep1.mp3&id=ep1&majorResource=PODCASTS", AudioActivity.class);
        VideoView player = find(screen.getWindow().getDecorView(), VideoView.class, view -> true);
        assertEquals("http://127.0.0.1:8765/pod/ep1.mp3", shadowOf(player).getVideoPath());
    }

    /** The choices of a multi-type item: a sheet under the link's title, or a dialog; a choice opens its link. */
    @Test
    public void optionLinkShowsTheChoicesAndAChoiceOpensIt() throws Exception
    {
        // The JSON is encoded as one query value so its quotes, commas and nested link do not
        // split the outer query. The inner POD url stays unencoded inside the JSON.
        String options = Uri.encode("[{\"title\": \"Listen\", \"url\": \"yc://feature/POD?url=http://127.0.0.1/a.mp3\"},"
                + " {\"title\": \"Read\", \"url\": \"yc://feature/NEWS?id=12\"}]");
        // OPTION shows UI in place, so resolveUrl returns no intent.
        assertNull(YCUrlResolver.get().resolveUrl("yc://feature/OPTION?type=SHEET&title=Highlights&options=" + options, home));
        // Idling the main looper lets the sheet's fragment transaction commit before it is looked
        // up by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("MediaOptionSheet");
        View content = sheet.getDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet);
        assertNotNull(text(content, "Highlights"));
        // Choosing "Read" resolves that choice's NEWS link, which starts NewsActivity.
        text(content, "Read").performClick();
        assertEquals(NewsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the choice, and once the looper has run, the sheet has been removed.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("MediaOptionSheet"));

        YCUrlResolver.get().resolveUrl("yc://feature/OPTION?type=DIALOG&options=" + options, home);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The DIALOG type shows an AlertDialog listing the same two options in their JSON order.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getCount());
        // Position 0 is "Listen", whose POD link opens AudioActivity.
        dialog.getListView().performItemClick(null, 0, 0);
        assertEquals(AudioActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** The Ticketmaster purchase link, registered as the home screen starts IntegrationInitializer: its page in a browser tab in the team colour. */
    @Test
    public void ticketmasterPurchaseLinkOpensItsPageOnceTheIntegrationsAreRegistered()
    {
        // Before IntegrationInitializer.init runs, the TM_PURCHASE link resolves to no intent.
        assertNull(YCUrlResolver.get().resolveUrl("yc://feature/TM_PURCHASE?url=https://tickets.example/e/1", home));
        new IntegrationInitializer().init(home);
        YCUrlResolver.get().resolveUrl("yc://feature/TM_PURCHASE?url=https://tickets.example/e/1", home);
        Intent tab = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://tickets.example/e/1", tab.getDataString());
        // The custom tab's toolbar takes the team_primary colour resource.
        assertEquals(ContextCompat.getColor(app, R.color.team_primary), tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
    }

    /** MENU_OPEN opens the side menu's drawer of the screen it is opened from. */
    @Test
    public void menuOpenLinkOpensTheSideMenu()
    {
        // MENU_OPEN acts on the given screen's drawer and returns no intent.
        assertNull(YCUrlResolver.get().resolveUrl("yc://feature/MENU_OPEN", home));
        DrawerLayout drawer = (DrawerLayout) home.superFindViewById(R.id.drawer_layout);
        // The drawer is settled through YinzMenuActivityTest.slide before its open state is read.
        YinzMenuActivityTest.slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    /** A web link (as an ad's page opens): the page in the web screen, under the link's title. */
    @Test
    public void webLinkOpensThePageInTheWebScreen()
    {
        // The page URL is encoded so its colon and slashes stay within the url parameter.
        WebActivity screen = open("yc://feature/WEB?url=" + Uri.encode("http://127.0.0.1:8765/page.html") + "&title=Tickets", WebActivity.class);
        android.webkit.WebView page = find(screen.getWindow().getDecorView(), android.webkit.WebView.class, view -> true);
        assertEquals("http://127.0.0.1:8765/page.html", shadowOf(page).getLastLoadedUrl());
        assertNotNull(text(screen.titlebar, "Tickets"));
    }

    /** A cards link: the card list screen under the link's title, on the cards feed of its path, asked with the link's parameters. */
    @Test
    public void cardsLinkOpensTheCardListOfItsPath() throws Exception
    {
        CardListActivity screen = open("yc://feature/CARDS?path=/Card/Venue&title=VENUE&majorResource=VENUE", CardListActivity.class);
        // The cards feed is asked at the cards base path (/cards) plus the link's path, with
        // majorResource passed along as a query parameter. Only the request is checked, since the
        // server answers it with 404.
        YinzMenuActivityTest.waitFor(() -> requests.stream().anyMatch(path -> path.startsWith("/cards/Card/Venue?") && path.contains("majorResource=VENUE")));
        assertNotNull(text(screen.titlebar, "VENUE"));
    }

    @Test
    public void changeModeLinkSwitchesTheMode() throws Exception
    {
        // Clears any modes a previous app start loaded, so the count below reflects only this
        // feed.
        ModeManager.getModes().clear();
        ModeManager.init(server.url("/modes.xml").toString(), app, new Mode("builtin", "Built-in", null, null, null, true, false));
        // Waits until the list holds two modes, the number the modes feed defines.
        YinzMenuActivityTest.waitFor(() -> ModeManager.getModes().size() == 2);
        assertNull(YCUrlResolver.get().resolveUrl("yc://feature/CHANGE_MODE?id=stadium", home));
        assertEquals("stadium", ModeManager.getCurrentMode().getId());
        // The switch also sets "mode" in ConnectionFactory's default parameters to the new mode
        // id.
        assertEquals("stadium", ConnectionFactory.DEFAULT_PARAMETERS.get("mode"));
    }

    @Test
    public void streamLinkOpensTheStreamInABrowserTab()
    {
        // STREAM needs no integration set-up, unlike TM_PURCHASE; it opens a tab in the same team
        // colour.
        assertNull(YCUrlResolver.get().resolveUrl("yc://feature/STREAM?url=https://stream.example/live", home));
        Intent tab = shadowOf(home).getNextStartedActivity();
        assertEquals("https://stream.example/live", tab.getDataString());
        assertEquals(ContextCompat.getColor(app, R.color.team_primary), tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
    }

    @Test
    public void exitOnboardingLinkAsksForItsPage()
    {
        List<String> pages = new ArrayList<>();
        RxBus.getInstance().register(OpenNextOnboardingPageEvent.class, event -> pages.add(event.pageId));
        assertNull(YCUrlResolver.get().resolveUrl("yc://feature/EXIT_ONBOARDING?pageId=alerts", home));
        // The pageId from the link reaches the bus subscriber before the assertion, with no looper
        // idling in between.
        assertEquals(List.of("alerts"), pages);
    }
}
