/*
 * Robolectric tests for more card holders from the schedule, game-stats, team-stats, ad and
 * countdown families, in the same style as CardHoldersTest. The tests reuse that class's activity,
 * bind, tap and box-score check through one instance, along with its static feed, card, text and
 * page checks. Some holders get a listener that records cards into a list, showing that binding a
 * card with no data asks for it through the listener. The ad cards get their data from JSON parsed
 * with Gson, and the countdown compares against the real clock while the looper advances.
 */
package com.belravel.nba.mobile.home.recycler;

import static com.belravel.nba.mobile.home.recycler.CardHoldersTest.assertOpensPage;
import static com.belravel.nba.mobile.home.recycler.CardHoldersTest.card;
import static com.belravel.nba.mobile.home.recycler.CardHoldersTest.feed;
import static com.belravel.nba.mobile.home.recycler.CardHoldersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.home.cards.Card;
import com.belravel.nba.mobile.home.cards.DataConverter;
import com.belravel.nba.mobile.home.recycler.adsviewholders.CardAdG1ViewHolder;
import com.belravel.nba.mobile.home.recycler.countdownviewholders.CardCountdownE23ViewHolder;
import com.belravel.nba.mobile.home.recycler.scheduleviewholders.ScheduleD11ViewHolder;
import com.belravel.nba.mobile.home.recycler.scheduleviewholders.ScheduleD1ViewHolder;
import com.belravel.nba.mobile.home.recycler.scheduleviewholders.ScheduleH10ViewHolder;
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardInjuryReportG51ViewHolder;
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardPlayerStatsF13ViewHolder;
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardShotTrackerF23ViewHolder;
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardStatsE6ViewHolder;
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardStatsF22ViewHolder;
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardStatsG32TViewHolder;
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardTeamStatsF5ViewHolder;
import com.belravel.nba.mobile.statistics.player.RedesignPlayerActivity;
import com.belravel.nfl.titans.R;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The holders that the card factory names beside the other holders, of each family, on the
 * layouts the factory gives them and bound to cards made from a feed: what they show and open.
 */
@RunWith(RobolectricTestRunner.class)
public class FactoryCardHoldersTest
{
    final CardHoldersTest on = new CardHoldersTest();

    @Before
    public void setUp()
    {
        on.setUp();
    }

    /**
     * Returns the given child of the card_stats_container. The result is null if the index is past
     * the last row, and finding the container fails if the layout has none.
     */
    static View row(View holder, int index)
    {
        return ((ViewGroup) holder.findViewById(R.id.card_stats_container)).getChildAt(index);
    }

    @Test
    public void scheduleCardsShowTheirGameAndOpenIt()
    {
        // The team is TEN, with a final away game, a scheduled home game and a bye, all in one
        // section headed REGULAR SEASON.
        List<Object> games = feed("<Schedule><Team Id=\"10\" TriCode=\"TEN\"/><Section Heading=\"REGULAR SEASON\">"
                + "<Game Id=\"g1\" Type=\"FINAL\" Date=\"2026-09-06T17:00:00Z\" Result=\"L 10-13\"><Opponent TriCode=\"HOU\"/></Game>"
                + "<Game Id=\"g2\" Home=\"true\" Type=\"SCHEDULED\" Date=\"2026-09-13T17:00:00Z\"><Opponent TriCode=\"IND\"/></Game>"
                + "<Game Id=\"g3\" Type=\"BYE\" WeekLabel=\"WEEK 3\"/></Section></Schedule>", Card.ContentType.GameSchedule);

        // D1 shows the section heading as its week text. Because the final game is away, TEN sits
        // in the away slot and the opponent in the home slot. The Result goes in the final field,
        // the pregame container is GONE, and a tap opens the box score for g1.
        ScheduleD1ViewHolder played = on.bind(R.layout.card_schedule_d1, ScheduleD1ViewHolder::new, card("Single", "GameSchedule", games.get(0)));
        assertEquals("REGULAR SEASON", text(played.itemView, R.id.card_schedule_new_week_date_text));
        assertEquals("TEN", text(played.itemView, R.id.card_schedule_new_away_team_name));
        assertEquals("HOU", text(played.itemView, R.id.card_schedule_new_home_team_name));
        assertEquals("L 10-13", text(played.itemView, R.id.card_schedule_new_final));
        assertEquals(View.GONE, played.itemView.findViewById(R.id.card_schedule_new_pregame_state_container).getVisibility());
        on.assertOpensBoxScore(on.tap(played.itemView), "g1");
        // For a bye, D1 shows the WeekLabel in the bye text and hides the non-bye container with
        // GONE.
        ScheduleD1ViewHolder bye = on.bind(R.layout.card_schedule_d1, ScheduleD1ViewHolder::new, card("Single", "GameSchedule", games.get(2)));
        assertEquals("WEEK 3", text(bye.itemView, R.id.card_schedule_new_bye_week_text));
        assertEquals(View.GONE, bye.itemView.findViewById(R.id.card_schedule_new_non_bye_week_container).getVisibility());

        // H10 writes the date as weekday, month and day. Because the game is at home, it prefixes
        // the opponent's TriCode with "vs". A tap opens the box score for g2.
        ScheduleH10ViewHolder next = on.bind(R.layout.card_schedule_h10, ScheduleH10ViewHolder::new, card("Single", "GameSchedule", games.get(1)));
        assertEquals("Sun, Sep 13", text(next.itemView, R.id.card_schedule_new_date_line_text));
        assertEquals("vs IND", text(next.itemView, R.id.card_schedule_new_score_line_text));
        on.assertOpensBoxScore(on.tap(next.itemView), "g2");
    }

