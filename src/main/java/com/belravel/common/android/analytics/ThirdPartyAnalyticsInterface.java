/*
 * The contract an Application implements to receive events, media progress, location and text
 * styling hooks. YinzActivity picks it up only when the Application implements it.
 */
package com.belravel.common.android.analytics;

import android.location.Location;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * What an Application hands on to its third-party analytics: events, media progress and location.
 */
public interface ThirdPartyAnalyticsInterface
{
    void trackEvent(String event);

    void trackEventWithExtras(String event, ArrayList<String> extras);

    void trackMediaEvent(String id, String eventName, double position);

    /**
     * The id is a double here, while trackMediaEvent takes its id as a String.
     */
    void startTrackingMediaItem(String title, double id, String menuItemTitle, String type);

    void setLocation(Location location);

    void overrideTextColor(TextView textView);
}
