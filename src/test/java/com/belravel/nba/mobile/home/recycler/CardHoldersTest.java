/*
 * Robolectric tests for the home screen's card view holders. Each test parses an inline XML feed
 * with DataConverter into items, wraps one item in a Card, then inflates a holder's layout into a
 * fresh activity and binds it. It then checks the text, visibility and selection the holder
 * produced, and which activity or web page a tap starts. The helpers always run in the order feed,
 * card, bind, then text, cell or tap. The activity and parent container are rebuilt before each
 * test, so views and started-activity queues do not leak between tests.
 */
package com.belravel.nba.mobile.home.recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.appcompat.app.AppCompatActivity;

import com.belravel.common.android.ui.UiUtils;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.calendar.events.EventDetailActivity;
import com.belravel.nba.mobile.gamestats.boxscore.BoxScoreActivity;
import com.belravel.nba.mobile.home.cards.Card;
import com.belravel.nba.mobile.home.cards.DataConverter;
import com.belravel.nba.mobile.home.recycler.eventviewholders.EventH1ViewHolder;
import com.belravel.nba.mobile.home.recycler.eventviewholders.EventH2ViewHolder;
import com.belravel.nba.mobile.home.recycler.eventviewholders.EventH3ViewHolder;
import com.belravel.nba.mobile.home.recycler.eventviewholders.EventH7ViewHolder;
import com.belravel.nba.mobile.home.recycler.customviewholders.CardAppVersionG54ViewHolder;
import com.belravel.nba.mobile.home.recycler.customviewholders.CardArticleSizePickerG58ViewHolder;
import com.belravel.nba.mobile.home.recycler.customviewholders.CardAutoRefreshToggleG59ViewHolder;
import com.belravel.nba.mobile.home.recycler.customviewholders.CardMessageCenterG56ViewHolder;
import com.belravel.nba.mobile.home.recycler.standingsviewholders.StandingsViewHolder;
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardGameFlowG21ViewHolder;
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardGameShotsG20ViewHolder;
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardLeadersE7TViewHolder;
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardLeadersE7ViewHolder;
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardLeadersF25ViewHolder;
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardStatsG32ViewHolder;
import com.belravel.nba.mobile.media.news.ArticleFragment;
import com.belravel.nba.mobile.messagecentre.MessageItem;
import com.belravel.common.android.loading.autoupdate.AutoupdateManager;
import com.belravel.nba.mobile.home.recycler.rosterviewholders.CardPlayerF71ViewHolder;
import com.belravel.nba.mobile.home.recycler.rosterviewholders.CardPlayerF7ViewHolder;
import com.belravel.nba.mobile.home.recycler.rosterviewholders.CardRosterF2ViewHolder;
import com.belravel.nba.mobile.home.recycler.rosterviewholders.CardRosterF35ViewHolder;
import com.belravel.nba.mobile.home.recycler.scheduleviewholders.CardScheduleD10ViewHolder;
import com.belravel.nba.mobile.home.recycler.scheduleviewholders.CardScheduleListF9ViewHolder;
import com.belravel.nba.mobile.home.recycler.scheduleviewholders.ScheduleD14ViewHolder;
import com.belravel.nba.mobile.home.recycler.scheduleviewholders.ScheduleD1BViewHolder;
import com.belravel.nba.mobile.statistics.player.RedesignPlayerActivity;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nfl.titans.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * The card holders of each family, inflated on their layouts and bound to cards whose data the
 * DataConverter made from a feed: what they show and what a tap opens.
 */
@RunWith(RobolectricTestRunner.class)
public class CardHoldersTest
{
    /**
     * Host activity rebuilt by setUp for every test; tap reads the activities it was asked to
     * start.
     */
    Activity activity;
    /**
     * Container that bind adds each inflated card to, so the card is attached to a window when it
     * is bound and clicked.
     */
    ViewGroup parent;

