// Stand-in for the app's geofence monitoring, which needs Google Play location services on a
// device (play-services-location is not served): it keeps the switch it is given and monitors no
// region.
package com.belravel.nba.mobile.geofence;

import android.content.Context;

public class GeofenceManager {
    public static boolean enabled;

    public static void init(Context context, boolean enable) {
        enabled = enable;
    }
}
