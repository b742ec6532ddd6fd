/*
 * Holds one schedule event's date, built from an XML node's Date child or from a
 * GregorianCalendar. The nested EventDate is a year, month and day key with value equality,
 * hashing and field-by-field ordering, so events can be grouped or sorted by day. The XML
 * constructor reads Text, Numeric and Time as given and parses only Numeric. A parse error
 * propagates to the caller, so a constructed event always has date and date_cal set.
 */
package com.belravel.nba.mobile.calendar.events;

import com.belravel.common.android.xml.Node;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class Event
{
    public static class EventDate implements Comparable<EventDate>
    {
        public int year;
        public int month;
        public int day;

        /**
         * Keeps only calendar day fields, discarding the time of day.
         */
        public EventDate(GregorianCalendar date)
        {
            this (date.get(GregorianCalendar.YEAR), date.get(GregorianCalendar.MONTH), date.get(GregorianCalendar.DATE));
        }

        public EventDate(int year, int month, int day)
        {
            this.year = year;
            // Month is zero-based when taken from GregorianCalendar.MONTH, so January is 0.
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
            // For (2024, 2, 15) the hash is 2024000 ^ 200 ^ 15, and equal dates always hash alike.
            return Integer.valueOf(year * 1000).hashCode() ^ Integer.valueOf(month * 100).hashCode() ^ Integer.valueOf(day).hashCode();
        }

        @Override
        public int compareTo(EventDate other)
        {
            if ( ! (other instanceof EventDate) )
                return 0;

            // Ordering is by year, then month, then day, so (2023, 11, 31) sorts before (2024, 0,
            // 1).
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
            // Ignores the day, so this matches any two dates in the same month.
            return (other.year == this.year && other.month == this.month);
        }
    }

    /**
     * Example outputs are "2024-03-15", "March 15, 2024" and "7:30 PM", with names in the default
     * locale.
     */
    private static SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat DATE_FORMATTER_TEXT = new SimpleDateFormat("MMMM dd, yyyy");
    private static SimpleDateFormat DATE_FORMATTER_TIME = new SimpleDateFormat("h:mm a");

    public EventDate
            date;

    public GregorianCalendar
            date_cal;

    public String
            text_date,
            numeric_date,
            time;

    // parse a new event from Node
    public Event(Node xml) throws ParseException
    {
        // text and numeric date
        Node dateNode = xml.getChildWithName("Date");
        text_date = dateNode.getAttributeWithName("Text");
        numeric_date = dateNode.getAttributeWithName("Numeric");

        time = dateNode.getAttributeWithName("Time");

        // Numeric must be "yyyy-MM-dd", for example "2024-03-15"; text in any other form throws
        // ParseException out of the constructor.
        Date date = DATE_FORMATTER.parse(numeric_date);
        date_cal = new GregorianCalendar();
        date_cal.setTime(date);
        this.date = new EventDate(date_cal);

    }

    public Event(GregorianCalendar cal){
        // Stores the given calendar by reference, then formats its time into the three string
        // fields.
        date_cal = cal;
        date = new EventDate(date_cal);
        text_date = DATE_FORMATTER_TEXT.format(date_cal.getTime());
        numeric_date = DATE_FORMATTER.format(date_cal.getTime());
        time = DATE_FORMATTER_TIME.format(date_cal.getTime());
    }
}
