/*
 * Records and checks when the last venue check answered. The time is stored as wall-clock
 * milliseconds in private shared preferences: update stamps the current time, and isExpired
 * compares that stamp against a maximum age.
 */
package com.belravel.common.android.location;

import android.content.Context;

/** When the last venue check got its answer (kept in preferences, so it outlives the screen). */
public class LocationCache
{
    private static final String PREFS = "Location cache";
    private static final String KEY_CHECKED_AT = "checked at";

    public static void update(Context context)
    {
        // apply writes to disk asynchronously, but a read in the same process right after this
        // already sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_CHECKED_AT, System.currentTimeMillis()).apply();
    }

    /** True when no check answered yet or the last answer is older than maxAgeMillis. */
    public static boolean isExpired(Context context, long maxAgeMillis)
    {
        long checkedAt = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_CHECKED_AT, 0);
        // A stored 0, the default when nothing was ever stamped, always counts as expired. For
        // example, maxAgeMillis 600000 with a stamp 11 minutes old gives true.
        return checkedAt == 0 || System.currentTimeMillis() - checkedAt > maxAgeMillis;
    }
}
