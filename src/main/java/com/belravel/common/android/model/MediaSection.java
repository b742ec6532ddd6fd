/*
 * Builds a media section from its Item children, each becoming a MediaItem in document order.
 * getItems hands out the list itself rather than a copy, so changes made through it show here.
 */
package com.belravel.common.android.model;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;
import java.util.List;

/** A section of a media feed, {@code <Section><Item .../>...</Section>}. */
public class MediaSection
{
    private final List<MediaItem> items = new ArrayList<>();

    public MediaSection(Node node)
    {
        for (Node item : node.getChildrenWithName("Item"))
            items.add(new MediaItem(item));
    }

    public List<MediaItem> getItems()
    {
        return items;
    }
}
