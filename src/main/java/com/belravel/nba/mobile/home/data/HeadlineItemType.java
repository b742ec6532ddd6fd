/*
 * Lists the kinds of headline item and maps feed codes to them.
 */
package com.belravel.nba.mobile.home.data;

/** What a headline item shows. */
public enum HeadlineItemType
{
    BOXSCORE, EVENT, MEDIA, WEBSITE, DRAFT, KEYDATES, BLANK, HEADLINELINK, VIDEO;

    /** The type of an upper-case code, null for an unknown one. */
    public static HeadlineItemType fromValue(String value)
    {
        // Matching is exact and case-sensitive, so "boxscore" gives null, whereas valueOf would
        // throw.
        for (HeadlineItemType type : values())
            if (type.name().equals(value))
                return type;
        return null;
    }
}
