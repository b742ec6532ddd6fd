/*
 * Keeps the last pre-roll config handed to onPrerollConfigLoaded in the public config field; each
 * call overwrites it, and it stays null until the first call.
 */
package com.belravel.nba.mobile.video.ima;

import com.belravel.common.android.ads.PrerollConfig;
import com.belravel.common.android.ui.menu.YinzMenuActivity;

/** Keeps the pre-roll settings that the screen's ads feed brings (the latest ones). */
public class ImaPrerollConfigListener implements YinzMenuActivity.PrerollConfigListener
{
    public PrerollConfig config;

    @Override
    public void onPrerollConfigLoaded(PrerollConfig config)
    {
        this.config = config;
    }
}
