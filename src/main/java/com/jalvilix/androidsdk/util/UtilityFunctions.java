/*
 * Static device checks read from the Context's configuration and package manager, plus
 * random-string and sleep shortcuts.
 */
package com.jalvilix.androidsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

/**
 * Device and small helper functions.
 */
public class UtilityFunctions {
    public static boolean isTablet(Context context) {
        // Both the LARGE and XLARGE size buckets pass the >= test.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTV(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    public static String getRandomString(int length) {
        // Creates a fresh RandomString on each call.
        return new RandomString(length).nextString();
    }

    public static void sleep(long ms) {
        try {
            // An interrupt ends the sleep early and is swallowed.
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }
}
