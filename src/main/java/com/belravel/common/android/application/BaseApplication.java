/*
 * Base Application that every app extends. onCreate records the instance, sets up location checks
 * and calls the subclass's loadConfig, and loadConfiguration repeats that load later through the
 * stored instance. The abstract and overridable methods are the per-app switches and texts screens
 * read through YinzActivity.getAppCustomizations().
 */
package com.belravel.common.android.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.R;
import com.belravel.common.android.location.YinzLocationManager;
import com.belravel.common.integration.util.URLResolver;

/**
 * Base of the app's Application: loads the app's configuration at start (and again on demand),
 * gives the location checks their context (the launcher asks for the market before its own start),
 * holds the URL resolver every screen opens links through, and declares the customisations an
 * app gives its screens (reached from a screen through YinzActivity.getAppCustomizations()).
 */
public abstract class BaseApplication extends Application
{
    public static URLResolver urlResolver;
    /**
     * Set only in onCreate, so loadConfiguration does nothing before the Application has been
     * created.
     */
    private static BaseApplication instance;

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        // Location checks are set up before the configuration loads.
        YinzLocationManager.init(this);
        loadConfig();
    }

    /** Loads the app's settings. */
    public abstract void loadConfig();

    public static void loadConfiguration()
    {
        if (instance != null)
            instance.loadConfig();
    }

    public abstract boolean includeScheduleDownloadOnCalendarActivity();

    public abstract boolean includeScheduelDownloadOnScheduleActivity();

    public abstract boolean hideHeadlineArea(int position);

    public abstract boolean hideTurnerVideos();

    public abstract boolean showAllGamesInHomeFragment();

    public abstract boolean noTabsOnPlayerStatsPage();

    public abstract boolean useStandingsDivider();

    public abstract Intent getOnboardingIntent(Context context);

    public abstract boolean onboardingNeedsShown();

    public abstract String getSSOPasswordNextButtonText();

    /**
     * False unless a subclass overrides it.
     */
    public boolean useEventHeadlineImageAsBackground()
    {
        return false;
    }

    public String getRadioErrorTitle()
    {
        // The three radio error texts default to the common library's strings, and a subclass may
        // override each.
        return getString(R.string.radio_error_title);
    }

    public String getRadioErrorMessage()
    {
        return getString(R.string.radio_error_message);
    }

    public String getGamedayRadioErrorMessage()
    {
        return getString(R.string.gameday_radio_error_message);
    }
}
