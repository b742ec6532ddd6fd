/*
 * Holds the application context through which the platform LocationManager is reached, and maps
 * the app's two providers to the platform's names. It also defines the request record that
 * YinzGeoDispatcher fills and keeps pending. init must run first: until then locationManager()
 * returns null and both enabled checks report false.
 */
package com.belravel.common.android.location;

import android.content.Context;
import android.location.LocationManager;

/**
 * The device's location providers (through the platform LocationManager) and the shape of a fix
 * request: which provider, how old and how coarse a fix may be.
 */
public class YinzLocationManager
{
    /**
     * Set only by init. It holds the application context, which lives as long as the process, so
     * no screen is kept alive through it.
     */
    static Context context;

    public enum Provider
    {
        NETWORK(LocationManager.NETWORK_PROVIDER), GPS(LocationManager.GPS_PROVIDER);

        /**
         * This platform provider string is what getLastKnownLocation and requestSingleUpdate
         * receive.
         */
        final String name;

        Provider(String name) { this.name = name; }
    }

    /** The oldest (milliseconds) and coarsest (metres) fix that is accepted. */
    public static class Params
    {
        public final long maxAgeMillis;
        /**
         * Compared with Location.getAccuracy(), so a fix passes when its accuracy radius is at
         * most this many metres; a larger radius means a coarser fix.
         */
        public final float minAccuracy;

        public Params(long maxAgeMillis, float minAccuracy)
        {
            this.maxAgeMillis = maxAgeMillis;
            this.minAccuracy = minAccuracy;
        }
    }

    public static class GeoFixRequest
    {
        public enum AcceptanceReason { ACCEPTED, TIMEOUT, UNAUTHORIZED }

        public String id;
        public AcceptanceReason reason;
        public Provider provider;
        public boolean force_update;
        /**
         * Package-private, so only code in this package, such as the dispatcher's first overload,
         * sets params and listener.
         */
        Params params;
        YinzGeoFenceListener listener;
    }

    /** Keeps the application context the providers are asked through. */
    public static void init(Context c)
    {
        context = c.getApplicationContext();
    }

    static LocationManager locationManager()
    {
        return context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static boolean networkEnabled()
    {
        LocationManager lm = locationManager();
        return lm != null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean gpsEnabled()
    {
        LocationManager lm = locationManager();
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
