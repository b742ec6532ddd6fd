/*
 * Parses an event-detail XML node into public fields that the detail activity displays. Some
 * fields come from attributes on the node and others from the text of child elements. Being
 * Serializable lets the activity store it in its saved-instance Bundle. The ShareData methods give
 * the share flow its image, social data, headline and id.
 */
package com.belravel.nba.mobile.calendar.events;

import com.belravel.common.android.model.ShareData;
import com.belravel.common.android.model.SocialShareData;
import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

public class EventDetailData implements Serializable, ShareData
{
    private final static String NODE_HEAD = "Headline";
    private final static String NODE_DATE = "Date";
    private final static String NODE_URL = "Url";
    private final static String NODE_AUTH = "Author";
    private final static String NODE_STORY = "Story";
    private final static String NODE_IMG = "ImageUrl";
    private static final String NODE_SOCIAL = "Social";
    private final static String NODE_SOCIAL_URL = "SocialUrl";
    private final static String NODE_ID = "Id";

    /**
     * A fixed id keeps saved instances readable after recompiling, as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -5238252246546280856L;

    /**
     * id, title, description and utc_string come from attributes; the rest come from the text of
     * child elements.
     */
    public String
            title,
            description,
            utc_string,
            imageUrl,
            iconUrl,
            info,
            infoUrl,
            ticketUrl,
            cardsUrl,
            id,
            subVenue;

    public Date date;

    public String
            date_formatted;
    public String
            time_formatted;

    /**
     * Serialization requires SocialShareData to be serializable too; otherwise saving the
     * activity's state throws NotSerializableException.
     */
    public SocialShareData social;
    public boolean show_time;

    public EventDetailData(Node xml)
    {
        this.id = xml.getAttributeWithName("Id");
        this.utc_string = xml.getAttributeWithName("Date");
        // Built from the Social child element.
        this.social = new SocialShareData(xml.getChildWithName(NODE_SOCIAL));
        this.title = xml.getAttributeWithName("Title");
        this.description = xml.getAttributeWithName("Description");
        this.iconUrl = xml.getTextForChild("IconUrl");
        this.imageUrl = xml.getTextForChild("ImageUrl");
        this.infoUrl = xml.getTextForChild("Url");
        this.ticketUrl = xml.getTextForChild("TicketUrl");
        this.cardsUrl = xml.getTextForChild("CardsUrl");
        this.info = xml.getTextForChild("MoreInfo");
        this.subVenue = xml.getTextForChild("SubVenue");

        try
        {
            // The Date attribute is read as ISO 8601; the formatted strings are derived only when
            // parsing succeeds.
            this.date =  DateFormatter.parseIso8601(utc_string);
            this.date_formatted = DateFormatter.formatDate(this.date, true);
            this.time_formatted = DateFormatter.formatTime(this.date, true);
        }
        catch (ParseException e)
        {
            // On a bad date the date is null and both strings are empty, and the activity then
            // hides its date widget.
            this.date = null;
            this.date_formatted = "";
            this.time_formatted = "";
        }

        // Read independently of whether the date parsed.
        this.show_time = xml.getBooleanAttributeWithName("ShowTime");
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public SocialShareData getSocial() {
        return social;
    }

    @Override
    public String getHeadline() {
        return title;
    }

    @Override
    public String getId() {
        return id;
    }
}
