/*
 * An immutable analytics action that prints as its three parts separated by "|".
 */
package com.belravel.common.android.analytics;

/** An action of the analytics service's session: its type, the screen's major, the item's id. */
public class AnalyticsAction
{
    public enum ActionType
    {
        PAGE_VIEW, AD_PREROLL_ABORT, VOD_BEGIN, VOD_PLAY, VOD_RESUME, VOD_PAUSE, VOD_STOP, VOD_BUFFER_BEGIN, VOD_BUFFER_END,
        VOD_COMPLETE, VOD_25, VOD_50, VOD_75, VOD_100
    }

    public final ActionType type;
    public final String major, id;

    /**
     * Package-private, so outside this package actions come only from Session.getEvent.
     */
    AnalyticsAction(ActionType type, String major, String id)
    {
        this.type = type;
        this.major = major;
        this.id = id;
    }

    @Override
    public String toString()
    {
        // For example, a PAGE_VIEW for major "Home" and id "42" prints "PAGE_VIEW|Home|42".
        return type + "|" + major + "|" + id;
    }
}
