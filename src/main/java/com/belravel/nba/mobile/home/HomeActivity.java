/*
 * Keeps the shell activity's behaviour and sets the title only after the parent fills the title
 * bar, so the app name replaces whatever title the parent set.
 */
package com.belravel.nba.mobile.home;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nfl.titans.R;

/**
 * The home screen of apps that are not cards-style (the home class NBAMobileApplication gives the
 * URL resolver for them): the shell, with the app's name in the title bar, its menu, tabs and ads.
 */
public class HomeActivity extends YinzMenuActivity
{
    @Override
    protected void populateTitlebar()
    {
        super.populateTitlebar();
        setTitle(getString(R.string.app_name));
    }
}
