/*
 * A callback that mirrors an activity's permission result, with the activity passed as the first
 * argument.
 */
package com.belravel.nba.mobile.home;

import android.app.Activity;

/** A part that the home screen hands every permission result after handling it. */
public interface OnRequestPermissionResult
{
    void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
