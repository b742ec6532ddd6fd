/*
 * Builds a VenueEvent from each Event child and exposes the events only through iteration; the
 * constructor is the only place that adds them.
 */
package com.belravel.nba.mobile.calendar.events;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;

/** The events feed, {@code <Events><Event .../>...</Events>}, in feed order; an event whose date does not parse is left out. */
public class EventsData implements Iterable<VenueEvent>
{
    private final ArrayList<VenueEvent> events = new ArrayList<>();

    public EventsData(Node node)
    {
        for (Node child : node.getChildrenWithName("Event"))
        {
            try
            {
                events.add(new VenueEvent(child));
            }
            catch (ParseException e)
            {
                // The error is logged and the loop goes on, so one bad date drops only that event,
                // and a feed in which every date is bad gives an empty list.
                DLog.v("ParseException parsing event");
            }
        }
    }

    @Override
    public Iterator<VenueEvent> iterator()
    {
        return events.iterator();
    }
}
