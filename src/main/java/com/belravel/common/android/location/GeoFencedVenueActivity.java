/*
 * Keeps one process-wide in-venue answer in a static volatile flag. Every screen reads it through
 * userIsInVenue(), and setInVenue can change it from any thread. venueCheck chains three
 * asynchronous steps: a settings check for network location, a single fix from YinzGeoDispatcher,
 * and a CheckLocationThread request. Each outcome handled here ends in a listener call saying
 * whether the server answered.
 */
package com.belravel.common.android.location;

import android.location.Location;

import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.xml.Node;

import java.util.Calendar;

/**
 * Base of the screens that are open only inside a venue's geofence; it carries the callback of the
 * location-check server. A venue check takes a location fix and asks the location-check server
 * (LOC_CHECK_URL) whether it is in the venue ({@code <YinzNode InVenue>}); any feed that carries a
 * YinzNode updates the answer too.
 */
public abstract class GeoFencedVenueActivity extends YinzMenuActivity
{
    /** How long a venue check's location stays good. */
    public static final long CACHE_EXPIRATION_MILLIS = 30 * 60 * 1000;

    /**
     * Static, so the answer is shared by all instances and outlives any one screen; it is false
     * until a check or a feed sets it.
     */
    private static volatile boolean inVenue;

    public interface CheckLocationCallback
    {
        void onCheckLocationComplete(int responseCode, Node node, double latitude, double longitude, double accuracy, Calendar capturedAt);
    }

    public interface LocationUpdateListener
    {
        void onLocationUpdated(boolean locationCheckSuccess, boolean updateFragments);
    }

    public static void setInVenue(boolean in)
    {
        inVenue = in;
    }

    public boolean userIsInVenue()
    {
        return inVenue;
    }

    public void venueCheck(boolean showLbsAlert, LocationUpdateListener listener, boolean updateFragments)
    {
        // Short form of venueCheck, with refreshHeaderAlert false.
        venueCheck(showLbsAlert, false, listener, updateFragments);
    }

    /** Without network location (asked for when showLbsAlert) the check fails at once. */
    public void venueCheck(boolean showLbsAlert, boolean refreshHeaderAlert, final LocationUpdateListener listener, final boolean updateFragments)
    {
        // Fails fast when network location is off; the listener then runs on the calling thread
        // before venueCheck returns.
        if (!checkLbsSettings(YinzLocationManager.Provider.NETWORK, showLbsAlert))
        {
            listener.onLocationUpdated(false, updateFragments);
            return;
        }
        // Asks for one network-provider fix with the 30-minute CACHE_EXPIRATION_MILLIS and
        // MARKET_MIN_ACCURACY.
        YinzGeoDispatcher.getInstance().requestSingleFix(YinzGeoDispatcher.UseType.MARKET_CHECK,
                new YinzLocationManager.Params(CACHE_EXPIRATION_MILLIS, MARKET_MIN_ACCURACY), new YinzGeoFenceListener()
                {
                    @Override
                    public void onUnauthorizedLocation(YinzLocationManager.GeoFixRequest request)
                    {
                        // An unauthorized fix reports failure, and the in-venue flag keeps its
                        // previous value.
                        listener.onLocationUpdated(false, updateFragments);
                    }

                    @Override
                    public void onEnteringRadius() { }

                    @Override
                    public void onLeavingRadius() { }

                    @Override
                    public void onAcceptiblePositionFix(Location location, YinzLocationManager.GeoFixRequest request)
                    {
                        // The server call runs on its own thread over https, so the listener below
                        // is called from that thread, not from the main thread.
                        new CheckLocationThread(ConnectionFactory.urlToHttps(LOC_CHECK_URL), location, (code, node, lat, lng, accuracy, at) -> {
                            // The answer counts only with status 200 and a YinzNode child. Any
                            // other reply, including -1 for a missing fix, leaves inVenue
                            // unchanged and reports false.
                            boolean answered = code == 200 && node != null && node.hasChildWithName("YinzNode");
                            if (answered)
                            {
                                // The InVenue attribute sets the shared flag; LocationCache.update
                                // then runs with this activity.
                                setInVenue(node.getChildWithName("YinzNode").getBooleanAttributeWithName("InVenue"));
                                LocationCache.update(GeoFencedVenueActivity.this);
                            }
                            listener.onLocationUpdated(answered, updateFragments);
                        }).start();
                    }
                }, YinzLocationManager.Provider.NETWORK, false);
    }

    /** String resource id of the screen's analytics name, or 0 for the class name. */
    protected int getAnalyticsMajorResource()
    {
        return 0;
    }

    @Override
    public String getAnalyticsMajorString()
    {
        // A non-zero resource id is looked up as a string; 0 keeps the superclass's name.
        return getAnalyticsMajorResource() != 0 ? getString(getAnalyticsMajorResource()) : super.getAnalyticsMajorString();
    }

    /** Shows that the screen is loading (a subclass's refresh button turns). */
    protected void animateRefreshButton() { }

    protected boolean shouldRefreshOnResume() { return true; }

    protected boolean loadRequired() { return true; }

    protected boolean isAppLaunching() { return false; }
}
