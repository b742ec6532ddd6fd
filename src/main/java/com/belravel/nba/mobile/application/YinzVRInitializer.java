/*
 * Stores the two strings in public static fields, so any reader gets the values from the most
 * recent initialize call, and null before the first call.
 */
package com.belravel.nba.mobile.application;

/**
 * The VR (Cardboard) feature's set-up: its title and feature name, kept for the VR viewer (the
 * Google VR widget, a stand-in here; no VR screen is part of this program).
 */
public class YinzVRInitializer
{
    public static String featureTitle;
    public static String featureName;

    public static void initialize(String featureTitle, String featureName)
    {
        YinzVRInitializer.featureTitle = featureTitle;
        YinzVRInitializer.featureName = featureName;
    }
}
