/*
 * Turns one Game element into public fields that screens read directly. The type is mapped to an
 * enum and the date is kept as raw text until asked for. The opponent comes from a child element,
 * and every Button child becomes one link, in feed order.
 */
package com.belravel.nba.mobile.schedule.data;

import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.xml.Node;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * A game of the team's schedule, {@code <Game Id Home Type Date DateText Result WeekLabel><Opponent
 * TriCode/><Button Title ImageUrl Url/>...</Game>}: Type is CURRENT, SCHEDULED, FINAL or BYE, Date ISO
 * 8601 (DateText is shown when it does not parse), Result such as "W 24-17". The team is the feed's own.
 */
public class ScheduleGame
{
    public enum Type
    {
        CURRENT, SCHEDULED, FINAL, BYE;

        /**
         * Case is ignored, so "final" gives FINAL; a null, missing or unknown type gives SCHEDULED
         * and does not fail.
         */
        static Type fromString(String text)
        {
            for (Type type : values())
                if (type.name().equalsIgnoreCase(text))
                    return type;
            return SCHEDULED;
        }
    }

    /** A link of a card (a game's or an event's): its title or image, and where it goes. */
    public static class Button
    {
        public String Title, imageUrl;
        public YCUrl ycUrl;

        public Button(Node node)
        {
            Title = node.getAttributeWithName("Title");
            imageUrl = node.getAttributeWithName("ImageUrl");
            // A YCUrl object is created for every button, so ycUrl is always set once the
            // constructor returns.
            ycUrl = new YCUrl(node.getAttributeWithName("Url"));
        }
    }

    public String id, date_formatted, result, weekLabel, gameSectionHeading;
    public boolean home, isDefault;
    public Type type;
    /**
     * Kept private as raw text; getDateObject parses it again on every call.
     */
    private final String date;
    public Team team, opponent;
    public ArrayList<Button> buttons = new ArrayList<>();

    public ScheduleGame(Node node)
    {
        id = node.getAttributeWithName("Id");
        home = node.getBooleanAttributeWithName("Home");
        type = Type.fromString(node.getAttributeWithName("Type"));
        date_formatted = node.getAttributeWithName("DateText");
        date = node.getAttributeWithName("Date");
        result = node.getAttributeWithName("Result");
        weekLabel = node.getAttributeWithName("WeekLabel");
        opponent = new Team(node.getChildWithName("Opponent"));
        for (Node button : node.getChildrenWithName("Button"))
            buttons.add(new Button(button));
    }

    /** The game's date; a date that does not parse throws (date_formatted is its text). */
    public Date getDateObject() throws ParseException
    {
        // Each call parses anew, so a caller that compares many games repeatedly may want to keep
        // the result.
        return DateFormatter.parseIso8601(date);
    }

    /** The outcome of a played game, the first word of its result: "W", "L" or "T". */
    public String getResultToString()
    {
        // Trimming first keeps a leading space from giving an empty first word: " W 24-17" gives
        // "W", and a bare "L" gives "L". A null result gives "", and so does an empty one, since
        // splitting "" yields a single empty string.
        return result == null ? "" : result.trim().split(" ")[0];
    }
}
