/*
 * Hands out one-off location fixes, each keyed by a string id. Every request goes into a shared
 * pending map first. It is then answered either with the provider's last known fix, when that fix
 * is fresh and accurate enough, or with a single platform update. Whichever path finishes removes
 * the request from the map and calls the listener. Cancelling also removes it, so a fix that
 * arrives afterwards is dropped and a request is answered at most once.
 */
package com.belravel.common.android.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Hands out single location fixes: a recent enough last-known fix of the provider is accepted at
 * once (unless an update is forced), else the provider is asked for one update. A request stays
 * pending until its fix comes or it is cancelled.
 */
public class YinzGeoDispatcher
{
    /**
     * Only prefixes request ids, so an id shows which use asked for it.
     */
    public enum UseType { RADIO, MARKET_CHECK }

    private static final YinzGeoDispatcher INSTANCE = new YinzGeoDispatcher();
    /**
     * Holds requests not yet answered or cancelled, by id. Every read and write locks on the map
     * itself.
     */
    private final Map<String, YinzLocationManager.GeoFixRequest> pending = new HashMap<>();

    public static YinzGeoDispatcher getInstance()
    {
        return INSTANCE;
    }

    public String requestSingleFix(UseType useType, YinzLocationManager.Params params, YinzGeoFenceListener listener,
                                   YinzLocationManager.Provider provider, boolean force)
    {
        YinzLocationManager.GeoFixRequest r = new YinzLocationManager.GeoFixRequest();
        // Ids look like RADIO-<random UUID>, so each request gets its own.
        r.id = useType + "-" + UUID.randomUUID();
        r.params = params;
        r.listener = listener;
        r.provider = provider;
        return requestSingleFix(r, force);
    }

    public String requestSingleFix(final YinzLocationManager.GeoFixRequest r, boolean force)
    {
        r.force_update = force;
        // The request is registered before any fix is sought, since deliver drops a request it
        // cannot find in the map.
        synchronized (pending) { pending.put(r.id, r); }
        LocationManager lm = YinzLocationManager.locationManager();
        try
        {
            // locationManager() is null before YinzLocationManager.init. In that case neither path
            // below runs, and the request stays pending until cancelled.
            Location last = lm == null ? null : lm.getLastKnownLocation(r.provider.name);
            // With Params(60000, 50), a last fix 20 s old and 30 m accurate is delivered at once,
            // on the calling thread, before the id is returned. A fix 2 min old or 80 m accurate,
            // or force, asks the provider instead.
            if (!force && last != null && System.currentTimeMillis() - last.getTime() <= r.params.maxAgeMillis
                    && last.getAccuracy() <= r.params.minAccuracy)
            {
                deliver(r, last);
            }
            else if (lm != null)
            {
                // The single update is delivered on the main looper, so on this path the listener
                // runs on the main thread.
                lm.requestSingleUpdate(r.provider.name, new LocationListener()
                {
                    @Override public void onLocationChanged(Location location) { deliver(r, location); }
                    @Override public void onStatusChanged(String p, int status, Bundle extras) { }
                    @Override public void onProviderEnabled(String p) { }
                    @Override public void onProviderDisabled(String p) { }
                }, Looper.getMainLooper());
            }
        }
        catch (SecurityException | IllegalArgumentException e)
        {
            // The platform throws SecurityException without location permission and
            // IllegalArgumentException for a provider it rejects. The request is withdrawn, and
            // the listener is told, only if it was still pending.
            if (cancelSingleFixRequest(r.id))
            {
                r.reason = YinzLocationManager.GeoFixRequest.AcceptanceReason.UNAUTHORIZED;
                r.listener.onUnauthorizedLocation(r);
            }
        }
        return r.id;
    }

    private void deliver(YinzLocationManager.GeoFixRequest r, Location location)
    {
        // Removing under the lock decides which of several answers wins. The listener is then
        // called outside the lock, so it may start or cancel requests itself.
        synchronized (pending) { if (pending.remove(r.id) == null) return; }
        r.reason = YinzLocationManager.GeoFixRequest.AcceptanceReason.ACCEPTED;
        r.listener.onAcceptiblePositionFix(location, r);
    }

    /** True when the request was still pending (no fix had come). */
    public boolean cancelSingleFixRequest(String id)
    {
        synchronized (pending) { return pending.remove(id) != null; }
    }
}
