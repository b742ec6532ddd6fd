/*
 * A screen that forwards its events calls these methods itself and passes itself as activity;
 * nothing here makes a screen do so.
 */
package com.belravel.nba.mobile.application;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/** Screen events an Application that implements it is told of by the screens that forward them. */
public interface YinzLifecycleCallbacks
{
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /** True when the application took the back press. */
    boolean onBackPressed(Activity activity);

    /**
     * There is no Activity parameter, so the implementer cannot tell which screen's configuration
     * changed.
     */
    void onConfigurationChanged(Configuration newConfig);
}
