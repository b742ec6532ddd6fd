/*
 * Unit-level checks on the home card model: parsing a card list feed into main, repetition and
 * footer cards plus its sources, turning each source's feed into the typed items its cards show,
 * and spreading repeating cards through a list. Feeds are written as XML strings and parsed
 * through NodeFactory, so no server is involved. The repetition test follows a RepetitionGenerator
 * block by block, using hand-built sources whose data are plain strings, and checks which item
 * each generated card took.
 */
package com.belravel.nba.mobile.home.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.calendar.events.VenueEvent;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.home.cards.transformations.internal.RepetitionGenerator;
import com.belravel.nba.mobile.home.data.TopCategoriesCardItems;
import com.belravel.nba.mobile.home.sources.Source;
import com.belravel.nba.mobile.schedule.data.ScheduleGame;
import com.belravel.nba.mobile.statistics.data.StatisticsPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A card list feed, its sources' feeds turned into card data, and the repetition blocks spread through a list. */
@RunWith(RobolectricTestRunner.class)
public class CardListModelTest
{
    private static Node xml(String text)
    {
        // Parses literal XML into the Node tree that the model constructors take.
        return NodeFactory.nodeFromString(text);
    }

    @Test
    public void cardListKeepsKnownCardsAndPointsPathlessOnesAtTheirSource()
    {
        // The feed declares five main cards, one repetition card, one footer card and two sources,
        // one of which has no Path.
        CardsListResponse response = new CardsListResponse(xml("<CardsList><Style><BackgroundColor>#FF102030</BackgroundColor>"
                + "<TitleBarMidLocationType>TITLE</TitleBarMidLocationType></Style><Cards>"
                + "<Card Type=\"Carousel\" ContentType=\"Media\" AnalyticsId=\"news\"><Style><Presets><Preset>B7</Preset>"
                + "<Preset OverrideCondition=\"TABLET\">A14</Preset></Presets></Style></Card>"
                + "<Card Type=\"Single\" ContentType=\"Roster\"><Parameters Path=\"/Team/Players\"/></Card>"
                + "<Card Type=\"Single\" ContentType=\"AppVersion\"/><Card Type=\"Banner\" ContentType=\"Media\"/>"
                + "<Card Type=\"Single\" ContentType=\"Weather\"/></Cards>"
                + "<Repetitions><Card Type=\"Single\" ContentType=\"Events\" Repetitions=\"2\"/></Repetitions>"
                + "<FooterCards><Card Type=\"Single\" ContentType=\"ArticleTextPicker\"/></FooterCards>"
                + "<Sources><Source ContentType=\"Media\" Path=\"/Media\"/><Source ContentType=\"Weather\"/></Sources></CardsList>"));

        // Three of the five main cards survive parsing.
        assertEquals(3, response.getMainCards().size());
        Card media = response.getMainCards().get(0);
        // The Media carousel has no Parameters element, yet its source id becomes Media, the
        // content type of the matching Source.
        assertEquals("Media", media.getParameters().getSourceID());
        // B7 resolves rather than the TABLET override, so the override's condition doesn't hold in
        // this test environment.
        assertEquals("B7", media.getResolvedPreset());
        // The other two kept cards both get an empty source id.
        assertEquals("", response.getMainCards().get(1).getParameters().getSourceID());
        assertEquals("", response.getMainCards().get(2).getParameters().getSourceID());
        // The repetition card gets Events as its source id even though no Events source is
        // declared.
        assertEquals("Events", response.getRepetitionCards().get(0).getParameters().getSourceID());
        assertEquals(1, response.getFooterCards().size());
        // The Weather source has no Path and is dropped, leaving only the Media source.
        assertEquals(1, response.getSources().size());
        assertEquals("/Media", response.getSources().get(0).getPath());
        // The title bar data comes from the list's Style block, which sets a background colour and
        // a title mid-location type.
        assertTrue(response.getDynamicTitleBarData() != null);
    }

