// Stand-in for the IAB Open Measurement SDK (partner build "anvato", not served by any registry).
// It loads no verification scripts and measures nothing.
package com.iab.omid.library.anvato;

import android.content.Context;

public class Omid {
    public static String getVersion() {
        return "1.2";
    }

    public static boolean activateWithOmidApiVersion(String apiVersion, Context context) {
        // No version compatibility check in this stub, unlike the real SDK.
        return apiVersion != null && context != null;
    }
}
