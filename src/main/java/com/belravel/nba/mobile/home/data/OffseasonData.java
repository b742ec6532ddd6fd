package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/** The off-season's key dates, {@code <Offseason><KeyDate Title Date/>...</Offseason>}. */
public class OffseasonData extends ArrayList<OffseasonData.KeyDate>
{
    public static class KeyDate
    {
        public final String title, date;

        KeyDate(Node node)
        {
            title = node.getAttributeWithName("Title");
            date = node.getAttributeWithName("Date");
        }
    }

    public OffseasonData(Node node)
    {
        for (Node keyDate : node.getChildrenWithName("KeyDate"))
            add(new KeyDate(keyDate));
    }
}
