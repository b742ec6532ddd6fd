/*
 * Scans a permission result and tells the Rover integration about each granted fine location
 * entry; other permissions and denials are ignored.
 */
package com.belravel.nba.mobile.util;

import android.Manifest;
import android.content.pm.PackageManager;

import com.belravel.android.integrations.rover.RoverIntegration;

/** Passes permission answers on to the integrations that need them. */
public class PermissionUtil
{
    /** A granted fine location permission is reported to Rover. */
    public static void propagateLocationPermsToRover(String[] permissions, int[] grantResults)
    {
        // The loop stops at the end of the shorter array, so arrays of different lengths never
        // overrun, and a repeated grant calls Rover again.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++)
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                RoverIntegration.INSTANCE.setLocationPermissionGranted();
    }
}
