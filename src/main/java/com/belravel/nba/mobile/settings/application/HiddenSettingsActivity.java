/*
 * One static flag read across the app, false until other code sets it.
 */
package com.belravel.nba.mobile.settings.application;

/** What the app reads of its hidden settings: whether feeds are asked for in their preview form. */
public class HiddenSettingsActivity
{
    public static boolean isInPreviewMode = false;
}
