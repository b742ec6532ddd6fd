/*
 * Turns one box score XML element into a plain object of public fields, all filled in a single
 * pass of the constructor. Top-level attributes become strings, flags, a state and a date. Each
 * child element is handed to a small nested class that reads its own node. Lenient helpers shape
 * the values: unparseable numbers become 0, unparseable dates become null and some texts turn null
 * into "". Readers such as the game centre pages and home screen cards must therefore cope with
 * those defaults rather than with missing fields.
 */
package com.belravel.nba.mobile.gamestats.boxscore.data;

import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.home.data.CTA;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A game's box score, {@code <BoxScore GameId IsHome State Venue IsTBA Date DateTextDow Clock Quarter
 * ScheduleHeader LeadersTitle><HomeTeam Name Record TriCode Score/><AwayTeam .../><UpcomingGame Home
 * Date DateText DateTime><Opponent TriCode/></UpcomingGame><HeadlineButtons><Button Title ImageURL
 * Url/></HeadlineButtons><Leaders><Leader><HomeLeader .../><AwayLeader .../></Leader></Leaders>
 * <StatsSections><Section Heading><Stat Name Max AwayValue HomeValue Away Home/></Section></StatsSections>
 * <Resources><Resource Type="GT_BOX"><Button Title Type URL/></Resource></Resources><CTA><ImageUrl/><AltText/><Url/></CTA>
 * </BoxScore>}. State is PREVIEW, CURRENT or FINAL; IsHome says whether the app's team is the home team; LiveVideoType
 * NFL says the game streams in its market. The GT_BOX resource's buttons name the game centre's tabs.
 */
public class BoxScoreData
{
    public enum BoxState
    {
        PREVIEW, CURRENT, FINAL;

        /**
         * Matches the name ignoring case, and falls back to PREVIEW for unknown or null text, e.g.
         * "final" gives FINAL but "Halftime" gives PREVIEW.
         */
        static BoxState fromString(String text)
        {
            for (BoxState state : values())
                if (state.name().equalsIgnoreCase(text))
                    return state;
            return PREVIEW;
        }
    }

    public enum LiveVideoType
    {
        NONE, NFL
    }

    /** A feed resource of the game (by its Type) with its buttons. */
    public static class Resource
    {
        public static class Button
        {
            /**
             * Raw attribute texts, kept unparsed.
             */
            public String Title, Type, URL;

            Button(Node node)
            {
                Title = node.getAttributeWithName("Title");
                Type = node.getAttributeWithName("Type");
                URL = node.getAttributeWithName("URL");
            }
        }

        public List<Button> buttons = new ArrayList<>();

        Resource(Node node)
        {
            // Buttons keep the order they have in the feed.
            for (Node button : node.getChildrenWithName("Button"))
                buttons.add(new Button(button));
        }
    }

    /**
     * One side of the game; score and record stay as the feed's text, not numbers.
     */
    public static class Team
    {
        public String name, record, triCode, score, scoreDetail, ladderPosition;
        public int timeouts;
        public boolean hasPossession;

        Team(Node node)
        {
            name = node.getAttributeWithName("Name");
            record = node.getAttributeWithName("Record");
            triCode = node.getAttributeWithName("TriCode");
            score = node.getAttributeWithName("Score");
            scoreDetail = node.getAttributeWithName("ScoreDetail");
            ladderPosition = node.getAttributeWithName("LadderPosition");
            timeouts = node.getIntAttributeWithName("Timeouts", 0);
            hasPossession = node.getBooleanAttributeWithName("Possession");
        }
    }

    public static class UpcomingGame
    {
        public boolean home;
        /**
         * Fully qualified because the nested Team class would otherwise shadow the schedule Team
         * type.
         */
        public com.belravel.nba.mobile.schedule.data.Team opponent;
        public Date dateObject;
        public String dateText, dateTime;

        UpcomingGame(Node node)
        {
            home = node.getBooleanAttributeWithName("Home");
            opponent = new com.belravel.nba.mobile.schedule.data.Team(node.getChildWithName("Opponent"));
            // Null when the Date text fails to parse, so readers must check it before use.
            dateObject = parseDate(node.getAttributeWithName("Date"));
            dateText = node.getAttributeWithName("DateText");
            dateTime = node.getAttributeWithName("DateTime");
        }
    }

