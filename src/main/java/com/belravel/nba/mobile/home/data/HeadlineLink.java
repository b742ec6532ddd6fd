/*
 * Reads a headline link's id, picture and target from its node into final fields, each null when
 * its attribute is missing.
 */
package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.xml.Node;

/** A link a headline item names by id, {@code <HeadlineLink Id ImageUrl Url/>}: its picture opens its link. */
public class HeadlineLink
{
    public final String id, imageUrl, url;

    public HeadlineLink(Node node)
    {
        id = node.getAttributeWithName("Id");
        imageUrl = node.getAttributeWithName("ImageUrl");
        url = node.getAttributeWithName("Url");
    }
}
