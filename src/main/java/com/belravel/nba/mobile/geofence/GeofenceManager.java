/*
 * Keeps a static list of fence nodes, which are fetched on a background thread and swapped in on
 * the main thread, and checks each location fix against them. Monitoring starts only from init's
 * main-thread callback, after fences have loaded, and only when fine location permission is
 * granted. Each check rebuilds the pairs of every fence that contains the fix. It posts an event
 * on RxBus only when the inside flag or the pairs differ from the previous check. inside and
 * currentPairs are the state that check writes and getCurrentStatePairs reads.
 */
package com.belravel.nba.mobile.geofence;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.geofence.model.GeofenceStateChangeEvent;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nfl.titans.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's geofences, from the geofences feed of the app server:
 * {@code <Geofences><Geofence Latitude Longitude Radius><Pair Key Value/>...</Geofence>...</Geofences>}
 * (radius in metres). With the location permission it follows the device's location; entering or
 * leaving a fence posts a GeofenceStateChangeEvent with the pairs of the fences the device is in.
 */
public class GeofenceManager {
    /**
     * The list is locked on itself because it is replaced in the loader callback and read in
     * check.
     */
    private static final List<Node> fences = new ArrayList<>();
    private static HashMap<String, String> currentPairs = new HashMap<>();
    /**
     * This holds the result of the last check and starts false, so a first check outside every
     * fence posts nothing.
     */
    private static boolean inside;
    /**
     * The flag is set once, so later init calls do not register the listener again.
     */
    private static boolean listening;

    private static final LocationListener LISTENER = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            check(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /** Loads the fences and, with monitor, follows the device's location (once the permission is granted). */
    public static void init(Context context, boolean monitor) {
        Context app = context.getApplicationContext();
        String url = Config.getBaseUrl() + app.getString(R.string.LOADING_PATH_GEOFENCES);
        new Thread(() -> {
            Connection connection = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null, null, true, true, false);
            // A failed request or a null node leaves the previous fences in place and skips
            // monitoring.
            Node node = connection.successfulResponse() ? NodeFactory.nodeFromBytes(connection.data) : null;
            if (node == null)
                return;
            // Posting to the main looper runs the fence swap and monitor on the same thread that
            // delivers location updates.
            new Handler(Looper.getMainLooper()).post(() -> {
                synchronized (fences) {
                    fences.clear();
                    // Because clear and addAll run under the lock, check never sees a
                    // half-replaced list.
                    fences.addAll(node.getChildrenWithName("Geofence"));
                }
                if (monitor)
                    monitor(app);
            });
        }).start();
    }

    @SuppressLint("MissingPermission")
    private static void monitor(Context context) {
        // Without the permission nothing is registered, and only a later init call made after the
        // permission is granted starts monitoring.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The passive provider only receives fixes that something else on the device requests. The
        // last known fix gives an immediate check.
        Location last = manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        if (last != null)
            check(last);
        if (!listening) {
            listening = true;
            // Updates are requested no more often than every 60000 ms and 50 metres, and they are
            // delivered on the main looper.
            manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 60000, 50, LISTENER, Looper.getMainLooper());
        }
    }

    private static void check(Location location) {
        HashMap<String, String> pairs = new HashMap<>();
        boolean in = false;
        synchronized (fences) {
            for (Node fence : fences) {
                float[] distance = new float[1];
                // distanceBetween writes metres into distance[0], and Radius is compared in the
                // same unit. Example: a fix 120 m from a fence with Radius 150 counts as inside.
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        Double.parseDouble(fence.getAttributeWithName("Latitude")),
                        Double.parseDouble(fence.getAttributeWithName("Longitude")), distance);
                if (distance[0] <= Float.parseFloat(fence.getAttributeWithName("Radius"))) {
                    in = true;
                    // When fences overlap, a later fence's value replaces an earlier fence's value
                    // for the same key.
                    for (Node pair : fence.getChildrenWithName("Pair"))
                        pairs.put(pair.getAttributeWithName("Key"), pair.getAttributeWithName("Value"));
                }
            }
        }
        // Example: moving from one fence into an overlapping fence with different pairs keeps in
        // true but changes the pairs, so an event is still posted.
        if (in != inside || !pairs.equals(currentPairs)) {
            inside = in;
            currentPairs = pairs;
            // The event gets its own copy of the map, so subscribers that change it leave
            // currentPairs untouched.
            RxBus.getInstance().post(new GeofenceStateChangeEvent(in, new HashMap<>(pairs)));
        }
    }

    /** The pairs of the fences the device is in now. */
    public static HashMap<String, String> getCurrentStatePairs(Context context) {
        // A copy is returned, so callers cannot change the stored pairs.
        return new HashMap<>(currentPairs);
    }
}
