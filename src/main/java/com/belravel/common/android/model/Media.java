/*
 * Builds a media feed from its root node. The two header attributes are copied as given, and each
 * Section child becomes a MediaSection, in document order, which in turn builds its items.
 */
package com.belravel.common.android.model;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * A media feed with its header: {@code <Media HeaderImage Unavailable><Section><Item .../>...</Section>...</Media>};
 * Unavailable is the text shown when it has no items.
 */
public class Media
{
    public String headerImage, unavailable;
    public List<MediaSection> mediaSections = new ArrayList<>();

    public Media(Node node)
    {
        headerImage = node.getAttributeWithName("HeaderImage");
        unavailable = node.getAttributeWithName("Unavailable");
        // With no Section children the list stays empty, the case the Unavailable text covers.
        for (Node section : node.getChildrenWithName("Section"))
            mediaSections.add(new MediaSection(section));
    }
}