    @Test
    public void gameStatsCardsShowTheScorePlayersAndShotsAndOpenTheGame()
    {
        // Collects every card the holders pass to their listener. This shows when a holder asks
        // for data.
        List<Object> asked = new ArrayList<>();
        // A live game with State CURRENT, a Clock and a Quarter, and scores for both teams.
        Object live = feed("<BoxScore GameId=\"g5\" State=\"CURRENT\" Clock=\"4:12\" Quarter=\"Q3\" ScheduleHeader=\"WEEK 5\">"
                + "<HomeTeam Name=\"Titans\" Score=\"17\"/><AwayTeam Name=\"Colts\" Score=\"14\"/></BoxScore>", Card.ContentType.GameBox).get(0);
        // E6 shows ScheduleHeader as its title, the team names and scores, and the game state as
        // Quarter and Clock joined by a space: Q3 and 4:12 give "Q3 4:12". A tap opens the box
        // score for g5.
        CardStatsE6ViewHolder score = on.bind(R.layout.card_stats_e6, view -> new CardStatsE6ViewHolder(view, (c, position) -> asked.add(c)),
                card("Single", "GameBox", live));
        assertEquals("WEEK 5", text(score.itemView, R.id.card_stats_title));
        assertEquals("Colts", text(score.itemView, R.id.away_team_name));
        assertEquals("17", text(score.itemView, R.id.home_team_score));
        assertEquals("Q3 4:12", text(score.itemView, R.id.card_stats_game_state));
        on.assertOpensBoxScore(on.tap(score.itemView), "g5");
        Object preview = feed("<BoxScore GameId=\"g6\" State=\"PREVIEW\" IsTBA=\"true\"><HomeTeam Name=\"Titans\"/><AwayTeam Name=\"Jets\"/></BoxScore>",
                Card.ContentType.GameBox).get(0);
        // With IsTBA true on a PREVIEW, D11 shows "TBD" as the game state.
        ScheduleD11ViewHolder upcoming = on.bind(R.layout.card_schedule_d11, view -> new ScheduleD11ViewHolder(view, null), card("Single", "GameBox", preview));
        assertEquals("TBD", text(upcoming.itemView, R.id.card_stats_game_state));
        // This card has an empty data list. E6 calls its listener with the card exactly once. The
        // earlier bind with data never called it, because asked holds only this card.
        Card notLoaded = card("Single", "GameBox", new ArrayList<>());
        on.bind(R.layout.card_stats_e6, view -> new CardStatsE6ViewHolder(view, (c, position) -> asked.add(c)), notLoaded);
        assertEquals(List.of(notLoaded), asked);

        Object players = feed("<GameStats GameId=\"g5\" Heading=\"PASSING\"><Player Id=\"8\" Name=\"W. Levis\" StatLine=\"18/27, 224 YDS\"/></GameStats>",
                Card.ContentType.GameStats).get(0);
        // Both extra constructor arguments are null. F22 titles itself with Heading and puts each
        // player's StatLine in a row's stat1. Tapping the row opens that player's Id.
        CardStatsF22ViewHolder passing = on.bind(R.layout.card_stats_f22, view -> new CardStatsF22ViewHolder(view, null, null), card("Single", "GameStats", players));
        assertEquals("PASSING", text(passing.itemView, R.id.card_stats_title));
        assertEquals("18/27, 224 YDS", text(row(passing.itemView, 0), R.id.card_leader_stat1));
        assertEquals("8", on.tap(row(passing.itemView, 0)).getStringExtra(RedesignPlayerActivity.PLAYER_ID));

        // Shots are unavailable, and an Unavailable message is given.
        Object shots = feed("<ShotTracker GameId=\"g1\" IsHome=\"true\" Available=\"false\" Unavailable=\"Shots at tip-off\">"
                + "<AwayTeam Name=\"HOUSTON ROCKETS\"/><HomeTeam Name=\"MEMPHIS GRIZZLIES\"/></ShotTracker>", Card.ContentType.GameShots).get(0);
        // Because IsHome is true, F23's title is the home team's name. The Unavailable text goes
        // in flow_preview_text and is made visible.
        CardShotTrackerF23ViewHolder chart = on.bind(R.layout.card_shot_tracker_f23, view -> new CardShotTrackerF23ViewHolder(view, null), card("Single", "GameShots", shots));
        assertEquals("MEMPHIS GRIZZLIES", text(chart.itemView, R.id.card_stats_title));
        assertEquals("Shots at tip-off", text(chart.itemView, R.id.flow_preview_text));
        assertEquals(View.VISIBLE, chart.itemView.findViewById(R.id.flow_preview_text).getVisibility());
    }

