/*
 * Turns a center and a radius in meters into a latitude-longitude square, then fits the camera to
 * it.
 */
package com.selrodor.live.utils.map;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Map helpers of the content cards.
 */
public class MapUtils {
    /**
     * Roughly the number of meters in one degree of latitude; a radius of 1000 gives a dLat near
     * 0.009.
     */
    private static final double METERS_PER_DEGREE = 111320;

    /**
     * A camera update that shows the given radius (meters) around the position on this screen.
     */
    public static CameraUpdate buildCameraUpdate(Context context, LatLng position, int radius) {
        final double dLat = radius / METERS_PER_DEGREE;
        // Longitude degrees shrink with cos(latitude), so at 60 degrees latitude dLng is twice
        // dLat.
        final double dLng = radius / (METERS_PER_DEGREE * Math.cos(Math.toRadians(position.latitude)));
        final LatLngBounds bounds = new LatLngBounds(
                new LatLng(position.latitude - dLat, position.longitude - dLng),
                new LatLng(position.latitude + dLat, position.longitude + dLng));
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // This overload takes the size explicitly, so it works before the map's layout. It uses
        // the full screen size and padding 0.
        return CameraUpdateFactory.newLatLngBounds(bounds, metrics.widthPixels, metrics.heightPixels, 0);
    }
}
