/*
 * Wraps android.util.Log, passing each message through String.valueOf.
 */
package com.belravel.common.android.util;

import android.util.Log;

/**
 * App-wide log helper: verbose, debug and error lines under one tag unless a tag is given.
 */
public class DLog
{
    private static final String TAG = "YinzCam";

    public static void v(String msg) { Log.v(TAG, String.valueOf(msg)); }

    /**
     * Through String.valueOf, a null message logs as the text null, and any other object logs as
     * its toString.
     */
    public static void v(String tag, Object msg) { Log.v(tag, String.valueOf(msg)); }

    public static void d(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }

    public static void e(String msg) { Log.e(TAG, String.valueOf(msg)); }

    public static void e(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }

    public static void e(String msg, Throwable t) { Log.e(TAG, String.valueOf(msg), t); }

    public static void e(String tag, String msg, Throwable t) { Log.e(tag, String.valueOf(msg), t); }
}