    public static class HeadlineButton
    {
        /** An IMAGE button shows its image, any other its title. */
        public enum Type { IMAGE, TEXT }

        public String title, ImageURL;
        public YCUrl ycUrl;
        public Type type;

        HeadlineButton(Node node)
        {
            // Only a Type of IMAGE, in any case, makes an image button; a missing or other type
            // gives TEXT.
            type = "IMAGE".equalsIgnoreCase(node.getAttributeWithName("Type")) ? Type.IMAGE : Type.TEXT;
            title = node.getAttributeWithName("Title");
            ImageURL = node.getAttributeWithName("ImageURL");
            ycUrl = new YCUrl(node.getAttributeWithName("Url"));
        }
    }

    /** A player leading a stat: {@code <HomeLeader StatValue AbbrevName StatLine ImageUrl PlayerId FirstName LastName TeamId/>}. */
    public static class Leader
    {
        public double statValue;
        public String abbrevName, statLineText, imageUrl, playerId, firstName, lastName, teamId;

        Leader(Node node)
        {
            // A missing StatValue (NullPointerException from parseDouble) or a non-numeric one
            // leaves 0, e.g. "24.5" gives 24.5 but "-" gives 0.
            try
            {
                statValue = Double.parseDouble(node.getAttributeWithName("StatValue"));
            } catch (NullPointerException | NumberFormatException e)
            {
                statValue = 0;
            }
            abbrevName = node.getAttributeWithName("AbbrevName");
            statLineText = node.getAttributeWithName("StatLine");
            imageUrl = node.getAttributeWithName("ImageUrl");
            playerId = node.getAttributeWithName("PlayerId");
            firstName = node.getAttributeWithName("FirstName");
            lastName = node.getAttributeWithName("LastName");
            teamId = node.getAttributeWithName("TeamId");
        }
    }

    /** One stat category with the leader of each team. */
    public static class LeaderPair
    {
        public Leader homeLeader, awayLeader;

        LeaderPair(Node node)
        {
            homeLeader = new Leader(node.getChildWithName("HomeLeader"));
            awayLeader = new Leader(node.getChildWithName("AwayLeader"));
        }
    }

    /** A team stat compared: its values as numbers (and the chart's maximum) and as shown. */
    public static class Stat
    {
        public String name, away, home;
        public float max, awayValue, homeValue;

        Stat(Node node)
        {
            name = node.getAttributeWithName("Name");
            // Max, AwayValue and HomeValue go through parseFloat, so Max="100" AwayValue="45.5"
            // gives 100f and 45.5f, while an absent or bad value gives 0.
            max = parseFloat(node.getAttributeWithName("Max"));
            awayValue = parseFloat(node.getAttributeWithName("AwayValue"));
            homeValue = parseFloat(node.getAttributeWithName("HomeValue"));
            away = node.getAttributeWithName("Away");
            home = node.getAttributeWithName("Home");
        }
    }

    public static class StatsSection
    {
        public String heading;
        public ArrayList<Stat> stats = new ArrayList<>();

        StatsSection(Node node)
        {
            // A missing heading becomes "" rather than null.
            heading = text(node.getAttributeWithName("Heading"));
            for (Node stat : node.getChildrenWithName("Stat"))
                stats.add(new Stat(stat));
        }
    }

    public String gameId, venue, date_time_formatted_dow, clock, quarterShortHand, scheduleHeader, leadersTitle;
    /** The home screen's headline: the game's texts as the feed formats them, and its link. */
    public String quarter, game_state, down, week, tv, radio, arena, venueShort, result, deepLinkUrl,
            date_formatted, date_formatted_dow, date_formatted_aus, time_formatted;
    public boolean isHome, isTBA, showPregameCountdown, hasXmlButtonSupport;
    public BoxState box_state;
    public Date mGameDateTime;
    public Team homeTeam, awayTeam;
    public UpcomingGame upcomingGame;
    public ArrayList<HeadlineButton> headlineButtons = new ArrayList<>();
    public ArrayList<LeaderPair> leaders = new ArrayList<>();
    public ArrayList<StatsSection> statsSections = new ArrayList<>();
    /**
     * Keyed by each Resource's Type attribute.
     */
    public Map<String, Resource> resources = new HashMap<>();
    public LiveVideoType liveVideoType;
    public CTA cta;

