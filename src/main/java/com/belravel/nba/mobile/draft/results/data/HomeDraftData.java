/*
 * The list itself holds each Pick child's Text in document order; a pick without a Text attribute
 * still adds an entry, holding whatever the accessor returns.
 */
package com.belravel.nba.mobile.draft.results.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/** The home feed's draft section, {@code <Draft Title><Pick Text/>...</Draft>}: its title and the picks' texts. */
public class HomeDraftData extends ArrayList<String>
{
    public final String title;

    public HomeDraftData(Node node)
    {
        title = node.getAttributeWithName("Title");
        for (Node pick : node.getChildrenWithName("Pick"))
            add(pick.getAttributeWithName("Text"));
    }
}
