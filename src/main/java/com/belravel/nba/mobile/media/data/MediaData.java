/*
 * Parses the node eagerly in the constructor, keeping section order and item order. The Heading
 * attribute is not kept, and a section with no items adds an empty list.
 */
package com.belravel.nba.mobile.media.data;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/** A media feed, {@code <Media><Section Heading="..."><Item .../>...</Section>...</Media>}: one list of items per section. */
public class MediaData extends ArrayList<ArrayList<MediaItem>>
{
    public MediaData(Node node)
    {
        for (Node section : node.getChildrenWithName("Section"))
        {
            ArrayList<MediaItem> items = new ArrayList<>();
            for (Node item : section.getChildrenWithName("Item"))
                items.add(new MediaItem(item));
            add(items);
        }
    }
}