    @Test
    public void teamAndPlayerStatsCardsShowTheirRowsAndOpenThePlayer()
    {
        Object team = feed("<TeamStats Id=\"10\" LeaderHeading=\"TEAM LEADERS\"><Leaders><Player Id=\"22\" Name=\"Derrick Henry\" StatLine=\"1,538 YDS\"/>"
                + "</Leaders><Categories><Category Name=\"RUSHING\"/><Category Name=\"SACKS\"/></Categories></TeamStats>", Card.ContentType.TeamStats).get(0);
        // G32T, on the G32 layout, shows LeaderHeading and one row per leader. Tapping row 0 opens
        // the leader's player Id.
        CardStatsG32TViewHolder leaders = on.bind(R.layout.card_stats_g32, view -> new CardStatsG32TViewHolder(view, null), card("Single", "TeamStats", team));
        assertEquals("TEAM LEADERS", text(leaders.itemView, R.id.card_stats_title));
        assertEquals("Derrick Henry", text(row(leaders.itemView, 0), R.id.card_leader_name));
        assertEquals("22", on.tap(row(leaders.itemView, 0)).getStringExtra(RedesignPlayerActivity.PLAYER_ID));
        // The same not-loaded rule holds for G32T: an empty card is handed to the listener exactly
        // once.
        List<Object> asked = new ArrayList<>();
        Card notLoaded = card("Single", "TeamStats", new ArrayList<>());
        on.bind(R.layout.card_stats_g32, view -> new CardStatsG32TViewHolder(view, (c, position) -> asked.add(c)), notLoaded);
        assertEquals(List.of(notLoaded), asked);

        // Flattened as TeamStatsLeaders, the categories come back as a list, and the whole list
        // becomes the card's data. Row 1 is therefore the second Category.
        List<Object> categories = new DataConverter().flattenResponse(NodeFactory.nodeFromString(
                "<TeamStats><Categories><Category Name=\"RUSHING\"/><Category Name=\"SACKS\"/></Categories></TeamStats>"), Card.ContentType.TeamStatsLeaders);
        CardTeamStatsF5ViewHolder categoryRows = on.bind(R.layout.card_team_stats_f5, view -> new CardTeamStatsF5ViewHolder(view, null),
                card("Single", "TeamStatsLeaders", categories));
        assertEquals("SACKS", text(row(categoryRows.itemView, 1), R.id.card_leader_name));

        // F13 titles itself with the player's Name and puts each LeaderStat's ValueShort into a
        // row's stat1. Tapping the card opens MoreUrl in WebActivity.
        Object player = feed("<PlayerStats MoreUrl=\"http://127.0.0.1/players/22\"><Player Id=\"22\" Name=\"Derrick Henry\"/>"
                + "<LeaderStats><Stat Name=\"RUSH YDS\" ValueShort=\"1,538\"/></LeaderStats></PlayerStats>", Card.ContentType.PlayerStats).get(0);
        CardPlayerStatsF13ViewHolder stats = on.bind(R.layout.card_player_stats_f13, view -> new CardPlayerStatsF13ViewHolder(view, null, null),
                card("Single", "PlayerStats", player));
        assertEquals("Derrick Henry", text(stats.itemView, R.id.card_stats_title));
        assertEquals("1,538", text(row(stats.itemView, 0), R.id.card_leader_stat1));
        assertOpensPage(on.tap(stats.itemView), "http://127.0.0.1/players/22");

        // The whole injury list becomes the card's data. Each row shows Name and puts Status in
        // stat1, so row 1 is the second injury.
        List<Object> injuries = feed("<InjuryReport><Injuries><Injury Name=\"T. Burks\" Status=\"OUT\"/><Injury Name=\"J. Simmons\" Status=\"QUESTIONABLE\"/>"
                + "</Injuries></InjuryReport>", Card.ContentType.PlayerInjuries);
        CardInjuryReportG51ViewHolder report = on.bind(R.layout.card_injury_report_g51, CardInjuryReportG51ViewHolder::new, card("Single", "PlayerInjuries", injuries));
        assertEquals("J. Simmons", text(row(report.itemView, 1), R.id.card_leader_name));
        assertEquals("QUESTIONABLE", text(row(report.itemView, 1), R.id.card_leader_stat1));
    }

