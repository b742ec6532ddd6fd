package com.belravel.nba.mobile.settings.application;

/**
 * The settings screen's statics that other code fills: the second privacy entry (the Nielsen
 * opt-out page, set by NielsenAnalyticsManager.init). Only these are read here; it is no screen.
 */
public class ApplicationSettingsActivity
{
    public static String SECONDARY_PRIVACY_TITLE;
    public static String SECONDARY_PRIVACY_URL;
}