    /**
     * Lists are appended in feed order, and each nested object reads only its own child element.
     */
    public BoxScoreData(Node node)
    {
        gameId = node.getAttributeWithName("GameId");
        isHome = node.getBooleanAttributeWithName("IsHome");
        box_state = BoxState.fromString(node.getAttributeWithName("State"));
        venue = node.getAttributeWithName("Venue");
        isTBA = node.getBooleanAttributeWithName("IsTBA");
        mGameDateTime = parseDate(node.getAttributeWithName("Date"));
        date_time_formatted_dow = node.getAttributeWithName("DateTextDow");
        clock = node.getAttributeWithName("Clock");
        // Quarter is read twice: quarterShortHand turns null into "" while quarter keeps the raw
        // value, which can be null.
        quarterShortHand = text(node.getAttributeWithName("Quarter"));
        quarter = node.getAttributeWithName("Quarter");
        game_state = node.getAttributeWithName("GameState");
        down = node.getAttributeWithName("Down");
        week = node.getAttributeWithName("Week");
        tv = node.getAttributeWithName("TV");
        radio = node.getAttributeWithName("Radio");
        arena = node.getAttributeWithName("Arena");
        venueShort = node.getAttributeWithName("VenueShort");
        result = node.getAttributeWithName("Result");
        deepLinkUrl = node.getAttributeWithName("DeepLinkUrl");
        date_formatted = node.getAttributeWithName("DateText");
        date_formatted_dow = node.getAttributeWithName("DateDow");
        date_formatted_aus = node.getAttributeWithName("DateAus");
        time_formatted = node.getAttributeWithName("TimeText");
        showPregameCountdown = node.getBooleanAttributeWithName("ShowPregameCountdown");
        // True whenever the HeadlineButtons element is present, even with no Button inside it.
        hasXmlButtonSupport = node.hasChildWithName("HeadlineButtons");
        scheduleHeader = node.getAttributeWithName("ScheduleHeader");
        // Like quarterShortHand and section headings, leadersTitle is never null.
        leadersTitle = text(node.getAttributeWithName("LeadersTitle"));
        homeTeam = new Team(node.getChildWithName("HomeTeam"));
        awayTeam = new Team(node.getChildWithName("AwayTeam"));
        upcomingGame = new UpcomingGame(node.getChildWithName("UpcomingGame"));
        for (Node button : node.getChildWithName("HeadlineButtons").getChildrenWithName("Button"))
            headlineButtons.add(new HeadlineButton(button));
        for (Node leader : node.getChildWithName("Leaders").getChildrenWithName("Leader"))
            leaders.add(new LeaderPair(leader));
        for (Node section : node.getChildWithName("StatsSections").getChildrenWithName("Section"))
            statsSections.add(new StatsSection(section));
        for (Node resource : node.getChildWithName("Resources").getChildrenWithName("Resource"))
            resources.put(resource.getAttributeWithName("Type"), new Resource(resource));
        // Only LiveVideoType "NFL", in any case, gives NFL; absent or other values give NONE.
        liveVideoType = "NFL".equalsIgnoreCase(node.getAttributeWithName("LiveVideoType")) ? LiveVideoType.NFL : LiveVideoType.NONE;
        cta = new CTA(node.getChildWithName("CTA"));
    }

    /**
     * Returns null on ParseException so that one bad date doesn't fail the whole box score.
     */
    private static Date parseDate(String text)
    {
        try
        {
            return DateFormatter.parseIso8601(text);
        } catch (ParseException e)
        {
            return null;
        }
    }

    /**
     * Float.parseFloat throws NullPointerException on null and NumberFormatException on bad text,
     * and both give 0, e.g. "3.5" gives 3.5f and "--" gives 0.
     */
    private static float parseFloat(String text)
    {
        try
        {
            return Float.parseFloat(text);
        } catch (NullPointerException | NumberFormatException e)
        {
            return 0;
        }
    }

    /**
     * Null becomes "", so text fields filled through here are never null.
     */
    private static String text(String value)
    {
        return value == null ? "" : value;
    }
}
