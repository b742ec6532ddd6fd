/*
 * Wraps a time and a Bundle of string values; the constructor stores the type's enum name under
 * the key "type".
 */
package com.jalvilix.androidsdk.util;

import android.os.Bundle;

/** A piece of timed stream metadata: its time, its type and its values. */
public class TimedEvent {
    public enum MetadataType { EVENT_CC }

    private final long time;
    private final Bundle bundle = new Bundle();

    public TimedEvent(long time, MetadataType type) {
        this.time = time;
        bundle.putString("type", type.toString());
    }

    public void addString(String key, String value) {
        // A key of "type" replaces the stored type name.
        bundle.putString(key, value);
    }

    public long getTime() {
        return time;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
