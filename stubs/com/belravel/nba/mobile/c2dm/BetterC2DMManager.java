// Stand-in for the app's push registration (C2DM / Firebase messaging with the push server's tag
// settings), which can't be had here: the device never registers, so the user has not opted in,
// there is no registration key and no push tag is set.
package com.belravel.nba.mobile.c2dm;

import java.util.HashSet;
import java.util.Set;

public class BetterC2DMManager {
    public static boolean HAS_OPTED_IN = false;
    public static String REGISTRATION_KEY = null;

    /** The ids of the push tags the user has enabled. */
    public static Set<String> getAllTags() {
        return new HashSet<>();
    }
}
