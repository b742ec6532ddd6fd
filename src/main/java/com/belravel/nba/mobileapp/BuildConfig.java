package com.belravel.nba.mobileapp;

/** Build switches the code reads (an Android build would generate this class). */
public final class BuildConfig {
    public static final boolean ROVER_ENABLED = true;

    private BuildConfig() {
    }
}
