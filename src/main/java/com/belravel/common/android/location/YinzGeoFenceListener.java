/*
 * Callbacks for fix requests made through YinzGeoDispatcher, which answers each with at most one
 * of the two fix calls, and for entering or leaving a radius.
 */
package com.belravel.common.android.location;

import android.location.Location;

/**
 * Hears the outcome of a location fix request and of a fenced area being entered or left.
 */
public interface YinzGeoFenceListener
{
    void onEnteringRadius();

    void onLeavingRadius();

    void onAcceptiblePositionFix(Location location, YinzLocationManager.GeoFixRequest request);

    void onUnauthorizedLocation(YinzLocationManager.GeoFixRequest request);
}
