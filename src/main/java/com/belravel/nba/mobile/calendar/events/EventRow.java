/*
 * The type is fixed in the constructor from the image URL: null or empty gives SIMPLE_EVENT, and
 * any other text gives EVENT.
 */
package com.belravel.nba.mobile.calendar.events;

/** A row of the events list: an event with an image (EVENT) or without (SIMPLE_EVENT). */
public class EventRow
{
    public enum Type { SIMPLE_EVENT, EVENT }

    public final VenueEvent event;
    public final Type type;

    public EventRow(VenueEvent event)
    {
        this.event = event;
        this.type = event.image_url == null || event.image_url.isEmpty() ? Type.SIMPLE_EVENT : Type.EVENT;
    }
}
