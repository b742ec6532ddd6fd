/*
 * Writes every report to logcat under one tag: errors at error level, with the throwable's stack
 * trace when one is given, and events at info level as their name followed by the parameter map.
 */
package com.selrodor.live.analytics;

import android.content.Context;
import android.util.Log;

import com.selrodor.live.analytics.event.AnalyticsEvent;

/**
 * Reports errors and analytics events of the SDK to the log.
 */
public class ErrorReporter {
    private static final String TAG = "CUEReporter";

    public static void report(Context context, String message) {
        Log.e(TAG, message);
    }

    public static void report(Context context, String message, Throwable e) {
        Log.e(TAG, message, e);
    }

    public static void logEvent(Context context, AnalyticsEvent event) {
        Log.i(TAG, "event " + event.getName() + " " + event.getParams());
    }
}
