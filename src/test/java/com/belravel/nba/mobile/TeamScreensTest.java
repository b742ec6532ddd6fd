/*
 * Drives the events, event detail, roster, player and watch/listen screens against a local mock
 * server that returns fixed XML for each feed path and 404 for anything else. Each test builds a
 * screen with Robolectric and waits for its feed to arrive over HTTP. It then reads the screen's
 * views and checks which activity a tap starts. setUp starts the server before any screen is
 * built, and tearDown stops it so the next test can bind the same port. The find and layOut
 * helpers locate views by their text and force pages to be created.
 */
package com.belravel.nba.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.belravel.common.android.ui.menu.YinzMenuActivityTest;
import com.belravel.nba.mobile.calendar.events.EventDetailActivity;
import com.belravel.nba.mobile.calendar.events.EventsListActivity;
import com.belravel.nba.mobile.home.cards.ui.AnalyticsReportingCardView;
import com.belravel.nba.mobile.radio.WatchListenPopupActivity;
import com.belravel.nba.mobile.roster.RedesignedRosterActivity;
import com.belravel.nba.mobile.roster.RedesignedRosterFragment;
import com.belravel.nba.mobile.statistics.player.RedesignPlayerActivity;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nfl.titans.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The team screens on feeds from the app server (server_root, 127.0.0.1:8765, the root of
 * base_url; the loading screens' base URL is its /app): events list and event detail, roster and
 * player page, the watch/listen popup.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamScreensTest
{
    /**
     * Two filters and two players: "Quarterback" matches only the first player by exact position,
     * and "RECEIVER" matches the second only when case is ignored. This lets the filter test tell
     * a case-insensitive contains apart from an exact match.
     */
    private static final String ROSTER = "<Roster><Filters><Filter>Quarterback</Filter><Filter>RECEIVER</Filter></Filters><Players>"
            + "<Player Id=\"23\" Name=\"Sam Jones\" PositionLong=\"Quarterback\" Number=\"23\"/>"
            + "<Player Id=\"81\" Name=\"Lee Park\" PositionLong=\"Wide Receiver\" Number=\"81\"/></Players></Roster>";

    /**
     * One server per test instance, so each test gets a fresh dispatcher and request history.
     */
    private final MockWebServer server = new MockWebServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception
    {
        server.setDispatcher(new Dispatcher()
        {
            @Override
            public MockResponse dispatch(RecordedRequest request)
            {
                // Requests are routed on the encoded path alone, so query strings do not change
                // which body comes back.
                String path = request.getRequestUrl().encodedPath();
                // Event 9 has no Date, and the list test expects it to be left out, which gives 2
                // rows from 3 events.
                if (path.equals("/app/Events"))
                    return new MockResponse().setBody("<Events>"
                            + "<Event Id=\"7\" Title=\"Season Kickoff\" Date=\"2026-09-10T19:30:00Z\" DetailType=\"NATIVE\"/>"
                            + "<Event Id=\"8\" Title=\"Fan Fest\" Date=\"2026-09-12T12:00:00Z\" DetailType=\"WEB\" Url=\"http://127.0.0.1/fanfest\"/>"
                            + "<Event Id=\"9\" Title=\"No date\"/></Events>");
                if (path.equals("/app/Event/7"))
                    return new MockResponse().setBody("<Event Id=\"7\" Title=\"Season Kickoff\" Date=\"2026-09-10T19:30:00Z\">"
                            + "<MoreInfo>Gates open at five.</MoreInfo><SubVenue>North Plaza</SubVenue>"
                            + "<TicketUrl>http://127.0.0.1/tickets</TicketUrl><Social><Shareable>true</Shareable></Social></Event>");
                // The same roster answers both the root path, which has a trailing slash, and the
                // path under /app, so whichever URL the screen asks for gets it.
                if (path.equals("/Team/Players/") || path.equals("/app/Team/Players"))
                    return new MockResponse().setBody(ROSTER);
                if (path.equals("/Stats/Player/23"))
                    return new MockResponse().setBody("<PlayerStats MoreUrl=\"http://127.0.0.1/stats/23\">"
                            + "<Player Id=\"23\" Name=\"Sam Jones\"/><LeaderStats>"
                            + "<Stat Name=\"YDS\" ValueShort=\"4.1K\"/><Stat Name=\"TD\" ValueShort=\"31\"/></LeaderStats></PlayerStats>");
                // The tv item points its ImageUrl back at this server. That path has no route and
                // gets a 404, so the test depends only on the item having an image, not on the
                // image loading.
                if (path.equals("/WatchListen"))
                    return new MockResponse().setBody("<WatchListen><Items><Item Type=\"HEADER\" Text=\"Watch or listen\"/>"
                            + "<Item Id=\"tv\" ImageUrl=\"" + server.url("/img/tv.png") + "\" Url=\"yc://feature/LIVE_VIDEO\"/>"
                            + "<Item Id=\"radio\" Type=\"RADIO_BUTTON\" Text=\"Radio\" Url=\"http://127.0.0.1/radio\"/></Items></WatchListen>");
                // Any unrouted path gets a 404. The popup-closing test relies on this for
                // /Missing.
                return new MockResponse().setResponseCode(404);
            }
        });
        // Binds the exact host and port named in the class comment, because the screens build
        // request URLs from that configured root rather than from server.url(). If the port is
        // taken, setUp fails.
        server.start(InetAddress.getByName("127.0.0.1"), 8765);
        // Sets up Picasso's content provider in the test environment, so image loading started by
        // the screens has the context it needs.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    @After
    public void tearDown() throws Exception
    {
        // Frees the fixed port, so the next test's setUp can bind it again.
        server.shutdown();
    }

    /**
     * Throws if the id is missing or is not a TextView. The waits guard against this with a null
     * check where a view may not exist yet.
     */
    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The view showing the text, under root. */
    private static TextView find(View root, String text)
    {
        // Searches depth-first and returns the first view in child order whose text equals the
        // given string exactly. It returns null when no view matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
        {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Lays the screen out, so the carousel makes its pages. */
    private static void layOut(View root)
    {
        // Measures and lays out at a fixed 1080 by 1920. Without this the ViewPager creates no
        // page views, and find would return null.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The list shows the feed's dated events; a WEB event opens its page, a NATIVE one opens no web page. */
    @Test
    public void eventsListShowsTheFeedAndAWebEventOpensItsPage() throws Exception
    {
        EventsListActivity screen = Robolectric.buildActivity(EventsListActivity.class).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        // The count is waited for because the feed arrives over HTTP. The expected 2 is the three
        // events minus the one without a Date.
        YinzMenuActivityTest.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Season Kickoff", find(list.getAdapter().getView(0, null, list), "Season Kickoff").getText().toString());

        list.performItemClick(null, 0, 0);
        // Position 0 is the NATIVE event, and tapping it starts no activity at all.
        assertNull(shadowOf(screen).getNextStartedActivity());
        list.performItemClick(null, 1, 1);
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/fanfest", web.getStringExtra("Web activity extra url"));
        // The "8" here is the tapped event's Id, passed as the web page's analytics minor value.
        assertEquals("8", web.getStringExtra("Web activity extra analytics minor res"));
    }

    /** The event page shows its feed through the ButterKnife binding; the tickets button opens the ticket page, the share icon the share chooser. */
    @Test
    public void eventDetailShowsTheEventAndItsTicketPage() throws Exception
    {
        EventDetailActivity screen = Robolectric.buildActivity(EventDetailActivity.class, EventDetailActivity.createIntent(app, "7")).setup().get();
        // The view is checked for null first, because the layout may not hold the title until the
        // feed has been bound.
        YinzMenuActivityTest.waitFor(() -> screen.findViewById(R.id.event_title) != null && "Season Kickoff".equals(text(screen, R.id.event_title)));
        assertEquals("North Plaza", text(screen, R.id.event_sub_venue));
        assertEquals("Gates open at five.", text(screen, R.id.event_description));
        // The date widget shows the month abbreviation and the day of month on two lines, taken
        // from the feed's Date.
        assertEquals("SEP\n10", text(screen, R.id.date_widget));
        assertEquals(View.VISIBLE, screen.ticketsButton.getVisibility());

        screen.ticketsButton.performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/tickets", web.getStringExtra("Web activity extra url"));

        // Taps every title-bar ImageButton drawn from icon_share. If there is none, no chooser is
        // started and the next line's Intent is null.
        for (int i = 0; i < screen.titlebar.getChildCount(); i++)
        {
            View icon = screen.titlebar.getChildAt(i);
            if (icon instanceof ImageButton && shadowOf(((ImageButton) icon).getDrawable()).getCreatedFromResId() == R.drawable.icon_share)
                icon.performClick();
        }
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share Intent, whose subject is the event title from the feed,
        // where Shareable is true.
        assertEquals("Season Kickoff", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** The roster shows a card per player; a card's tap opens the player page, which shows the player's feed. */
    @Test
    public void rosterCardOpensThePlayerPage() throws Exception
    {
        RedesignedRosterActivity roster = Robolectric.buildActivity(RedesignedRosterActivity.class).setup().get();
        ViewPager pager = roster.findViewById(R.id.roster_carousel);
        YinzMenuActivityTest.waitFor(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        // The card views exist only after layout, so the pager is laid out before they are
        // searched for.
        layOut(roster.getWindow().getDecorView());
        View card = find(pager, "Sam Jones");
        // Climbs from the name's TextView to the enclosing card, because the card, not the text,
        // handles the tap. This assumes such an ancestor exists.
        while (!(card instanceof AnalyticsReportingCardView))
            card = (View) card.getParent();
        assertEquals("#23", find(card, "#23").getText().toString());

        card.performClick();
        Intent next = shadowOf(roster).getNextStartedActivity();
        assertEquals(RedesignPlayerActivity.class.getName(), next.getComponent().getClassName());
        // Builds the player page from the Intent the card started, so the page reads the same
        // extras a real launch would carry.
        RedesignPlayerActivity player = Robolectric.buildActivity(RedesignPlayerActivity.class, next).setup().get();
        YinzMenuActivityTest.waitFor(() -> "Sam Jones".equals(text(player, R.id.redesign_player_page_player_name)));
        assertEquals("YDS", text(player, R.id.redesign_player_page_player_stat1_label));
        assertEquals("31", text(player, R.id.redesign_player_page_player_stat2_value));
        // The feed has two leader stats, so the second stat's container is shown and the third is
        // hidden.
        assertEquals(View.VISIBLE, player.findViewById(R.id.redesign_player_page_player_stat2_container).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.redesign_player_page_player_stat3_container).getVisibility());

        player.findViewById(R.id.redesign_player_page_view_more_button).performClick();
        // The page's MoreUrl becomes the data of the started Intent.
        assertEquals("http://127.0.0.1/stats/23", shadowOf(player).getNextStartedActivity().getDataString());
    }

    /** The filter lists ALL and the feed's filters less the chosen one, and keeps the players whose position contains it, in any case. */
    @Test
    public void rosterFilterKeepsPlayersWhosePositionContainsIt() throws Exception
    {
        RedesignedRosterActivity roster = Robolectric.buildActivity(RedesignedRosterActivity.class).setup().get();
        ViewPager pager = roster.findViewById(R.id.roster_carousel);
        YinzMenuActivityTest.waitFor(() -> pager.getAdapter() != null);
        ViewGroup dropdown = roster.findViewById(R.id.roster_carousel_filter_dropdown_container);

        roster.findViewById(R.id.roster_carousel_selected_category_container).performClick();
        assertEquals(View.VISIBLE, dropdown.getVisibility());
        // With ALL chosen, the list holds the feed's two filters. After RECEIVER is chosen,
        // reopening shows ALL and Quarterback, which is why "ALL" can be found below.
        assertEquals(2, dropdown.getChildCount());
        find(dropdown, "RECEIVER").performClick();
        assertEquals(View.GONE, dropdown.getVisibility());
        // Only the player whose position contains RECEIVER, ignoring case, stays, so the count
        // goes from 2 to 1.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("RECEIVER", text(roster, R.id.roster_carousel_selected_category));

        roster.findViewById(R.id.roster_carousel_selected_category_container).performClick();
        find(dropdown, "ALL").performClick();
        assertEquals(2, pager.getAdapter().getCount());
    }

    /** The roster fragment loads the roster from the app server's base URL into its carousel. */
    @Test
    public void rosterFragmentShowsTheRoster() throws Exception
    {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The first argument comes back as the fragment's analytics major string, as checked at
        // the end.
        RedesignedRosterFragment fragment = RedesignedRosterFragment.newInstance("ROSTER CAROUSEL", "ROSTER");
        // commitNow attaches the fragment synchronously, so getView is not null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ViewPager pager = fragment.getView().findViewById(R.id.roster_carousel);
        YinzMenuActivityTest.waitFor(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("ROSTER CAROUSEL", fragment.getAnalyticsMajorString());
    }

    /** The popup lists the feed's items under its header, an image or a text each; an item's tap opens its link and closes it. */
    @Test
    public void watchListenPopupListsItsItems() throws Exception
    {
        // buildIntent takes the feed path, here at the server root.
        WatchListenPopupActivity popup = Robolectric.buildActivity(WatchListenPopupActivity.class,
                WatchListenPopupActivity.buildIntent(app, "/WatchListen")).setup().get();
        YinzMenuActivityTest.waitFor(() -> "Watch or listen".equals(text(popup, R.id.watch_listen_header)));
        ViewGroup items = popup.findViewById(R.id.watch_listen_items_container);
        // The HEADER item fills the header view instead of the container, so three feed items give
        // two children.
        assertEquals(2, items.getChildCount());
        // The tv item has an ImageUrl and no Text, so its image is shown and its title hidden.
        assertEquals(View.VISIBLE, items.getChildAt(0).findViewById(R.id.item_image).getVisibility());
        assertEquals(View.GONE, items.getChildAt(0).findViewById(R.id.item_title).getVisibility());
        assertEquals("Radio", ((TextView) items.getChildAt(1).findViewById(R.id.item_title)).getText().toString());

        items.getChildAt(1).performClick();
        assertEquals("http://127.0.0.1/radio", shadowOf(popup).getNextStartedActivity().getDataString());
        // A tap both starts the item's link and finishes the popup.
        assertTrue(popup.isFinishing());
    }

    /** A feed that can't be had closes the popup. */
    @Test
    public void popupWithoutItsFeedCloses() throws Exception
    {
        WatchListenPopupActivity popup = Robolectric.buildActivity(WatchListenPopupActivity.class,
                WatchListenPopupActivity.buildIntent(app, "/Missing")).setup().get();
        // /Missing gets the dispatcher's 404, and the popup is expected to finish itself in
        // response.
        YinzMenuActivityTest.waitFor(popup::isFinishing);
    }
}
