/*
 * Holds one calendar event's date, built either from an XML node's Date child or from a
 * GregorianCalendar. The nested EventDate reduces a date to year, month and day. Its equality,
 * hashing and ordering make same-day events interchangeable as keys or in sorted collections. The
 * XML constructor parses the Numeric attribute as "yyyy-MM-dd" and falls back to the ISO 8601
 * Timestamp attribute when Numeric is null or empty. The calendar constructor instead derives all
 * the text fields from the calendar.
 */
package com.belravel.nba.mobile.calendar.data;

import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.xml.Node;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

// an event type object
public class Event
{
    /**
     * Day-level key: the time of day is dropped, so two events on the same day compare equal.
     */
    public static class EventDate implements Comparable<EventDate>
    {
        public int year;
        /**
         * When built from a calendar this is GregorianCalendar.MONTH, which is zero-based, so
         * March is 2.
         */
        public int month;
        public int day;

        public EventDate(GregorianCalendar date)
        {
            // GregorianCalendar.DATE is the day of the month.
            this (date.get(GregorianCalendar.YEAR), date.get(GregorianCalendar.MONTH), date.get(GregorianCalendar.DATE));
        }

        public EventDate(int year, int month, int day)
        {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        @Override
        public boolean equals(Object other)
        {
            if ( !(other instanceof EventDate))
                return false;

            EventDate other_date = (EventDate)other;
            return (other_date.year == this.year && other_date.month == this.month && other_date.day == this.day);
        }

        @Override
        public int hashCode()
        {
            // Integer.hashCode returns the value itself, so for (2024, 2, 15) this is 2024000 ^
            // 200 ^ 15. Equal dates always give equal hashes, consistent with equals.
            return Integer.valueOf(year * 1000).hashCode() ^ Integer.valueOf(month * 100).hashCode() ^ Integer.valueOf(day).hashCode();
        }

        @Override
        public int compareTo(EventDate other)
        {
            if ( ! (other instanceof EventDate) )
                return 0;

            // Fields are compared in order year, month, day, so (2024, 0, 31) sorts before (2024,
            // 1, 1) because the month decides before the day.
            if ( this.year < other.year )
                return -1;
            else if ( this.year > other.year )
                return 1;

            if ( this.month < other.month )
                return -1;
            else if ( this.month > other.month )
                return 1;

            if ( this.day < other.day )
                return -1;
            else if ( this.day > other.day )
                return 1;

            // they are the same
            return 0;

        }

        // checks if year and month are the same
        public boolean monthEquals(EventDate other)
        {
            // The day is ignored, so any two dates in the same calendar month match.
            return (other.year == this.year && other.month == this.month);
        }
    }

    /**
     * The patterns give, for example, "2024-03-15", "March 15, 2024" and "7:30 PM". The month name
     * and AM/PM text follow the default locale.
     */
    private static SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat DATE_FORMATTER_TEXT = new SimpleDateFormat("MMMM dd, yyyy");
    private static SimpleDateFormat DATE_FORMATTER_TIME = new SimpleDateFormat("h:mm a");

    public EventDate
            date;

    public GregorianCalendar
            date_cal;

    /**
     * The calendar constructor never sets timestamp, so it stays null for events built that way.
     */
    public String
            text_date,
            numeric_date,
            timestamp,
            time;

    // parse a new event from Node
    public Event(Node xml) 
    {
        // text and numeric date
        Node dateNode = xml.getChildWithName("Date");
        text_date = dateNode.getAttributeWithName("Text");
        numeric_date = dateNode.getAttributeWithName("Numeric");

        time = dateNode.getAttributeWithName("Time");
        timestamp = dateNode.getAttributeWithName("Timestamp");

        try
        {
            Date date;
            // Numeric wins whenever it is present; Timestamp is used only when Numeric is null or
            // the empty string.
            if (numeric_date == null || "".equals(numeric_date)) {
                date = DateFormatter.parseIso8601(timestamp);
            } else {
                date = DATE_FORMATTER.parse(numeric_date);
            }
            // A new GregorianCalendar uses the default time zone, so the day fields reflect local
            // time.
            date_cal = new GregorianCalendar();
            date_cal.setTime(date);
            this.date = new EventDate(date_cal);

        } catch (ParseException e) {
            // On a parse failure the stack trace is printed and date and date_cal stay null, so
            // readers must check for null.
            e.printStackTrace();
        }
    }

    public Event(GregorianCalendar cal){
        // Keeps the caller's calendar object itself, so later changes to it show through date_cal
        // but not through the values derived below.
        date_cal = cal;
        date = new EventDate(date_cal);
        text_date = DATE_FORMATTER_TEXT.format(date_cal.getTime());
        numeric_date = DATE_FORMATTER.format(date_cal.getTime());
        time = DATE_FORMATTER_TIME.format(date_cal.getTime());
    }
}
