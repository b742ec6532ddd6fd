/*
 * Reads every field from the Event node in the constructor and derives the display strings from
 * the parsed date. A date that fails to parse aborts the whole object, and EventsData relies on
 * that to drop the event.
 */
package com.belravel.nba.mobile.calendar.events;

import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.xml.Node;

import com.belravel.nba.mobile.schedule.data.ScheduleGame;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * An event of the events feed: {@code <Event Id Title Date DetailType Url ImageUrl ShowTime TicketUrl TicketsLabel>
 * <Button Title ImageUrl Url/>...</Event>}; Date is ISO 8601, DetailType NATIVE (the app's event page) or WEB (the
 * page at Url); ShowTime false when the time is not known yet; the buttons are the links an event card shows.
 */
public class VenueEvent
{
    public enum DetailType { WEB, NATIVE }

    public String id, title, url, image_url, dow_time, date_formatted, tickets_url, tickets_label;
    /** The date as a date widget shows it (JAN, 5), the part of the venue and the event's page title. */
    public String month_short, day, subVenue, heading;

    public boolean show_time, has_tickets_link;

    public ArrayList<ScheduleGame.Button> buttons = new ArrayList<>();

    public Date date;

    public DetailType detail_type;

    public VenueEvent(Node node) throws ParseException
    {
        id = node.getAttributeWithName("Id");
        title = node.getAttributeWithName("Title");
        url = node.getAttributeWithName("Url");
        image_url = node.getAttributeWithName("ImageUrl");
        // A missing image becomes empty text, so later code sees an empty string rather than null
        // for an absent image.
        if (image_url == null)
            image_url = "";
        date = DateFormatter.parseIso8601(node.getAttributeWithName("Date"));
        dow_time = DateFormatter.formatDate(date, DateFormatter.DATE_FORMATTER_DOW_TIME_SHORT_NO_YEAR);
        // Any value other than exactly WEB gives NATIVE, including a missing value or a lower-case
        // web.
        detail_type = "WEB".equals(node.getAttributeWithName("DetailType")) ? DetailType.WEB : DetailType.NATIVE;
        date_formatted = dow_time;
        // The US locale keeps the month in English whatever the device language: a January date
        // gives JAN.
        month_short = new SimpleDateFormat("MMM", Locale.US).format(date).toUpperCase(Locale.US);
        // The day of the month has no padding: the 5th gives 5.
        day = new SimpleDateFormat("d", Locale.US).format(date);
        subVenue = node.getAttributeWithName("SubVenue");
        heading = node.getAttributeWithName("Heading");
        // A missing ShowTime means true; only an explicit false hides the time.
        show_time = !node.hasAttributeWithName("ShowTime") || node.getBooleanAttributeWithName("ShowTime");
        tickets_url = node.getAttributeWithName("TicketUrl");
        // An empty or missing TicketUrl gives no tickets link.
        has_tickets_link = tickets_url != null && !tickets_url.isEmpty();
        tickets_label = node.getAttributeWithName("TicketsLabel");
        for (Node button : node.getChildrenWithName("Button"))
            buttons.add(new ScheduleGame.Button(button));
    }
}
