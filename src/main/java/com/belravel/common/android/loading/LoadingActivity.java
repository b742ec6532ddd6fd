/*
 * Wraps one DataLoader, built in onCreate, whose settings all forward to this activity's hooks, so
 * a subclass only supplies the path and the load and populate steps. Every load goes through
 * load(force). It raises the loading flag and the spinner, and the wrapper it passes lowers both
 * again in populateCallback. onResume loads once and starts a main-thread timer, which onPause
 * stops.
 */
package com.belravel.common.android.loading;

import android.os.Bundle;
import android.view.View;

import com.belravel.common.android.fragment.DataLoader;
import com.belravel.common.android.loading.autoupdate.AutoupdateManager;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.xml.Node;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * A shell screen that shows one XML feed: on resume the feed (the app server's getLoadingPath()
 * string, plus "/" + getLoadingId() when there is one; in canned mode the raw resource
 * getCannedLoadingId()) is fetched with the spinner shown, handed to loadWithNode off the main
 * thread, and populate() runs on the main thread. It reloads every auto-update period when
 * shouldAutoupdate(), and on the title bar's refresh button when usesRefreshButton().
 */
public abstract class LoadingActivity extends YinzMenuActivity
{
    /**
     * Created in onCreate, so load() must not run before onCreate.
     */
    private DataLoader loader;
    private Subscription autoupdate;
    /**
     * Set in load() and cleared in populateCallback; isLoading() reports it.
     */
    private boolean loading;
    /** The title bar's refresh button (with usesRefreshButton()). */
    protected View refreshButton;

    /** String resource id of the feed's path on the app server. */
    protected abstract int getLoadingPath();

    protected abstract void loadWithNode(Node node);

    protected abstract void populate();

    protected String getLoadingId() { return null; }

    protected int getCannedLoadingId() { return 0; }

    /** Whether the feed must be fetched; when not, populate() runs on the data already there. */
    protected boolean loadRequired() { return true; }

    protected boolean usesRefreshButton() { return false; }

    public boolean shouldAutoupdate() { return true; }

    /** String resource id of the screen's analytics name, or 0 for the class name. */
    protected int getAnalyticsMajorResource() { return 0; }

    @Override
    public String getAnalyticsMajorString()
    {
        // A non-zero resource id is looked up as a string; 0 keeps the superclass's name.
        return getAnalyticsMajorResource() != 0 ? getString(getAnalyticsMajorResource()) : super.getAnalyticsMajorString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        loader = new DataLoader(0, this)
        {
            @Override protected boolean loadRequired() { return LoadingActivity.this.loadRequired(); }

            // Canned mode is on exactly when the subclass names a raw resource, that is, when
            // getCannedLoadingId() is not 0.
            @Override protected boolean cannedEnabled() { return getCannedLoadingId() != 0; }

            @Override protected int getLoadingPath() { return LoadingActivity.this.getLoadingPath(); }

            @Override protected String getLoadingUrl() { return null; }

            @Override protected String getLoadingId() { return LoadingActivity.this.getLoadingId(); }

            @Override protected int getCannedLoadingId() { return LoadingActivity.this.getCannedLoadingId(); }
        };
        // The button is made only when there is a title bar; otherwise refreshButton stays null
        // and onClick never matches it.
        if (usesRefreshButton() && titlebar != null)
            refreshButton = titlebar.setAdditionalRightIconButton(this, android.R.drawable.ic_popup_sync, this, 0);
    }

    @Override
    public void onClick(View v)
    {
        // A click on the refresh button forces a reload; all other clicks go to the parent class.
        if (v.equals(refreshButton))
            load(true);
        else
            super.onClick(v);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The resume load is not forced, so it follows loadRequired(); timer ticks and the refresh
        // button force a load.
        load(false);
        long period = AutoupdateManager.AUTOUPDATE_PERIOD;
        // Each tick forces a reload; with the default 60000 ms period, that is one forced load per
        // minute while resumed.
        if (shouldAutoupdate() && period > 0)
            autoupdate = Observable.interval(period, period, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe(tick -> load(true));
    }

    @Override
    protected void onPause()
    {
        if (autoupdate != null)
            autoupdate.unsubscribe();
        super.onPause();
    }

    /** Fetches the feed (when required or forced) and shows it. */
    protected void load(boolean force)
    {
        // The flag and spinner go up before the dispatch, and populateCallback is the only place
        // that lowers them.
        loading = true;
        showSpinner();
        loader.dispatchLoad(new DataLoader.LoadFunctionWrapper()
        {
            @Override public void loadCallback(Node node) { loadWithNode(node); }

            // JSON feeds are ignored; only XML reaches the subclass.
            @Override public void loadJSONCallback(String jsonData) { }

            @Override
            public void populateCallback()
            {
                // Clears the flag and hides the spinner before populate(), so populate sees
                // isLoading() as false.
                loading = false;
                hideSpinner();
                populate();
            }
        }, force);
    }

    @Override
    protected boolean isLoading()
    {
        return loading;
    }
}
