/*
 * Adds a title and one intent check to the app's menu screen. The two public statics are shared
 * mutable state that other code writes.
 */
package com.belravel.nba.mobile.settings.application;

import android.os.Bundle;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nfl.titans.R;

/**
 * The settings screen (the push prompt's Enable opens it, with "Notifications enabled from popup",
 * which opts the user in): the shell with its title; its entries are not part of this program. Its
 * statics are the second privacy entry, which other code fills (the Nielsen opt-out page, set by
 * NielsenAnalyticsManager.init).
 */
public class ApplicationSettingsActivity extends YinzMenuActivity
{
    /**
     * Null until other code sets it, like the URL below.
     */
    public static String SECONDARY_PRIVACY_TITLE;
    public static String SECONDARY_PRIVACY_URL;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // onCreate runs again when the screen is recreated, and the intent still carries the popup
        // extra then, so the opt-in below repeats.
        setTitle(getString(R.string.settings_title));
        // the push prompt's Enable: opt in
        if (getIntent().getBooleanExtra("Notifications enabled from popup", false))
            BetterC2DMManager.optIn(true, null);
    }
}
