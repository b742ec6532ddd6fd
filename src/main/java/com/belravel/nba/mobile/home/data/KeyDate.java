/*
 * Holds one key date's title and date as read, with the date kept as unparsed text.
 */
package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.xml.Node;

/** A key date of the off-season, {@code <KeyDate Title Date/>}. */
public class KeyDate
{
    public final String title, date;

    KeyDate(Node node)
    {
        title = node.getAttributeWithName("Title");
        date = node.getAttributeWithName("Date");
    }
}
