/*
 * Drives CardListActivity through Robolectric against feeds served by the GameCentreTest helper.
 * Each test puts feed bodies by path into the helper's map, opens the screen on a CARDS link and
 * waits for the expected item count. It then reads view types, shown texts, taps and recorded
 * requests. Feeds must be in the map before open is called, because the screen asks for its cards
 * as it starts. open and layOut give every position a view holder at once, and texts reads what a
 * card shows, so any adapter position can be asserted on.
 */
package com.belravel.nba.mobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.calendar.events.EventDetailActivity;
import com.belravel.nba.mobile.gamestats.GameCentreTest;
import com.belravel.nba.mobile.gamestats.boxscore.BoxScoreActivity;
import com.belravel.nfl.titans.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The card list screen as a CARDS link opens it (CardListActivity.buildIntent with the link), on a
 * cards feed from the cards server and its cards' data from the app server, both on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class CardListTest
{
    /** The app's servers on loopback, feeds by path. */
    private final GameCentreTest on = new GameCentreTest();
    /**
     * The helper's own map object, so bodies put here are what its servers answer with.
     */
    private final Map<String, String> feeds = on.feeds;
    /**
     * The Robolectric application, used to build the screen's intent and to reach shared
     * preferences and the push manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception
    {
        // Delegates to the helper, so its servers run for every test in this class.
        on.setUp();
    }

    @After
    public void tearDown() throws Exception
    {
        // JUnit runs this after each test whether it passed or failed, so the servers are always
        // stopped.
        on.tearDown();
    }

    /** Opens the link's card list and lays out all its cards. */
    private RecyclerView open(String link, int cards) throws InterruptedException
    {
        // setup() takes the activity through create, start and resume, so it has begun loading by
        // the time it returns.
        CardListActivity screen = Robolectric.buildActivity(CardListActivity.class,
                CardListActivity.buildIntent(app, new YCUrl(link))).setup().get();
        RecyclerView list = screen.findViewById(R.id.card_activity_recycler_view);
        // The adapter fills asynchronously; waiting for the exact count, e.g. 25 for the first
        // test, keeps a half-filled list from reaching the callers.
        HomeStartTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == cards);
        // Laying out once here gives every position a view holder before any caller looks one up.
        layOut(list);
        return list;
    }

    /**
     * The fixed 1080 by 40000 pixel size is far taller than any feed here, so RecyclerView binds
     * every item, not just those in a phone-sized window. findViewHolderForAdapterPosition returns
     * null for positions without a laid-out holder, and texts and the taps would then fail.
     * Calling it again lets adapter changes announced since the last pass reach the views.
     */
    private static void layOut(RecyclerView list)
    {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
    }

    /** The texts of the shown TextViews under view. */
    private static List<String> texts(View view)
    {
        // Depth-first in child order, so the texts keep the view tree's order. Only the view's own
        // visibility is checked, so a visible TextView under a hidden parent still counts; empty
        // texts are dropped.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        // The instanceof test is part of the loop condition, so a view that is not a ViewGroup
        // runs no iterations and no cast is reached.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    static String card(String contentType, String preset, String inner)
    {
        // Its AnalyticsId equals its content type, and inner follows the Style element, e.g. a
        // path(...) element or AdditionalData. Arguments are inserted as they are, so they must
        // not contain quotes or markup.
        return "<Card Type=\"Single\" ContentType=\"" + contentType + "\" AnalyticsId=\"" + contentType + "\"><Style><Presets><Preset>" + preset
                + "</Preset></Presets></Style>" + inner + "</Card>";
    }

    static String path(String path)
    {
        // The Parameters element that gives a card its own data path; e.g.
        // path("/Game/BoxScore/g5") pairs with the /app/Game/BoxScore/g5 feed below.
        return "<Parameters Path=\"" + path + "\"/>";
    }

    /** A card of each content type, its data from a source of the feed or its own path; the signed-out account cards show their empty state. */
    @Test
    public void cardsOfEveryContentTypeShowTheirDataInTheViewTypeOfTheirPreset() throws Exception
    {
        // Twenty-six cards whose order fixes the adapter positions the arrays below check; e.g.
        // position 3 is the E6 GameBox card on /Game/BoxScore/g5. Cards without a Parameters path
        // take their data from the Source of the same content type.
        feeds.put("/cards/Cards/All", "<CardsList><Cards>"
                + card("Media", "A1", "") + card("Media", "Q9", "")
                + card("GameSchedule", "D1", "") + card("GameBox", "E6", path("/Game/BoxScore/g5")) + card("GameBox", "Q9", path("/Game/BoxScore/g6"))
                + card("GameStats", "F22", path("/Game/Stats/g5")) + card("Roster", "F7", "") + card("ScheduleList", "F9", path("/Schedule/Last"))
                + card("TeamStats", "F4", path("/Team/Stats")) + card("GameShots", "F23", path("/Game/Shots/g5"))
                + card("TopCategory", "F6", path("/TopCategories")) + card("PlayerStats", "F13", path("/Stats/Player/22"))
                + card("Events", "H1", "") + card("TeamStatsLeaders", "F5", path("/Team/Stats"))
                + card("PlayerInjuries", "G51", "") + card("TeamInjuries", "Q9", "")
                + card("GameFlow", "G21", path("/Game/Flow/g5"))
                + card("Countdown", "E23", "<AdditionalData><Item Key=\"Date\" Value=\"2020-01-01T00:00:00Z\"/></AdditionalData>")
                + card("SSOProfile", "H15", path("basic") + "<AdditionalData><Item Key=\"welcomeMessage\" Value=\"Hi {{firstName}}\"/></AdditionalData>")
                + card("SSOForm", "H16", path("/Forms/Profile"))
                + card("Ad", "G1", "") + card("MessageCenter", "G56", "") + card("PushToggle", "G55", "")
                + card("AutoRefreshToggle", "G59", "") + card("ArticleTextPicker", "G58", "") + card("AppVersion", "G54", "")
                + "</Cards><Sources><Source ContentType=\"Media\" Path=\"/Media\"/><Source ContentType=\"GameSchedule\" Path=\"/Schedule\"/>"
                + "<Source ContentType=\"Roster\" Path=\"/Team/Players\"/><Source ContentType=\"Events\" Path=\"/Events\"/>"
                + "<Source ContentType=\"PlayerInjuries\" Path=\"/Injuries\"/><Source ContentType=\"TeamInjuries\" Path=\"/Injuries/Team\"/>"
                + "<Source ContentType=\"Ad\" Path=\"/InlineAds\"/><Source ContentType=\"MessageCenter\"/><Source ContentType=\"PushToggle\"/>"
                + "</Sources></CardsList>");
        // The first item's Title is the text expected at position 0, and its Url is the page the
        // first tap must open.
        feeds.put("/app/Media", "<Media><Section><Item Id=\"m1\" Type=\"ARTICLE\" Title=\"Camp opens\" Url=\"http://127.0.0.1/camp\"/>"
                + "<Item Id=\"m2\" Type=\"VIDEO\" Title=\"Highlights\"/></Section></Media>");
        feeds.put("/app/Schedule", "<Schedule><Team Id=\"10\" TriCode=\"TEN\"/><Section Heading=\"REGULAR SEASON\">"
                + "<Game Id=\"g1\" Type=\"FINAL\" Date=\"2026-09-06T17:00:00Z\" Result=\"L 10-13\"><Opponent TriCode=\"HOU\"/></Game></Section></Schedule>");
        // The live box score feeds position 3, where Quarter and Clock are expected together as
        // "Q3 4:12". The final one on g6 feeds position 4, where only "Jets" is checked.
        feeds.put("/app/Game/BoxScore/g5", "<BoxScore GameId=\"g5\" State=\"CURRENT\" Clock=\"4:12\" Quarter=\"Q3\" ScheduleHeader=\"WEEK 5\">"
                + "<HomeTeam Name=\"Titans\" Score=\"17\"/><AwayTeam Name=\"Colts\" Score=\"14\"/></BoxScore>");
        feeds.put("/app/Game/BoxScore/g6", "<BoxScore GameId=\"g6\" State=\"FINAL\" ScheduleHeader=\"WEEK 6\">"
                + "<HomeTeam Name=\"Titans\" Score=\"20\"/><AwayTeam Name=\"Jets\" Score=\"3\"/></BoxScore>");
        feeds.put("/app/Game/Stats/g5", "<GameStats GameId=\"g5\" Heading=\"PASSING\"><Player Id=\"8\" Name=\"W. Levis\" StatLine=\"18/27, 224 YDS\"/></GameStats>");
        feeds.put("/app/Team/Players", "<Roster><Players><Player Id=\"23\" Name=\"Sam Jones\" Position=\"QB\" PositionLong=\"Quarterback\" Number=\"23\"/></Players></Roster>");
        feeds.put("/app/Schedule/Last", "<ScheduleList><Team Id=\"10\" TriCode=\"TEN\"/><Game Id=\"g7\" Result=\"W 24-17\"><Opponent TriCode=\"JAX\"/></Game></ScheduleList>");
        feeds.put("/app/Team/Stats", "<TeamStats Id=\"10\" LeaderHeading=\"TEAM LEADERS\"><Leaders><Player Id=\"22\" Name=\"Derrick Henry\" StatLine=\"1,538 YDS\"/>"
                + "</Leaders><Categories><Category Name=\"RUSHING\"/></Categories></TeamStats>");
        // Served under /cards, unlike the other card data here; position 9 expects its Title
        // "Tickets".
        feeds.put("/cards/TopCategories", "<TopCategories><Category Id=\"TICKETS\" Title=\"Tickets\"/></TopCategories>");
        feeds.put("/app/Stats/Player/22", "<PlayerStats><Player Id=\"22\" Name=\"Derrick Henry\"/><LeaderStats><Stat Name=\"RUSH YDS\" ValueShort=\"1,538\"/></LeaderStats></PlayerStats>");
        feeds.put("/app/Events", "<Events><Event Id=\"7\" Title=\"Season Kickoff\" Date=\"2026-09-10T12:00:00Z\" DetailType=\"NATIVE\"/></Events>");
        feeds.put("/app/Injuries", "<InjuryReport><Injuries><Injury Name=\"T. Burks\" Status=\"OUT\"/></Injuries></InjuryReport>");
        feeds.put("/app/Injuries/Team", "<InjuryReport><Injuries><Injury Name=\"J. Simmons\" Status=\"QUESTIONABLE\"/></Injuries></InjuryReport>");
        feeds.put("/app/Game/Flow/g5", "<GameFlow GameId=\"g5\" State=\"PREVIEW\" Unavailable=\"Kickoff at 1:00 PM\"/>");
        // JSON rather than XML; the Ad card at position 19 shows no text, so its image view's
        // visibility is checked instead.
        feeds.put("/app/InlineAds", "{\"ads\": [{\"id\": \"a1\", \"type\": \"IMAGE\", \"image_url\": \"http://127.0.0.1:8765/img/ad.png\"}]}");
        // No card or Source names this path; the PushToggle card at position 21 is expected to
        // show its "Breaking news" through the push manager's tag data.
        feeds.put("/app/Push/Tags", "<Tags><Tag Id=\"news\" Description=\"Breaking news\"/></Tags>");
        // The MessageCenter card at position 20 is expected to show this message's alert. commit()
        // writes synchronously, so the message is stored before the screen opens.
        app.getSharedPreferences("Message centre", 0).edit()
                .putString("messages", "[{\"title\": \"Gates open\", \"alert\": \"Doors at 5\", \"receiveTime\": 1000}]").commit();
        // Initialised and waited on before open, so tag data exists when the PushToggle card is
        // bound.
        BetterC2DMManager.init(app);
        HomeStartTest.waitFor(() -> BetterC2DMManager.getTagData() != null);

        // 25 items for 26 cards.
        RecyclerView list = open("yc://feature/CARDS?path=/Cards/All&title=ALL", 25);
        // each card in its list place (the GameShots card, which no view type of this league shows, left out),
        // with the view type of its preset (Q9 is no preset: its family's default) and its data
        int[] types = {2000, 2006, 2034, 2056, 2043, 2048, 2058, 2061, 2062, 2068, 2079, 2075, 2072, 2051, 2051, 2080, 2083, 3001, 3002, 3030,
                2088, 2087, 2094, 2093, 2096};
        // One text per position, in the same order as types; null marks the Ad card, which has
        // none. "Hi Fan" is the SSOProfile welcomeMessage with its placeholder filled, and "SAVE",
        // "Auto Refresh", "A" and "Version 1.0" come from no feed here.
        String[] shown = {"Camp opens", "Highlights", "L 10-13", "Q3 4:12", "Jets", "18/27, 224 YDS", "Sam Jones", "W 24-17", "Derrick Henry",
                "Tickets", "1,538", "Season Kickoff", "RUSHING", "T. Burks", "J. Simmons", "Kickoff at 1:00 PM", "00:00:00:00", "Hi Fan", "SAVE",
                null, "Doors at 5", "Breaking news", "Auto Refresh", "A", "Version 1.0"};
        // Checked right after open, without waiting for card data, since the types follow from the
        // presets.
        for (int i = 0; i < types.length; i++)
            assertEquals("card " + i, types[i], list.getAdapter().getItemViewType(i));
        // the cards with a path of their own show their data once it is in
        HomeStartTest.waitFor(() -> {
            // Laid out again on each poll so holders bound before their data came in are rebound.
            // contains lets a card show other texts besides the expected one.
            layOut(list);
            for (int i = 0; i < shown.length; i++)
                if (shown[i] != null && !texts(list.findViewHolderForAdapterPosition(i).itemView).contains(shown[i]))
                    return false;
            return true;
        });
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(19).itemView.findViewById(R.id.card_ad_image).getVisibility());

        // a tap opens what the card names: the article's page, the game, the event
        CardListActivity screen = (CardListActivity) list.getContext();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("http://127.0.0.1/camp", shadowOf(screen).getNextStartedActivity().getStringExtra("Web activity extra url"));
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent game = shadowOf(screen).getNextStartedActivity();
        assertEquals(BoxScoreActivity.class.getName(), game.getComponent().getClassName());
        // g1 is the one game in the /app/Schedule feed that position 2 shows.
        assertEquals("g1", game.getStringExtra("Game stats tab activity extra game id"));
        // Position 11 is the Events card, whose event has DetailType NATIVE.
        list.findViewHolderForAdapterPosition(11).itemView.performClick();
        assertEquals(EventDetailActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** The Ad source's ads fill the feed's Ad cards, its repeated ones included. */
    @Test
    public void inlineAdsStandAtTheFeedsAdCards() throws Exception
    {
        // Three cards in place, then Media and Ad repetitions, then one footer Ad. With eight
        // stories and two ads this gives: 0 story 1, 1 ad a1, 2 story 2, 3 and 4 stories 3 and 4,
        // 5 ad a2, 6 and 7 stories 5 and 6, 8 ad a1, 9 footer ad a2. That is ten items.
        feeds.put("/cards/Cards/Ads", "<CardsList><Cards>" + card("Media", "A1", "") + card("Ad", "G1", "") + card("Media", "A1", "") + "</Cards>"
                + "<Repetitions><Card Type=\"Single\" ContentType=\"Media\" Repetitions=\"2\"><Parameters Cluster=\"2\"/></Card>"
                + "<Card Type=\"Single\" ContentType=\"Ad\" Repetitions=\"2\"/></Repetitions>"
                + "<FooterCards>" + card("Ad", "G1", "") + "</FooterCards>"
                + "<Sources><Source ContentType=\"Media\" Path=\"/Media\"/><Source ContentType=\"Ad\" Path=\"/InlineAds\"/></Sources></CardsList>");
        // Eight articles titled Story 1 to Story 8; only the first six reach the ten items.
        StringBuilder media = new StringBuilder("<Media><Section>");
        for (int i = 1; i <= 8; i++)
            media.append("<Item Id=\"m").append(i).append("\" Type=\"ARTICLE\" Title=\"Story ").append(i).append("\"/>");
        feeds.put("/app/Media", media + "</Section></Media>");
        // Each ad has its own clickthrough_url, so the page a tap opens tells which ad a card
        // holds.
        feeds.put("/app/InlineAds", "{\"ads\": [{\"id\": \"a1\", \"type\": \"IMAGE\", \"image_url\": \"http://127.0.0.1:8765/img/a1.png\", \"clickthrough_url\": \"http://127.0.0.1/a1\"},"
                + "{\"id\": \"a2\", \"type\": \"IMAGE\", \"image_url\": \"http://127.0.0.1:8765/img/a2.png\", \"clickthrough_url\": \"http://127.0.0.1/a2\"}]}");
        RecyclerView list = open("yc://feature/CARDS?path=/Cards/Ads", 10);
        // the feed's cards, then blocks of its repetitions (two stories, an ad) while they last, then its footer ad;
        // the ads in their order, again from the first when they run out
        CardListActivity screen = (CardListActivity) list.getContext();
        // Position and opened URL in one string, so the ads' order and their places are checked by
        // one comparison.
        List<String> ads = new ArrayList<>();
        for (int i = 0; i < 10; i++)
            if (list.getAdapter().getItemViewType(i) == 3030)
            {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                ads.add(i + " " + shadowOf(screen).getNextStartedActivity().getStringExtra("Web activity extra url"));
            }
        assertEquals(List.of("1 http://127.0.0.1/a1", "5 http://127.0.0.1/a2", "8 http://127.0.0.1/a1", "9 http://127.0.0.1/a2"), ads);
        // Position 7 holds the sixth story, as traced above; get(1) is the card's second shown
        // text.
        assertEquals("Story 6", texts(list.findViewHolderForAdapterPosition(7).itemView).get(1));
    }

    /** A card's own data that can't be had leaves the card in its place without data, and it is not asked for again. */
    @Test
    public void cardWhoseDataFailsStaysEmptyAndIsAskedOnce() throws Exception
    {
        // A GameBox card whose own path has no feed, followed by a Media card that loads from its
        // Source.
        feeds.put("/cards/Cards/Game", "<CardsList><Cards>" + card("GameBox", "E6", path("/Game/BoxScore/g9")) + card("Media", "A1", "")
                + "</Cards><Sources><Source ContentType=\"Media\" Path=\"/Media\"/></Sources></CardsList>");
        feeds.put("/app/Media", "<Media><Section><Item Id=\"m1\" Type=\"ARTICLE\" Title=\"Camp opens\"/></Section></Media>");
        RecyclerView list = open("yc://feature/CARDS?path=/Cards/Game", 2);
        // Waits until the failing request has been made, so the checks come after the failure. It
        // also makes the string checked below non-empty, since splitting an empty string still
        // yields one element.
        HomeStartTest.waitFor(() -> !on.requestsTo("/app/Game/BoxScore/g9").isEmpty());
        RecyclerView.ViewHolder game = list.findViewHolderForAdapterPosition(0);
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(game, 0);
        // A real sleep lets a second request, if any, reach the server from another thread; the
        // main looper then runs what was posted meanwhile.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // The failed card keeps its place and its preset's type, the same 2056 as the E6 GameBox
        // card in the first test.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2056, list.getAdapter().getItemViewType(0));
        assertEquals(List.of(), texts(game.itemView));
        // requestsTo gives one line per request, so a single line means the path was asked for
        // once.
        assertEquals(1, on.requestsTo("/app/Game/BoxScore/g9").split("\n").length);
        // The failure does not stop the next card from showing its data.
        assertTrue(texts(list.findViewHolderForAdapterPosition(1).itemView).contains("Camp opens"));
    }
}