    @Test
    public void dataConverterTurnsEachSourceFeedIntoItsCardsItems()
    {
        DataConverter converter = new DataConverter();

        List<Object> media = converter.flattenResponse(xml("<Media><Section><Item Id=\"m1\" Type=\"VIDEO\" Title=\"Camp opens\" Duration=\"95000\"/>"
                + "<Item Id=\"m2\" Type=\"AUDIO\"/></Section><Section><Item Id=\"m3\"/></Section></Media>"), Card.ContentType.Media);
        // Items from both sections flatten into one list: three, in document order.
        assertEquals(3, media.size());
        MediaItem first = (MediaItem) media.get(0);
        assertEquals("Camp opens", first.title);
        assertEquals(MediaItem.Type.VIDEO, first.type);
        // Duration 95000 is read as milliseconds: 95 s is 1 min 35 s, formatted as 1:35.
        assertEquals("1:35", first.getFormattedMediaDuration());
        // The third item has no Type attribute and becomes an ARTICLE.
        assertEquals(MediaItem.Type.ARTICLE, ((MediaItem) media.get(2)).type);

        List<Object> schedule = converter.flattenResponse(xml("<Schedule DefaultGameId=\"g2\"><Team Id=\"10\" TriCode=\"TEN\"/>"
                + "<Section Heading=\"Preseason\"><Game Id=\"g1\" Type=\"FINAL\" Result=\"L 10-13\"><Opponent TriCode=\"HOU\"/></Game></Section>"
                + "<Section Heading=\"Regular Season\"><Game Id=\"g2\" Home=\"true\" Date=\"2026-09-13T17:00:00Z\"><Opponent TriCode=\"IND\"/>"
                + "<Button Title=\"TICKETS\" Url=\"http://127.0.0.1/tickets\"/></Game></Section></Schedule>"), Card.ContentType.GameSchedule);
        // Each section holds one game, so there are two in all. The Team element is copied into
        // each game, and each game carries its section's heading.
        assertEquals(2, schedule.size());
        ScheduleGame played = (ScheduleGame) schedule.get(0), next = (ScheduleGame) schedule.get(1);
        assertEquals("TEN", played.team.tricode);
        assertEquals("Preseason", played.gameSectionHeading);
        assertFalse(played.isDefault);
        // The Result text "L 10-13" reduces to its leading L.
        assertEquals("L", played.getResultToString());
        // DefaultGameId names g2, so only that game is marked default; having no Type attribute,
        // it reads as SCHEDULED.
        assertTrue(next.isDefault);
        assertEquals(ScheduleGame.Type.SCHEDULED, next.type);
        assertEquals("http://127.0.0.1/tickets", next.buttons.get(0).ycUrl.toStringUrl());

        // A box score feed flattens to a single BoxScoreData, taken from index 0.
        BoxScoreData box = (BoxScoreData) converter.flattenResponse(xml("<BoxScore GameId=\"g9\" State=\"FINAL\"><HomeTeam TriCode=\"TEN\" Score=\"27\"/>"
                + "<Leaders><Leader><HomeLeader StatValue=\"112.5\" AbbrevName=\"D. Henry\"/><AwayLeader StatValue=\"80\"/></Leader></Leaders>"
                + "</BoxScore>"), Card.ContentType.GameBox).get(0);
        assertEquals(BoxScoreData.BoxState.FINAL, box.box_state);
        assertEquals("27", box.homeTeam.score);
        // The leader's StatValue parses as a double and is compared with zero tolerance.
        assertEquals(112.5, box.leaders.get(0).homeLeader.statValue, 0);

        List<Object> roster = converter.flattenResponse(xml("<Roster><Players><Player Id=\"23\" Name=\"Sam Jones\" Height=\"6-2\"/>"
                + "<Player Id=\"81\"/></Players></Roster>"), Card.ContentType.Roster);
        // Player attributes map onto StatisticsPlayer; the second player, which has only an id,
        // still counts.
        assertEquals("6-2", ((StatisticsPlayer) roster.get(0)).getHeight());
        assertEquals(2, roster.size());

        List<Object> events = converter.flattenResponse(xml("<Events><Event Id=\"7\" Title=\"Kickoff\" Date=\"2026-09-10T19:30:00Z\""
                + " TicketUrl=\"http://127.0.0.1/t\" ShowTime=\"false\"><Button Title=\"Map\" Url=\"yc://feature/MAP\"/></Event></Events>"), Card.ContentType.Events);
        VenueEvent event = (VenueEvent) events.get(0);
        // A TicketUrl on the event sets has_tickets_link, and ShowTime="false" clears show_time.
        assertTrue(event.has_tickets_link);
        assertFalse(event.show_time);
        assertEquals("Map", event.buttons.get(0).Title);

        // Top categories come back as a single wrapper item that holds the category list.
        TopCategoriesCardItems categories = (TopCategoriesCardItems) converter.flattenResponse(
                xml("<TopCategories><Category Id=\"c1\" Title=\"Draft\"/></TopCategories>"), Card.ContentType.TopCategory).get(0);
        assertEquals("Draft", categories.getCategories().get(0).getTitle());

        // A feed with nothing matching the content type yields an empty list rather than an error.
        assertTrue(converter.flattenResponse(xml("<Nothing/>"), Card.ContentType.Countdown).isEmpty());

        AdsData.InlineAds inlineAds = new AdsData.InlineAds();
        inlineAds.ads = new AdsData.Ad[]{new AdsData.Ad(), new AdsData.Ad()};
        // Two ads with a position of 3 give three entries, with the first ad at index 2.
        List<Object> ads = converter.flattenInlineAdsResponse(inlineAds, 3);
        assertEquals(3, ads.size());
        assertSame(inlineAds.ads[0], ads.get(2));
    }

