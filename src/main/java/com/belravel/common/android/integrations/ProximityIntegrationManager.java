/*
 * Static entry points for proximity integrations, both doing nothing here. getIndicatorViews
 * returns a new empty list on each call, so callers can add to it or iterate over it without a
 * null check. onActivityResult ignores every result.
 */
package com.belravel.common.android.integrations;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

/**
 * The proximity (beacon, geofence) integrations of the app, which may show an indicator in the
 * title bar and take part in activity results. This app registers none.
 */
public class ProximityIntegrationManager
{
    public static ArrayList<View> getIndicatorViews(Activity activity)
    {
        return new ArrayList<>();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity)
    {
    }
}
