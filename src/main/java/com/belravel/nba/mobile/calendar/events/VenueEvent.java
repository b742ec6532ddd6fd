package com.belravel.nba.mobile.calendar.events;

import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.xml.Node;

import java.text.ParseException;
import java.util.Date;

/**
 * An event of the events feed: {@code <Event Id Title Date DetailType Url ImageUrl/>}; Date is ISO 8601,
 * DetailType NATIVE (the app's event page) or WEB (the page at Url).
 */
public class VenueEvent
{
    public enum DetailType { WEB, NATIVE }

    public String id, title, url, image_url, dow_time;

    public Date date;

    public DetailType detail_type;

    public VenueEvent(Node node) throws ParseException
    {
        id = node.getAttributeWithName("Id");
        title = node.getAttributeWithName("Title");
        url = node.getAttributeWithName("Url");
        image_url = node.getAttributeWithName("ImageUrl");
        date = DateFormatter.parseIso8601(node.getAttributeWithName("Date"));
        dow_time = DateFormatter.formatDate(date, DateFormatter.DATE_FORMATTER_DOW_TIME_SHORT_NO_YEAR);
        detail_type = "WEB".equals(node.getAttributeWithName("DetailType")) ? DetailType.WEB : DetailType.NATIVE;
    }
}