    private static Card repeatCard(String contentType, int repetitions, int cluster)
    {
        // Builds a repeating Single card whose Parameters give its source id and cluster. In the
        // test below, the cluster caps how many cards one block takes.
        return new Card(xml("<Card Type=\"Single\" ContentType=\"" + contentType + "\" Repetitions=\"" + repetitions + "\">"
                + "<Parameters SourceID=\"" + contentType + "\" Cluster=\"" + cluster + "\"/></Card>"));
    }

    private static Source source(String contentType, String... items)
    {
        Source source = new Source(xml("<Source ContentType=\"" + contentType + "\"/>"));
        // The varargs are copied into an ArrayList, so the source's data can change size, unlike
        // the fixed-size Arrays.asList view.
        source.setData(new ArrayList<>(Arrays.asList((Object[]) items)));
        return source;
    }

    @Test
    public void repetitionBlocksTakeEligibleCardsInTurnWithTheNextItemsOfTheirSource()
    {
        Map<String, Source> sources = new HashMap<>();
        sources.put("Media", source("Media", "m1", "m2", "m3", "m4", "m5"));
        sources.put("Roster", source("Roster"));
        sources.put("Events", source("Events", "e1"));
        sources.put("GameSchedule", source("GameSchedule", "g1", "g2"));
        // Turns follow this list's order: Media (2 repetitions, cluster 2), Roster (empty source),
        // Events (1 repetition, one item, cluster 2) and GameSchedule (1 repetition, cluster 1).
        RepetitionGenerator generator = new RepetitionGenerator(Arrays.asList(repeatCard("Media", 2, 2),
                repeatCard("Roster", 5, 1), repeatCard("Events", 1, 2), repeatCard("GameSchedule", 1, 1)), sources);
        List<Card> list = new ArrayList<>();

        // Media's first block has two cards, taking m1 and m2.
        assertEquals(2, generator.addNextEligibleRepetitionBlock(list, 5));
        // the empty Roster source is dropped and the card after it takes the turn; its source has one item left
        assertEquals(1, generator.addNextEligibleRepetitionBlock(list, 5));
        // the limit caps a block
        assertEquals(1, generator.addNextEligibleRepetitionBlock(list, 1));
        // The turn returns to Media for its second and last repetition, which takes m3 and m4 and
        // leaves m5 unused.
        assertEquals(2, generator.addNextEligibleRepetitionBlock(list, 5));
        // every card is spent (no repetitions left, or nothing left in its source): nothing more is added
        assertEquals(0, generator.addNextEligibleRepetitionBlock(list, 5));
        // isEmpty confirms that no card can supply another block.
        assertTrue(generator.isEmpty());

        List<Object> items = new ArrayList<>();
        // Each generated card's data is a list starting with the item it took, so element 0 shows
        // the order in which items were handed out.
        for (Card card : list)
            items.add(((List<?>) card.getData()).get(0));
        // The blocks came in turn order: Media, Events, GameSchedule, Media.
        assertEquals(Arrays.asList("m1", "m2", "e1", "g1", "m3", "m4"), items);
        // Index 2 holds the lone card of the second block, the Events one.
        assertEquals(Card.ContentType.Events, list.get(2).getContentType());
    }
}
