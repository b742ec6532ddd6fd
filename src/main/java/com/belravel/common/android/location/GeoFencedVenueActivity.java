package com.belravel.common.android.location;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.xml.Node;

import java.util.Calendar;

/**
 * Base of the screens that are open only inside a venue's geofence; it carries the callback of the
 * location-check server.
 */
public abstract class GeoFencedVenueActivity extends YinzMenuActivity
{
    public interface CheckLocationCallback
    {
        void onCheckLocationComplete(int responseCode, Node node, double latitude, double longitude, double accuracy, Calendar capturedAt);
    }
}
