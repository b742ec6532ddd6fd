/*
 * Both methods resolve through the app-wide URL resolver without launching anything. The analytics
 * method counts the click first, even when no intent comes back.
 */
package com.belravel.common.android.ui.menu;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.integration.util.URLResolver;

/**
 * The menu's intent resolver: an entry opens its link through the app's URL resolver, and a
 * click is counted as a menu action.
 */
public class NavigationMenuUrlResolver implements YinzMenuActivity.NavigationMenuIntentResolver
{
    @Override
    public Intent intentForEntry(Context context, NavigationMenuEntry e)
    {
        AnalyticsManager.registerAction("MENU", "CLICK", e.id, e.url);
        return intentForEntryNoAnalytics(context, e);
    }

    @Override
    public Intent intentForEntryNoAnalytics(Context context, NavigationMenuEntry e)
    {
        // Null when the entry has no url or the app has no resolver, so callers must handle a null
        // intent.
        if (e.url == null || BaseApplication.urlResolver == null)
            return null;
        // DO_NOT_LAUNCH returns the intent for the caller to start.
        return BaseApplication.urlResolver.intentForUrl(e.url, context, URLResolver.LaunchType.DO_NOT_LAUNCH);
    }
}
