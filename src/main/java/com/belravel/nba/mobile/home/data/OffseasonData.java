/*
 * The class is itself the list of key dates, filled in feed order from the node's KeyDate
 * children.
 */
package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/** The off-season's key dates, {@code <Offseason><KeyDate Title Date/>...</Offseason>}. */
public class OffseasonData extends ArrayList<KeyDate>
{
    public OffseasonData(Node node)
    {
        for (Node keyDate : node.getChildrenWithName("KeyDate"))
            add(new KeyDate(keyDate));
    }
}
