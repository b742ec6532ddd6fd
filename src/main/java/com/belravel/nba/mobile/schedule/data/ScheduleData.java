/*
 * Parses the schedule root into this list itself: one Section per Section child in feed order,
 * each Section a list of ScheduleGame built from its Game children. Callers iterate two levels to
 * reach every game.
 */
package com.belravel.nba.mobile.schedule.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * The team's schedule feed, {@code <Schedule DefaultGameId="..."><Team Id TriCode/><Section
 * Heading="..."><Game .../>...</Section>...</Schedule>}: its sections in order.
 */
public class ScheduleData extends ArrayList<ScheduleData.Section>
{
    public static class Section extends ArrayList<ScheduleGame>
    {
        public String heading;

        /**
         * Only code in this package can build a section; here it is built from the root's
         * constructor.
         */
        Section(Node node)
        {
            heading = node.getAttributeWithName("Heading");
            for (Node game : node.getChildrenWithName("Game"))
                add(new ScheduleGame(game));
        }
    }

    public String defaultGameId;

    public ScheduleData(Node node)
    {
        defaultGameId = node.getAttributeWithName("DefaultGameId");
        // A feed with no Section children gives an empty list.
        for (Node section : node.getChildrenWithName("Section"))
            add(new Section(section));
    }
}
