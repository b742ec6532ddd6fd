/*
 * A one-shot worker: run() does one blocking GET and at most one callback call, both on this
 * thread, so the callback must move any UI work to the main thread itself. close() only suppresses
 * the callback; a request already under way still runs to its end.
 */
package com.belravel.common.android.location;

import android.location.Location;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the location-check server whether a fix is in the home market: GETs the URL with the fix's
 * lat, lon and accuracy and hands the response code and XML reply to the callback (no callback
 * once closed).
 */
public class CheckLocationThread extends Thread
{
    /**
     * Passed in place of an HTTP status when there is no fix; the node is then null and the
     * coordinates are 0.
     */
    public static final int RESPONSE_CODE_NULL_LOCATION = -1;

    private final String url;
    private final Location location;
    private final GeoFencedVenueActivity.CheckLocationCallback callback;
    /**
     * volatile so that a close() from another thread is seen by run() before each callback.
     */
    private volatile boolean closed;

    public CheckLocationThread(String url, Location location, GeoFencedVenueActivity.CheckLocationCallback callback)
    {
        this.url = url;
        this.location = location;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        if (location == null)
        {
            if (!closed)
                callback.onCheckLocationComplete(RESPONSE_CODE_NULL_LOCATION, null, 0, 0, 0, Calendar.getInstance());
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("lat", String.valueOf(location.getLatitude()));
        params.put("lon", String.valueOf(location.getLongitude()));
        params.put("accuracy", String.valueOf(location.getAccuracy()));
        Connection c = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, params, null, null, true, true, false);
        // The reply is parsed whenever there is a body, whatever the status code; the callback
        // gets both and decides.
        Node node = c.data == null ? null : NodeFactory.nodeFromBytes(c.data);
        // The capture time is the fix's own timestamp, not the time the reply arrived.
        Calendar capturedAt = Calendar.getInstance();
        capturedAt.setTimeInMillis(location.getTime());
        if (!closed)
            callback.onCheckLocationComplete(c.code, node, location.getLatitude(), location.getLongitude(), location.getAccuracy(), capturedAt);
    }

    public void close()
    {
        closed = true;
    }
}