    /**
     * Runs before each test, so every test gets a new resumed activity and an empty parent.
     */
    @Before
    public void setUp()
    {
        // setup() takes the activity through create, start and resume, so the views inflated from
        // it behave as in a visible screen.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        parent = new FrameLayout(activity);
        activity.setContentView(parent);
        // Registers Picasso's content provider, which hands Picasso its context. Holders that load
        // images through Picasso can then bind under Robolectric.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    /**
     * Parses the XML string into a node and flattens it for the given content type. The tests
     * index the resulting list: the Events feed yields one item per Event, the schedule feed one
     * per Game, and each single-root feed is read with get(0).
     */
    static List<Object> feed(String xml, Card.ContentType type)
    {
        return new DataConverter().flattenResponse(NodeFactory.nodeFromString(xml), type);
    }

    /**
     * Builds a Card from an inline node that carries only Type, ContentType and AnalyticsId. The
     * tests pass "Single" together with the content type that matches the feed.
     */
    static Card card(String type, String contentType, Object item)
    {
        Card card = new Card(NodeFactory.nodeFromString("<Card Type=\"" + type + "\" ContentType=\"" + contentType + "\" AnalyticsId=\"home\"/>"));
        // A list is stored as given, for example the empty list the settings cards use. Any other
        // item is wrapped in a one-element list, because a card's data is always a list.
        card.setData(item instanceof List ? item : Collections.singletonList(item));
        return card;
    }

    <H extends BaseViewHolder> H bind(int layout, Function<View, H> holderFor, Card card)
    {
        // Inflates with attachToRoot false so the layout params come from parent but the view is
        // returned unattached. The next line attaches it explicitly.
        View view = LayoutInflater.from(activity).inflate(layout, parent, false);
        parent.addView(view);
        // The factory takes the inflated view, so holders whose constructors need extra arguments
        // are built with a lambda that passes null or a no-op listener.
        H holder = holderFor.apply(view);
        holder.bind(card);
        // Runs the work bind posted to the main looper, such as deferred layout or image
        // callbacks, so assertions see the bound state.
        shadowOf(Looper.getMainLooper()).idle();
        return holder;
    }

    /**
     * Throws if the id is absent or the view is not a TextView, which fails the test at the lookup
     * rather than at a later assertion.
     */
    static String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view and returns the next intent the activity started, or null if none was
     * started.
     */
    Intent tap(View view)
    {
        // performClick returns true only when a click listener is set, so a card that never wired
        // up its tap fails here instead of yielding a stale or null intent.
        assertTrue(view.performClick());
        // Robolectric removes the intent from its queue when it is read, so each tap returns only
        // the activity that its own click started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Checks that the intent targets WebActivity and carries the expected URL under the web
     * activity's url extra key.
     */
    static void assertOpensPage(Intent intent, String url)
    {
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("Web activity extra url"));
    }

    @org.junit.Test
    public void eventCardsShowTheirEventAndOpenItsPageTicketsOrButtons()
    {
        // Two events: a NATIVE one with a ticket URL, a ticket label and two buttons, and a WEB
        // one with its own Url and ShowTime="false".
        List<Object> events = feed("<Events><Event Id=\"7\" Title=\"Season Kickoff\" Date=\"2026-09-10T12:00:00Z\" DetailType=\"NATIVE\""
                + " TicketUrl=\"http://127.0.0.1/tickets\" TicketsLabel=\"BUY TICKETS\"><Button Title=\"Parking\" Url=\"http://127.0.0.1/parking\"/>"
                + "<Button Title=\"Map\" Url=\"http://127.0.0.1/map\"/></Event>"
                + "<Event Id=\"8\" Title=\"Fan Fest\" Date=\"2026-09-12T12:00:00Z\" DetailType=\"WEB\" Url=\"http://127.0.0.1/fanfest\" ShowTime=\"false\"/>"
                + "</Events>", Card.ContentType.Events);
        Object kickoff = events.get(0), fanFest = events.get(1);

        EventH1ViewHolder h1 = bind(R.layout.card_event_h1, EventH1ViewHolder::new, card("Single", "Events", kickoff));
        assertEquals("Season Kickoff", text(h1.itemView, R.id.card_event_title));
        // The "EVENT" label does not appear in the feed, so the holder supplies it.
        assertEquals("EVENT", text(h1.itemView, R.id.card_event_label));
        assertEquals("Sep 10", text(h1.itemView, R.id.card_event_date));
        ViewGroup buttons = h1.itemView.findViewById(R.id.card_event_new_buttons_container);
        // The container holds one child per Button element, two here.
        assertEquals(2, buttons.getChildCount());
        // Buttons keep feed order: the child at index 1 is "Map", so tapping it opens the map URL.
        assertOpensPage(tap(buttons.getChildAt(1)), "http://127.0.0.1/map");
        // Tapping the whole card of a NATIVE event opens EventDetailActivity and passes the event
        // Id, "7", as an extra.
        Intent detail = tap(h1.itemView);
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("7", detail.getStringExtra(EventDetailActivity.EXTRA_ID));

        EventH2ViewHolder h2 = bind(R.layout.card_event_h2, EventH2ViewHolder::new, card("Single", "Events", kickoff));
        // The ticket button shows the feed's TicketsLabel text.
        assertEquals("BUY TICKETS", text(h2.itemView, R.id.card_event_ticket_button));
        assertOpensPage(tap(h2.itemView.findViewById(R.id.card_event_ticket_button)), "http://127.0.0.1/tickets");
        EventH2ViewHolder tba = bind(R.layout.card_event_h2, EventH2ViewHolder::new, card("Single", "Events", fanFest));
        // For the event with ShowTime="false", H2 shows "TBA" in its date field. H3 shows the
        // formatted day for the same event.
        assertEquals("TBA", text(tba.itemView, R.id.card_event_date));
        // With no TicketUrl in the feed, H2 hides the ticket button entirely.
        assertEquals(View.GONE, tba.itemView.findViewById(R.id.card_event_ticket_button).getVisibility());
        // A WEB event's card tap opens its Url in WebActivity, not the native detail screen.
        assertOpensPage(tap(tba.itemView), "http://127.0.0.1/fanfest");

        EventH3ViewHolder h3 = bind(R.layout.card_event_h3, EventH3ViewHolder::new, card("Single", "Events", fanFest));
        assertEquals("Fan Fest", text(h3.itemView, R.id.card_event_title));
        assertEquals("Sep 12", text(h3.itemView, R.id.card_event_date));
        // The same event is bound again on a card whose Style carries BorderRadius HIGH, to check
        // how the holder reads card styling.
        Card styled = new Card(NodeFactory.nodeFromString("<Card Type=\"Single\" ContentType=\"Events\" AnalyticsId=\"home\">"
                + "<Style><BorderRadius>HIGH</BorderRadius></Style></Card>"));
        styled.setData(Collections.singletonList(fanFest));
        h3 = bind(R.layout.card_event_h3, EventH3ViewHolder::new, styled);
        // HIGH becomes a 30dp corner radius on the CardView, converted by dpToPixels and compared
        // with a delta of zero.
        assertEquals(UiUtils.dpToPixels(30), ((CardView) h3.itemView).getRadius(), 0f);

        EventH7ViewHolder h7 = bind(R.layout.card_event_h7, EventH7ViewHolder::new, card("Single", "Events", kickoff));
        // H7 puts the first Button title in its first slot and the second Button in button_two.
        assertEquals("Parking", text(h7.itemView, R.id.card_event_h7_button_one));
        assertOpensPage(tap(h7.itemView.findViewById(R.id.card_event_h7_button_two)), "http://127.0.0.1/map");
    }

    void assertOpensBoxScore(Intent intent, String gameId)
    {
        assertEquals(BoxScoreActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(gameId, intent.getStringExtra("Game stats tab activity extra game id"));
    }

    @org.junit.Test
    public void scheduleCardsShowTheirGamesAndOpenTheGameOrItsLinks()
    {
        // Three games: a FINAL away game with a Result, a SCHEDULED home game with a tickets
        // button, and a BYE that has only a WeekLabel. DefaultGameId names the second game.
        List<Object> games = feed("<Schedule DefaultGameId=\"g2\"><Team Id=\"10\" TriCode=\"TEN\"/><Section Heading=\"Season\">"
                + "<Game Id=\"g1\" Type=\"FINAL\" Date=\"2026-09-06T17:00:00Z\" Result=\"L 10-13\"><Opponent TriCode=\"HOU\"/></Game>"
                + "<Game Id=\"g2\" Home=\"true\" Type=\"SCHEDULED\" Date=\"2026-09-13T17:00:00Z\"><Opponent TriCode=\"IND\"/>"
                + "<Button Title=\"TICKETS\" Url=\"http://127.0.0.1/tickets\"/></Game>"
                + "<Game Id=\"g3\" Type=\"BYE\" WeekLabel=\"WEEK 3\"/></Section></Schedule>", Card.ContentType.GameSchedule);

        ScheduleD14ViewHolder next = bind(R.layout.card_schedule_d14, ScheduleD14ViewHolder::new, card("Single", "GameSchedule", games.get(1)));
        // For a home game with no Result, the score line shows "vs" followed by the opponent's
        // tri-code.
        assertEquals("vs IND", text(next.itemView, R.id.card_schedule_new_score_line_text));
        ViewGroup button = next.itemView.findViewById(R.id.card_schedule_new_button_container);
        assertEquals("TICKETS", ((TextView) button.getChildAt(0)).getText().toString());
        // For the scheduled game, the card tap goes to its button's URL rather than to a box
        // score.
        assertOpensPage(tap(next.itemView), "http://127.0.0.1/tickets");
        ScheduleD14ViewHolder played = bind(R.layout.card_schedule_d14, ScheduleD14ViewHolder::new, card("Single", "GameSchedule", games.get(0)));
        // For an away game, the date line ends with " @ " and the opponent's tri-code.
        assertTrue(text(played.itemView, R.id.card_schedule_new_date_line_text).endsWith(" @ HOU"));
        assertEquals("L 10-13", text(played.itemView, R.id.card_schedule_new_score_line_text));
        // A FINAL game's tap opens BoxScoreActivity with that game's Id, and its score line shows
        // the Result string as given.
        assertOpensBoxScore(tap(played.itemView), "g1");
        ScheduleD14ViewHolder bye = bind(R.layout.card_schedule_d14, ScheduleD14ViewHolder::new, card("Single", "GameSchedule", games.get(2)));
        assertEquals("WEEK 3", text(bye.itemView, R.id.card_schedule_new_date_line_text));
        // A BYE shows its WeekLabel on the date line and makes the bye-week indicator visible.
        assertEquals(View.VISIBLE, bye.itemView.findViewById(R.id.card_schedule_new_bye_week_indicator).getVisibility());

        // A box score where the tracked team is away (IsHome false) and lost 10 to 13. It also
        // carries an upcoming game and one headline button.
        Object box = feed("<BoxScore GameId=\"g1\" IsHome=\"false\" State=\"FINAL\" Venue=\"NRG Stadium\" ScheduleHeader=\"WEEK 1\">"
                + "<HomeTeam Name=\"Texans\" Record=\"1-0\" TriCode=\"HOU\" Score=\"13\"/><AwayTeam Name=\"Titans\" Record=\"0-1\" TriCode=\"TEN\" Score=\"10\"/>"
                + "<UpcomingGame Home=\"true\" Date=\"2026-09-13T17:00:00Z\" DateTime=\"1:00 PM\"><Opponent TriCode=\"IND\"/></UpcomingGame>"
                + "<HeadlineButtons><Button Title=\"RECAP\" Url=\"http://127.0.0.1/recap\"/></HeadlineButtons></BoxScore>", Card.ContentType.GameBox).get(0);
        // D1B shows the ScheduleHeader as its week text and the home team's name. The away score
        // "10" belongs to AwayTeam.
        ScheduleD1BViewHolder header = bind(R.layout.card_schedule_d1, view -> new ScheduleD1BViewHolder(view, null), card("Single", "GameBox", box));
        assertEquals("WEEK 1", text(header.itemView, R.id.card_schedule_new_week_date_text));
        assertEquals("Texans", text(header.itemView, R.id.card_schedule_new_home_team_name));
        assertEquals("10", text(header.itemView, R.id.card_schedule_new_away_team_score));
        assertEquals("NRG Stadium", text(header.itemView, R.id.card_schedule_new_venue_final));
        ViewGroup headerButtons = header.itemView.findViewById(R.id.card_schedule_new_buttons_container);
        // Headline buttons are laid out in feed order; the first one opens the recap URL.
        assertOpensPage(tap(headerButtons.getChildAt(0)), "http://127.0.0.1/recap");

        CardScheduleD10ViewHolder upcoming = bind(R.layout.card_schedule_d10, view -> new CardScheduleD10ViewHolder(view, null), card("Single", "GameBox", box));
        assertEquals("NEXT GAME", text(upcoming.itemView, R.id.card_stats_title));
        // D10 appends " KICKOFF" to the upcoming game's DateTime text.
        assertEquals("1:00 PM KICKOFF", text(upcoming.itemView, R.id.card_schedule_time));
        // Although D10 shows the upcoming game, its tap opens the box score of the feed's own
        // GameId, g1.
        assertOpensBoxScore(tap(upcoming.itemView), "g1");

        Object lastGames = feed("<ScheduleList><Team Id=\"10\" TriCode=\"TEN\"/><Game Id=\"g7\" Result=\"W 24-17\"><Opponent TriCode=\"JAX\"/></Game>"
                + "<Game Id=\"g6\" Home=\"true\" Result=\"L 3-20\"><Opponent TriCode=\"BUF\"/></Game></ScheduleList>", Card.ContentType.ScheduleList).get(0);
        CardScheduleListF9ViewHolder list = bind(R.layout.card_schedule_list_f9, view -> new CardScheduleListF9ViewHolder(view, null), card("Single", "ScheduleList", lastGames));
        // The title counts the games in the list: two Game elements give "LAST 2 GAMES".
        assertEquals("LAST 2 GAMES", text(list.itemView, R.id.card_schedule_list_title));
        ViewGroup rows = list.itemView.findViewById(R.id.card_schedule_list_container);
        // Rows follow feed order. The second game has Home="true", so its row shows "vs" and its
        // own Result.
        assertEquals("vs", text(rows.getChildAt(1), R.id.card_schedule_item_vs_text));
        assertEquals("L 3-20", text(rows.getChildAt(1), R.id.card_schedule_item_result));
        // Tapping the first row opens the box score for g7.
        assertOpensBoxScore(tap(rows.getChildAt(0)), "g7");
    }

    @org.junit.Test
    public void rosterCardsShowTheirPlayerAndOpenThePlayersPage()
    {
        // One player whose Number, Height and Weight make up the info lines checked below.
        List<Object> players = feed("<Roster><Players><Player Id=\"23\" Name=\"Sam Jones\" Position=\"QB\" PositionLong=\"Quarterback\""
                + " Number=\"23\" Height=\"6-2\" Weight=\"215\"/></Players></Roster>", Card.ContentType.Roster);
        Card card = card("Single", "Roster", players.get(0));

        CardRosterF2ViewHolder f2 = bind(R.layout.card_roster_f2, CardRosterF2ViewHolder::new, card);
        // F2 puts each player in a row inside card_parent_container; the test reads the first row.
        View row = ((ViewGroup) f2.itemView.findViewById(R.id.card_parent_container)).getChildAt(0);
        assertEquals("Sam Jones", text(row, R.id.card_roster_player_name));
        assertEquals("QB", text(row, R.id.card_roster_player_position));
        // F2 joins "#" plus Number, then Height and Weight, as "#23 6-2, 215".
        assertEquals("#23 6-2, 215", text(row, R.id.card_roster_player_info));
        // A row tap opens RedesignPlayerActivity with the player Id as PLAYER_ID.
        Intent page = tap(row);
        assertEquals(RedesignPlayerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("23", page.getStringExtra(RedesignPlayerActivity.PLAYER_ID));

        // F35 is inflated from the F2 layout but moves the number into its own field, so its info
        // line drops the "#23" prefix.
        CardRosterF35ViewHolder f35 = bind(R.layout.card_roster_f2, CardRosterF35ViewHolder::new, card);
        View numbered = ((ViewGroup) f35.itemView.findViewById(R.id.card_parent_container)).getChildAt(0);
        assertEquals("23", text(numbered, R.id.card_roster_player_number));
        assertEquals("6-2, 215", text(numbered, R.id.card_roster_player_info));

        CardPlayerF7ViewHolder f7 = bind(R.layout.card_player_f7, CardPlayerF7ViewHolder::new, card);
        assertEquals("#23 6-2, 215", text(f7.itemView, R.id.card_player_info));
        CardPlayerF71ViewHolder f71 = bind(R.layout.card_player_f71, CardPlayerF71ViewHolder::new, card);
        // F71 shows PositionLong as its info text and "#" plus Number separately.
        assertEquals("Quarterback", text(f71.itemView, R.id.card_player_info));
        assertEquals("#23", text(f71.itemView, R.id.card_player_number));
        assertEquals("23", tap(f71.itemView).getStringExtra(RedesignPlayerActivity.PLAYER_ID));
    }

    /**
     * Reads the text at row and column of a table laid out as rows of TextViews; a cast fails if
     * the layout nests differently.
     */
    static String cell(View table, int row, int column)
    {
        return ((TextView) ((ViewGroup) ((ViewGroup) table).getChildAt(row)).getChildAt(column)).getText().toString();
    }

    @org.junit.Test
    public void statsCardsShowTheGameAndTeamStatsAndOpenALeadersStats()
    {
        // Home team Titans against the Texans, with two Leader pairs and four team stats. The last
        // two stats have no values.
        Object box = feed("<BoxScore GameId=\"g1\" IsHome=\"true\" State=\"FINAL\" LeadersTitle=\"TOP PERFORMERS\">"
                + "<HomeTeam Name=\"Titans\" TriCode=\"TEN\"/><AwayTeam Name=\"Texans\" TriCode=\"HOU\"/><Leaders><Leader>"
                + "<HomeLeader StatValue=\"112\" AbbrevName=\"D. Henry\" StatLine=\"112 YDS\" PlayerId=\"22\" TeamId=\"10\"/>"
                + "<AwayLeader StatValue=\"80\" AbbrevName=\"J. Mixon\" StatLine=\"80 YDS\" PlayerId=\"28\" TeamId=\"11\"/></Leader><Leader>"
                + "<HomeLeader StatValue=\"5\" AbbrevName=\"A. Brown\" PlayerId=\"11\"/><AwayLeader StatValue=\"9\" AbbrevName=\"N. Collins\" PlayerId=\"12\"/>"
                + "</Leader></Leaders><StatsSections><Section Heading=\"TEAM STATS\"><Stat Name=\"YARDS\" Max=\"400\" AwayValue=\"250\" HomeValue=\"310\"/>"
                + "<Stat Name=\"FIRST DOWNS\" AwayValue=\"14\" HomeValue=\"21\"/><Stat Name=\"SACKS\"/><Stat Name=\"TURNOVERS\"/></Section></StatsSections>"
                + "</BoxScore>", Card.ContentType.GameBox).get(0);
        Card boxCard = card("Single", "GameBox", box);

        // The no-op listener stands in for the holder's second constructor argument, which these
        // tests never trigger.
        CardStatsG32ViewHolder bars = bind(R.layout.card_stats_g32, view -> new CardStatsG32ViewHolder(view, (c, position) -> { }), boxCard);
        assertEquals("TEAM STATS", text(bars.itemView, R.id.card_stats_title));
        ViewGroup rows = bars.itemView.findViewById(R.id.card_stats_container);
        // The final child of the container holds the last Stat, TURNOVERS, so even a stat without
        // values gets a row.
        ViewGroup lastRow = (ViewGroup) rows.getChildAt(rows.getChildCount() - 1);
        assertEquals("TURNOVERS", text(lastRow.getChildAt(0), R.id.card_stats_g32_graph_title));
        assertEquals("Texans", text(bars.itemView, R.id.away_team_name));

        CardLeadersE7ViewHolder leaders = bind(R.layout.card_leaders_e7, view -> new CardLeadersE7ViewHolder(view, (c, position) -> { }), boxCard);
        assertEquals("TOP PERFORMERS", text(leaders.itemView, R.id.card_stats_title));
        ViewGroup leaderRows = leaders.itemView.findViewById(R.id.card_leaders_container);
        // E7 keeps one leader per pair, the one with the higher StatValue: the first pair gives
        // home 112 over away 80, so D. Henry.
        assertEquals("D. Henry", text(leaderRows.getChildAt(0), R.id.card_leader_name));
        // In the second pair, away 9 beats home 5, so the row shows N. Collins, and its tap passes
        // PlayerId 12.
        assertEquals("N. Collins", text(leaderRows.getChildAt(1), R.id.card_leader_name));
        assertEquals("12", tap(leaderRows.getChildAt(1)).getStringExtra(RedesignPlayerActivity.PLAYER_ID));

        CardLeadersF25ViewHolder headToHead = bind(R.layout.card_leaders_f25, view -> new CardLeadersF25ViewHolder(view, (c, position) -> { }), boxCard);
        // F25 instead shows both sides of each pair, and each side has its own tappable container.
        View pair = ((ViewGroup) headToHead.itemView.findViewById(R.id.card_leaders_container)).getChildAt(0);
        assertEquals("J. Mixon", text(pair, R.id.card_leaders_away_team_leader_name));
        assertEquals("28", tap(pair.findViewById(R.id.card_leaders_away_leader_container)).getStringExtra(RedesignPlayerActivity.PLAYER_ID));

        Object team = feed("<TeamStats Id=\"10\" LeaderHeading=\"TEAM LEADERS\"><Leaders><Player Id=\"22\" Name=\"Derrick Henry\" StatLine=\"1,538 YDS\"/>"
                + "</Leaders></TeamStats>", Card.ContentType.TeamStats).get(0);
        // E7T reuses the E7 layout but reads the team's Leaders list, showing each player's
        // StatLine as its first stat.
        CardLeadersE7TViewHolder teamLeaders = bind(R.layout.card_leaders_e7, view -> new CardLeadersE7TViewHolder(view, null), card("Single", "TeamStats", team));
        assertEquals("TEAM LEADERS", text(teamLeaders.itemView, R.id.card_stats_title));
        View leader = ((ViewGroup) teamLeaders.itemView.findViewById(R.id.card_leaders_container)).getChildAt(0);
        assertEquals("1,538 YDS", text(leader, R.id.card_leader_stat1));
        assertEquals("22", tap(leader).getStringExtra(RedesignPlayerActivity.PLAYER_ID));

        Object flow = feed("<GameFlow GameId=\"g1\" State=\"FINAL\"><Point Label=\"Q1 10:02\" Home=\"7\" Away=\"0\"/>"
                + "<Point Label=\"Q4 0:00\" Home=\"14\" Away=\"10\"/></GameFlow>", Card.ContentType.GameFlow).get(0);
        CardGameFlowG21ViewHolder gameFlow = bind(R.layout.card_game_flow_g21, view -> new CardGameFlowG21ViewHolder(view, null, null), card("Single", "GameFlow", flow));
        // With no touch yet, the flow card shows the last point as away then home score, "10 -
        // 14", with that point's Label as detail.
        assertEquals("10 - 14", text(gameFlow.itemView, R.id.game_flow_score_view));
        assertEquals("Q4 0:00", text(gameFlow.itemView, R.id.game_flow_detail_view));
        assertEquals(View.GONE, gameFlow.itemView.findViewById(R.id.no_content_text).getVisibility());
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState. A press at x=0
        // selects the first point, so the score becomes "0 - 7".
        gameFlow.itemView.findViewById(R.id.game_flow_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 10f, 0));
        assertEquals("0 - 7", text(gameFlow.itemView, R.id.game_flow_score_view));
        // A PREVIEW game with an Unavailable message shows that text in the no-content view
        // instead of a chart.
        Object preview = feed("<GameFlow GameId=\"g2\" State=\"PREVIEW\" Unavailable=\"Kickoff at 1:00 PM\"/>", Card.ContentType.GameFlow).get(0);
        CardGameFlowG21ViewHolder notYet = bind(R.layout.card_game_flow_g21, view -> new CardGameFlowG21ViewHolder(view, null, null), card("Single", "GameFlow", preview));
        assertEquals("Kickoff at 1:00 PM", text(notYet.itemView, R.id.no_content_text));
        assertEquals(View.VISIBLE, notYet.itemView.findViewById(R.id.no_content_text).getVisibility());

        // Shot data with IsHome="true" and HasOT="false". Each team has per-quarter breakdowns,
        // players and shots.
        Object shots = feed("<ShotTracker GameId=\"g1\" IsHome=\"true\" Available=\"true\" HasOT=\"false\"><AwayTeam Name=\"HOUSTON ROCKETS\">"
                + "<Breakdown Type=\"FT\" Q1=\"1/2\" Q2=\"2/2\"/><Breakdown Type=\"THREE\" Q1=\"1/4\"/><Player Id=\"p1\" Name=\"J. Green\"/>"
                + "<Shot Type=\"MAKE\" X=\"0.2\" Y=\"0.5\" Quarter=\"Q1\" PlayerId=\"p1\"/></AwayTeam><HomeTeam Name=\"MEMPHIS GRIZZLIES\">"
                + "<Breakdown Type=\"FT\" Q1=\"3/4\"/><Breakdown Type=\"PAINT\" Q1=\"2/3\"/><Breakdown Type=\"TWO\" Q2=\"1/2\"/>"
                + "<Shot Type=\"MISS\" X=\"0.5\" Y=\"0.5\" Quarter=\"Q2\"/></HomeTeam></ShotTracker>", Card.ContentType.GameShots).get(0);
        CardGameShotsG20ViewHolder shotChart = bind(R.layout.card_game_shots_g20, view -> new CardGameShotsG20ViewHolder(view, null), card("Single", "GameShots", shots));
        assertEquals("SHOT CHART", text(shotChart.itemView, R.id.card_stats_title));
        assertEquals("HOUSTON ROCKETS", text(shotChart.itemView, R.id.st_button_team_away));
        // With IsHome true, the home team's button starts selected; with HasOT false, the overtime
        // button is disabled.
        assertTrue(shotChart.itemView.findViewById(R.id.st_button_team_home).isSelected());
        assertFalse(shotChart.itemView.findViewById(R.id.st_button_ot).isEnabled());
        // The first filter entry is "All " plus the selected team's name in title case.
        assertEquals("All Memphis Grizzlies", ((Spinner) shotChart.itemView.findViewById(R.id.filter_spinner)).getAdapter().getItem(0).toString());
        View table = shotChart.itemView.findViewById(R.id.st_stat_table);
        assertEquals("3/4", cell(table, 1, 1));
        assertEquals("3/5", cell(table, 2, 2));
        // Choosing the first-quarter button recalculates the stat table, so the same cells change
        // value.
        shotChart.itemView.findViewById(R.id.st_button_1st).performClick();
        assertEquals("2/2", cell(table, 1, 1));
        assertEquals("1/2", cell(table, 2, 2));
    }

    @org.junit.Test
    public void settingsCardsShowAndStoreTheAppsSettings()
    {
        // The settings cards read no feed data, so they are bound to a card holding an empty list.
        Card settings = card("Single", "AppVersion", Collections.emptyList());
        CardAppVersionG54ViewHolder version = bind(R.layout.card_app_version_g54, CardAppVersionG54ViewHolder::new, settings);
        // The app's version text starts with "Version ".
        assertTrue(text(version.itemView, R.id.card_app_version_textview).startsWith("Version "));

        CardMessageCenterG56ViewHolder message = bind(R.layout.card_message_center_g56, CardMessageCenterG56ViewHolder::new,
                card("Single", "MessageCenter", new MessageItem("Gates open", "Gates open at five today.", 1700000000000L)));
        assertEquals("Gates open", text(message.itemView, R.id.card_message_title));
        assertEquals("Gates open at five today.", text(message.itemView, R.id.card_message_message));
        // Tapping the message opens a dialog. The looper is idled before the dialog is read so the
        // posted show has run.
        message.itemView.findViewById(R.id.card_parent_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Gates open at five today.", shadowOf(dialog).getMessage().toString());

        // The same preferences file the settings holders write to; the keys read below are the
        // ones they store.
        android.content.SharedPreferences preferences = activity.getSharedPreferences("Application Settings Preferences Filename", Context.MODE_PRIVATE);
        CardArticleSizePickerG58ViewHolder sizes = bind(R.layout.card_article_text_size_picker_g58, CardArticleSizePickerG58ViewHolder::new, settings);
        // In the fresh preferences of a new test, the medium size is marked as the selected one.
        assertEquals(View.VISIBLE, sizes.itemView.findViewById(R.id.card_button_medium_selected).getVisibility());
        sizes.itemView.findViewById(R.id.card_button_large).performClick();
        // Choosing large stores 18 and also updates ArticleFragment's static text size, so both
        // are checked.
        assertEquals(18, preferences.getInt("Application Settings Preference Article Text Size", 0));
        assertEquals(18, ArticleFragment.ARTICLE_TEXT_SIZE);
        // Only one size marker is visible at a time: selecting large hides the medium marker.
        assertEquals(View.GONE, sizes.itemView.findViewById(R.id.card_button_medium_selected).getVisibility());
        assertEquals(View.VISIBLE, sizes.itemView.findViewById(R.id.card_button_large_selected).getVisibility());

        CardAutoRefreshToggleG59ViewHolder refresh = bind(R.layout.card_auto_refresh_toggle_g59, CardAutoRefreshToggleG59ViewHolder::new, settings);
        android.widget.CompoundButton toggle = refresh.itemView.findViewById(R.id.card_refresh_toggle);
        // The auto-refresh toggle starts checked. Unchecking it stores 0 as the refresh period and
        // sets AutoupdateManager's static period to 0.
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertEquals(0L, preferences.getLong("Application Settings Preference Auto Refresh", -1));
        assertEquals(0L, AutoupdateManager.AUTOUPDATE_PERIOD);
        // Restores the static period to its default so later tests in the same JVM do not start
        // with auto-refresh off.
        AutoupdateManager.AUTOUPDATE_PERIOD = AutoupdateManager.DEFAULT_PERIOD;
    }

    @org.junit.Test
    public void standingsCardShowsTheDivisionsTable()
    {
        Card card = card("Single", "TeamStats", feed("<TeamStats Id=\"10\"><Standings Heading=\"AFC SOUTH\">"
                + "<Team Rank=\"1\" Name=\"Titans\" Wins=\"9\" Losses=\"3\" Ties=\"0\" Pct=\".750\"/>"
                + "<Team Rank=\"2\" Name=\"Colts\" Wins=\"7\" Losses=\"5\" Ties=\"0\" Pct=\".583\"/></Standings></TeamStats>",
                Card.ContentType.TeamStats).get(0));
        // This holder is built and bound by hand instead of through bind, so the view is never
        // added to parent and the looper is not idled.
        View view = LayoutInflater.from(activity).inflate(R.layout.card_standings, parent, false);
        StandingsViewHolder holder = new StandingsViewHolder(view, null);
        // The analytics major is set before bind, because this holder is not created through the
        // shared helper.
        holder.setAnalyticsMajor("CARDS");
        holder.bind(card);
        // The standings container's first child is the division table. Row 0 is the Heading, row 1
        // holds column headers such as "T" for ties, and team rows follow.
        ViewGroup table = (ViewGroup) ((ViewGroup) view.findViewById(R.id.card_standings_container)).getChildAt(0);
        assertEquals("AFC SOUTH", ((TextView) table.getChildAt(0)).getText().toString());
        assertEquals("T", cell(table, 1, 3));
        // Row 3 is the second team, with Rank and Name joined as "2 Colts" and Pct shown as given.
        assertEquals("2 Colts", cell(table, 3, 0));
        assertEquals(".583", cell(table, 3, 4));
        // Binding leaves the card's parameters pointing at the team stats path.
        assertEquals("/Stats/Team", card.getParameters().getPath());
    }
}