    @Test
    public void adCardShowsItsAdAndOpensItsLink()
    {
        // Two ads: a WEBPAGE ad with an image and a clickthrough link, and a DOUBLECLICK ad that
        // carries only an ad unit id.
        AdsData.InlineAds inlineAds = new Gson().fromJson("{\"ads\":[{\"id\":\"a1\",\"type\":\"WEBPAGE\",\"image_url\":\"http://127.0.0.1/ad.png\","
                + "\"clickthrough_url\":\"http://127.0.0.1/sale\"},{\"id\":\"a2\",\"type\":\"DOUBLECLICK\",\"doubleclick_id\":\"/1234/inline\"}]}", AdsData.InlineAds.class);
        List<Object> ads = new DataConverter().flattenInlineAdsResponse(inlineAds, 2);

        // The image ad shows its image. Tapping the card opens the clickthrough URL in
        // WebActivity.
        CardAdG1ViewHolder image = on.bind(R.layout.card_ad_g1, CardAdG1ViewHolder::new, card("Single", "Ad", ads.get(0)));
        assertEquals(View.VISIBLE, image.itemView.findViewById(R.id.card_ad_image).getVisibility());
        assertOpensPage(on.tap(image.itemView), "http://127.0.0.1/sale");

        // Rebinding the same holder to the DOUBLECLICK ad puts an ad view with that unit id as the
        // container's first child and hides the image. The card still has a click listener, so
        // tap's own check passes, but no activity starts and tap returns null.
        image.bind(card("Single", "Ad", ads.get(1)));
        ViewGroup container = image.itemView.findViewById(R.id.card_ad_container);
        assertEquals("/1234/inline", ((PublisherAdView) container.getChildAt(0)).getAdUnitId());
        assertEquals(View.GONE, image.itemView.findViewById(R.id.card_ad_image).getVisibility());
        assertNull(on.tap(image.itemView));
    }

    @Test
    public void countdownCardCountsDownToItsDate()
    {
        // UTC with the XXX pattern writes the offset as "Z", giving the same form as the feed's
        // dates.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The target is now plus (2*24 + 3) hours and 30 seconds, which is 183,630 seconds. The
        // clock reads days:hours:minutes:seconds, starting near 02:03:00:30. The extra 30 seconds
        // keep the minutes at 00 even though time passes before the check.
        String inTwoDays = iso.format(new Date(System.currentTimeMillis() + ((2 * 24 + 3) * 3600 + 30) * 1000L));
        Card card = new Card(NodeFactory.nodeFromString("<Card Type=\"Single\" ContentType=\"Countdown\"><AdditionalData>"
                + "<Item Key=\"Date\" Value=\"" + inTwoDays + "\"/></AdditionalData></Card>"));
        CardCountdownE23ViewHolder countdown = on.bind(R.layout.card_countdown_e23, CardCountdownE23ViewHolder::new, card);
        String first = text(countdown.itemView, R.id.card_countdown_clock);
        assertTrue(first, first.startsWith("02:03:00:"));
        // Advancing the looper one second runs the holder's tick. The clock stays in the same
        // minute, so the prefix still holds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(countdown.itemView, R.id.card_countdown_clock).startsWith("02:03:00:"));

        // Writing a past date into the card's additional data and rebinding makes the clock show
        // all zeros rather than a negative count.
        card.getAdditionalCardData().put("Date", "2020-01-01T00:00:00Z");
        countdown.bind(card);
        assertEquals("00:00:00:00", text(countdown.itemView, R.id.card_countdown_clock));
    }
}
