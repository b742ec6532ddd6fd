/*
 * Parses a score bar XML node into public fields, with all work done once in the constructor. Team
 * objects come from the HomeTeam and AwayTeam children, and the TBA flag and text come from the
 * node itself. Quarter, clock and betting line are read from the Times child. The Timestamp text
 * is parsed as ISO 8601 and formatted into upper-case time and date strings. Two attributes are
 * mapped through the nested enums.
 */
package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.xml.Node;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Model object representing just the nested ScoreBar node in a Waistband
 */
public class ScoreBar {

    /**
     * Formats a date as short weekday, month and day; for example, an English-locale Sunday, March
     * 5 gives "Sun, Mar 5", which the constructor upper-cases to "SUN, MAR 5".
     */
    public static final SimpleDateFormat DATE_FORMATTER_DOW_SHORTEST = new SimpleDateFormat("EEE',' MMM d");

    public enum TimeType {
        PREVIEW, GAME, LINE;

        /**
         * Any code other than "P" or "G", including an empty string, falls through to LINE.
         */
        public static TimeType fromString(String str) {
            if (str.equals("P"))
                return PREVIEW;
            else if (str.equals("G"))
                return GAME;
            else
                return LINE;
        }
    }
    public enum ScoreType {
        SCORE, LOGO;

        /**
         * Only "L" selects LOGO; every other value, including an empty string, gives SCORE.
         */
        public static ScoreType fromString(String str) {
            if (str.equals("L"))
                return LOGO;
            return SCORE;
        }
    }
    private static final String NODE_HOME = "HomeTeam";
    private static final String NODE_AWAY = "AwayTeam";
    private static final String NODE_QUAR = "Quarter";
    private static final String NODE_CLOCK = "Clock";
    private static final String NODE_LINE = "Line";
    private static final String NODE_TIMES = "Times";
    private static final String NODE_TIME = "Time";
    private static final String NODE_DATE = "Date";
    private static final String NODE_TIMESTAMP = "Timestamp";
    private static final String ATTR_T_SC = "ScoreType";
    private static final String ATTR_T_TI = "TimeType";
    public Team homeTeam;
    public Team awayTeam;
    public String quarter;
    public String clock;
    public String line;					//Betting line
    public String date;
    public String time;
    public String network;
    public ScoreType scoreType;
    public TimeType timeType;
    public boolean isTBA;
    public String tBAText = "";

    public ScoreBar(Node xml) {

        homeTeam = new Team(xml.getChildWithName(NODE_HOME));
        awayTeam = new Team(xml.getChildWithName(NODE_AWAY));

        isTBA = xml.getBooleanChildWithName("IsTBA");

        // tBAText keeps its "" initializer when the game is not TBA, so callers get an empty
        // string rather than null.
        if (isTBA) {
            tBAText = xml.getTextForChild("TBAText");
            // An empty TBAText child falls back to the literal "TBA".
            if (tBAText.equalsIgnoreCase("")) {
                tBAText = "TBA";
            }
        }

        Node timesNode = xml.getChildWithName(NODE_TIMES);

        quarter = timesNode.getTextForChild(NODE_QUAR);
        clock = timesNode.getTextForChild(NODE_CLOCK);
        line = timesNode.getTextForChild(NODE_LINE);
        network = xml.getTextForChild("Network");

        String timestamp = xml.getTextForChild(NODE_TIMESTAMP);

        try {
            Date date = DateFormatter.parseIso8601(timestamp);
            time = DateFormatter.formatTime(date, false).toUpperCase(Locale.getDefault());
            // Inside the try block the local date shadows the field, hence this.date.
            this.date = DATE_FORMATTER_DOW_SHORTEST.format(date).toUpperCase(Locale.getDefault());

            DLog.v("Widget game date: " + this.date + " , time: " + time);

        } catch (ParseException e) {
            DLog.e("Error parsing widget game data from timestamp: " + timestamp, e);
            time = "";
            // The local date is out of scope in the catch block, so this clears the field. A bad
            // timestamp leaves both strings empty instead of null.
            date = "";
        }

        // The ScoreType and TimeType attributes are read from the ScoreBar node itself, not from
        // the Times child.
        String scoreType = xml.getAttributeWithName(ATTR_T_SC);
        this.scoreType = ScoreType.fromString(scoreType);

        String timeType = xml.getAttributeWithName(ATTR_T_TI);
        this.timeType = TimeType.fromString(timeType);
    }

}
