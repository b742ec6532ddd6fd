/*
 * Base behaviour shared by all screens. onCreate wires up the inflater, optional third-party
 * analytics, a main-thread handler and location checks, and registers the screen with
 * NavigationManager. onResume opens a page view and onPause closes it, together with any open tab
 * view, so each visible stretch of the screen yields one start/end pair. Subclasses override the
 * getAnalytics* methods to name what they report.
 */
package com.belravel.common.android.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.analytics.ThirdPartyAnalyticsInterface;
import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.location.YinzLocationManager;
import com.belravel.common.android.mode.Mode;
import com.belravel.common.android.mode.ModeManager;

/**
 * Base of every screen: joins the app's screen stack, colours the status bar, and reports a page
 * view (and the view of the current tab) for as long as the screen is shown.
 */
public class YinzActivity extends AppCompatActivity
{
    /** Status bar colour of every screen; 0 keeps the theme's. */
    public static int STATUS_BAR_COLOR;

    protected LayoutInflater inflate;
    /** The app's third-party analytics, when the Application is one. */
    protected ThirdPartyAnalyticsInterface analyticsInterface;
    protected Handler mainHandler;
    /** A league this screen shows in place of the app's, ended when the user navigates away. */
    protected String overrideLeague;

    private String pageViewKey;
    private String tabViewKey;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        inflate = getLayoutInflater();
        // Stays null when the Application does not implement the interface, so subclasses must
        // check it before use.
        if (getApplication() instanceof ThirdPartyAnalyticsInterface)
            analyticsInterface = (ThirdPartyAnalyticsInterface) getApplication();
        mainHandler = new Handler(Looper.getMainLooper());
        // The location checks are set up with this activity each time a screen is created.
        YinzLocationManager.init(this);
        NavigationManager.addActivity(this);
        // Runs after super.onCreate, so the window exists when its status bar colour is set.
        if (STATUS_BAR_COLOR != 0)
            changeStatusBarColor(STATUS_BAR_COLOR);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Each resume gets a fresh key. The key is the only handle that can end this view, and
        // onPause uses it.
        pageViewKey = AnalyticsManager.startPageView(getAnalyticsMajorString(), getAnalyticsMinorString(),
                getAnalyticsGanString(), getAnalyticsTeamId());
    }

    @Override
    protected void onPause()
    {
        // The tab view is ended before the page view, and both before super.onPause. No view stays
        // open while the screen is hidden.
        forceEndTabView();
        AnalyticsManager.endPageView(pageViewKey);
        // Cleared so that ending the view again is a no-op, because endPageView ignores a null
        // key.
        pageViewKey = null;
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // Removing an activity that replaceTopActivity already removed does nothing.
        NavigationManager.removeActivity(this);
        super.onDestroy();
    }

    public void changeStatusBarColor(int color)
    {
        getWindow().setStatusBarColor(color);
    }

    public String getAnalyticsMajorString()
    {
        // The default major is the runtime class's simple name, so each subclass reports under its
        // own name unless it overrides this.
        return getClass().getSimpleName();
    }

    public String getAnalyticsMinorString()
    {
        return null;
    }

    public String getAnalyticsGanString()
    {
        return null;
    }

    /** The current mode's id. */
    public String getAnalyticsTeamId()
    {
        Mode mode = ModeManager.getCurrentMode();
        // Null when no mode is current.
        return mode != null ? mode.getId() : null;
    }

    /** Starts a page view for the tab now shown, ending the last tab's. */
    public void registerTabChange(String tab)
    {
        // Ending the previous tab first keeps at most one tab view open. Its key is held in
        // tabViewKey until the next change or onPause.
        forceEndTabView();
        tabViewKey = AnalyticsManager.startPageView(getAnalyticsMajorString(), tab, getAnalyticsGanString(), getAnalyticsTeamId());
    }

    public void forceEndTabView()
    {
        if (tabViewKey != null)
            AnalyticsManager.endPageView(tabViewKey);
        tabViewKey = null;
    }

    public boolean isLandscapeOrientation()
    {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public BaseApplication getAppCustomizations()
    {
        // Throws ClassCastException when the Application is not a BaseApplication.
        return (BaseApplication) getApplication();
    }
}
