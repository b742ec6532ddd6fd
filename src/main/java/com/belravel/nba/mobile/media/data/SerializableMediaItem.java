/*
 * Adds no fields or behavior and only passes the node on to the MediaItem constructor under its
 * own type name.
 */
package com.belravel.nba.mobile.media.data;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.xml.Node;

/** A media item handed to a screen in an intent (MediaItem is Serializable already). */
public class SerializableMediaItem extends MediaItem
{
    public SerializableMediaItem(Node node)
    {
        super(node);
    }
}
