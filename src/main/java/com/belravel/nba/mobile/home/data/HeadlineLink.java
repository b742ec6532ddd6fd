package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.xml.Node;

/** A link a headline item names by id, {@code <HeadlineLink Id .../>}. */
public class HeadlineLink
{
    public final String id;

    public HeadlineLink(Node node)
    {
        id = node.getAttributeWithName("Id");
    }
}
