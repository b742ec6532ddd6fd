/*
 * Carries an entered-or-left flag and the current key-value pairs, wrapped in a State object.
 */
package com.belravel.nba.mobile.geofence.model;

import java.util.HashMap;

/**
 * Bus event: the device entered (enable) or left the app's geofences; state holds the key-value
 * pairs of the fences it is in. It is the shell's GeofenceStateChangeEvent, so geofenced menus
 * reload on it too.
 */
public class GeofenceStateChangeEvent extends com.belravel.common.android.location.events.GeofenceStateChangeEvent {
    public final boolean enable;
    public final State state;

    public static class State {
        public final HashMap<String, String> entries;

        public State(HashMap<String, String> entries) {
            this.entries = entries;
        }
    }

    public GeofenceStateChangeEvent(boolean enable, HashMap<String, String> entries) {
        this.enable = enable;
        // The map is stored as given rather than copied, which is why GeofenceManager passes a
        // fresh copy.
        this.state = new State(entries);
    }
}
