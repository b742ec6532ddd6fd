/*
 * Turns one Item node into a serializable media item that also serves as ShareData. Most fields
 * are copied straight from attributes, while the type, duration and live flags are parsed. Some
 * text fields are turned from missing into empty. The Social child becomes share settings, and
 * CardData's clickthrough link is copied. The resource major and minor values do not come from the
 * node; callers set them afterwards.
 */
package com.belravel.common.android.model;

import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

/**
 * A media item of a media feed: {@code <Item Id GroupId Title Type Url ThumbUrl ImageUrl Author
 * Description Duration LiveNow LiveEvent Date CMSId AdChannel AdTagUrl><Social><Shareable>true</Shareable></Social>
 * <CardData ClickthroughURL/></Item>}. Type is VIDEO, AUDIO or ARTICLE; Duration is in
 * milliseconds; Date is ISO 8601.
 */
public class MediaItem implements Serializable, ShareData
{
    /**
     * Fixed so that serialized items stay readable as long as the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    public enum Type
    {
        VIDEO, AUDIO, ARTICLE;

        public static Type fromString(String text)
        {
            // Matching ignores case, and a missing or unknown type falls back to ARTICLE. For
            // example, "video" gives VIDEO and "podcast" gives ARTICLE.
            for (Type type : values())
                if (type.name().equalsIgnoreCase(text))
                    return type;
            return ARTICLE;
        }

        /** The label a card shows for the type: "VIDEO", "AUDIO", "ARTICLE". */
        public static String toCardLabel(Type type)
        {
            return type.name();
        }
    }

    public static class CardData implements Serializable
    {
        public String clickthroughURL;
    }

    public String id, groupId, title, url, thumbUrl, CMSId, author, description, date_string, ad_channel, ad_tag_url;
    public String adobeAnalyticsId, publisher;
    /**
     * Always replaced through text() in the constructor, so getImageUrl never returns null.
     */
    public String fullImageUrl = "";
    public Type type;
    public long durationMillis;
    public boolean live_now, live_event;
    public SocialShareData social;
    public CardData cardData = new CardData();
    /**
     * Not read from the node; only the setters below fill these.
     */
    private String resourceMajor, resourceMinor;

    public MediaItem(Node node)
    {
        id = node.getAttributeWithName("Id");
        groupId = node.getAttributeWithName("GroupId");
        // Title, ImageUrl, Author, Description and Date go through text(), so a missing attribute
        // reads as an empty string. The other strings are kept as the node returns them.
        title = text(node, "Title");
        type = Type.fromString(node.getAttributeWithName("Type"));
        url = node.getAttributeWithName("Url");
        thumbUrl = node.getAttributeWithName("ThumbUrl");
        fullImageUrl = text(node, "ImageUrl");
        author = text(node, "Author");
        description = text(node, "Description");
        // A missing, blank or non-numeric Duration gives 0.
        durationMillis = parseLong(node.getAttributeWithName("Duration"));
        live_now = node.getBooleanAttributeWithName("LiveNow");
        live_event = node.getBooleanAttributeWithName("LiveEvent");
        date_string = text(node, "Date");
        CMSId = node.getAttributeWithName("CMSId");
        ad_channel = node.getAttributeWithName("AdChannel");
        ad_tag_url = node.getAttributeWithName("AdTagUrl");
        adobeAnalyticsId = node.getAttributeWithName("AdobeAnalyticsId");
        publisher = node.getAttributeWithName("Publisher");
        // Built even when there is no Social child, and then reads as not shareable.
        social = new SocialShareData(node.getChildWithName("Social"));
        cardData.clickthroughURL = node.getChildWithName("CardData").getAttributeWithName("ClickthroughURL");
    }

    /** The item's date; a date that does not parse throws (its text is date_string). */
    public Date getDateObject() throws ParseException
    {
        // date_string is empty rather than null when Date is missing.
        return DateFormatter.parseIso8601(date_string);
    }

    /** The duration as "m:ss" ("1:02:05" from an hour on). */
    public String getFormattedMediaDuration()
    {
        // Integer division drops the milliseconds. 3725000 ms is 3725 s, which is at least 3600,
        // so it prints "1:02:05"; 62000 ms prints "1:02". Locale.US keeps the digits ASCII.
        long seconds = durationMillis / 1000;
        if (seconds >= 3600)
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public String getHeadline()
    {
        return title;
    }

    @Override
    public String getImageUrl()
    {
        return fullImageUrl;
    }

    @Override
    public SocialShareData getSocial()
    {
        return social;
    }

    public String getResourceMajor()
    {
        return resourceMajor;
    }

    public void setResourceMajor(String resourceMajor)
    {
        this.resourceMajor = resourceMajor;
    }

    public String getResourceMinor()
    {
        return resourceMinor;
    }

    public void setResourceMinor(String resourceMinor)
    {
        this.resourceMinor = resourceMinor;
    }

    private static String text(Node node, String attribute)
    {
        String value = node.getAttributeWithName(attribute);
        return value == null ? "" : value;
    }

    private static long parseLong(String text)
    {
        try
        {
            // Surrounding whitespace is trimmed first, so " 90000 " gives 90000.
            return text == null ? 0 : Long.parseLong(text.trim());
        } catch (NumberFormatException e)
        {
            return 0;
        }
    }
}
