/*
 * Logs heap use for the current screen while MEMORY_DEBUG is set.
 */
package com.belravel.common.android.util;

import android.app.Activity;

/** Bitmap memory checks for debugging. */
public class BitmapUtils
{
    public static boolean MEMORY_DEBUG = false;

    /** With MEMORY_DEBUG on, logs how much of the heap the app uses on this screen. */
    public static void memoryCheck(Activity activity)
    {
        if (!MEMORY_DEBUG)
            return;
        Runtime runtime = Runtime.getRuntime();
        // Used heap is allocated minus free: with 64 MB allocated and 16 MB free it logs 49152 KB,
        // beside maxMemory, the heap's ceiling.
        long usedKb = (runtime.totalMemory() - runtime.freeMemory()) / 1024;
        DLog.v("Memory", activity.getClass().getSimpleName() + ": " + usedKb + " KB used of " + runtime.maxMemory() / 1024 + " KB");
    }
}
