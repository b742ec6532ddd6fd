/*
 * Ties a set of DataSupportLoaders to the fragment lifecycle, with subclasses filling the empty
 * hooks. onCreate builds the loaders and onResume starts them: the first resume does a full
 * dispatch and later resumes do an optional refresh. onResume also starts a main-thread interval
 * timer that onPause stops. The loaders call back with their loader type, so one fragment can tell
 * several loaders apart in the same hook. Two analytics keys are kept: one per resume–pause
 * stretch and one for the fragment's whole life.
 */
package com.belravel.common.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.loading.autoupdate.AutoupdateManager;
import com.belravel.common.android.xml.Node;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * A fragment fed by DataSupportLoaders: it makes them in initLoaders() when created, dispatches
 * them the first time it is resumed (and refreshes them on later resumes with
 * shouldRefreshOnResume()), and calls autoupdate() every AutoupdateManager.AUTOUPDATE_PERIOD while
 * resumed with shouldAutoupdate(). The loaders hand their feeds to the load and populate hooks
 * under their loader type. A page view runs while the fragment is shown (analyticsKeyFragView),
 * another from its first load (analyticsKeyFragLoad).
 */
public class LoadingSupportFragment extends Fragment implements View.OnClickListener
{
    /** Sets the text of a TextView found in a parent view. */
    public static class ViewFormatter
    {
        public void formatTextView(View parent, int id, String text)
        {
            // A null parent, or an id that is missing or is not a TextView, changes nothing; null
            // text is shown as an empty string.
            View view = parent != null ? parent.findViewById(id) : null;
            if (view instanceof TextView)
                ((TextView) view).setText(text == null ? "" : text);
        }

        public void formatTextView(View parent, int id, int stringResId)
        {
            // Same lookup rules as above; the text comes from a string resource id.
            View view = parent != null ? parent.findViewById(id) : null;
            if (view instanceof TextView)
                ((TextView) view).setText(stringResId);
        }
    }

    protected final ViewFormatter format = new ViewFormatter();
    protected String analyticsKeyFragLoad;
    protected String analyticsKeyFragView;

    /**
     * Set on the first resume and never reset, so every later resume takes the refresh branch
     * instead of a first dispatch.
     */
    private boolean dispatched;
    private Subscription autoupdateSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initLoaders();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A new key on every resume, ended in onPause, so each visible stretch counts as its own
        // page view.
        analyticsKeyFragView = AnalyticsManager.startPageView(getAnalyticsMajorString(), null, null, null);
        if (!dispatched)
        {
            dispatched = true;
            // Started only on the first resume and ended in onDestroy, so this page view spans the
            // rest of the fragment's life.
            analyticsKeyFragLoad = AnalyticsManager.startPageView(getAnalyticsMajorString(), null, null, null);
            dispatchLoaders();
        } else if (shouldRefreshOnResume())
        {
            dispatchLoadersRefresh(false);
        }
        // Read on every resume, so a change to AUTOUPDATE_PERIOD takes effect at the next resume.
        // A value of 0 or less turns the timer off. With 60000 ms, the first autoupdate() comes
        // one minute after the resume, not at once.
        long period = AutoupdateManager.AUTOUPDATE_PERIOD;
        if (shouldAutoupdate() && period > 0)
        {
            // The interval ticks on the main thread, so autoupdate() and the refresh it starts
            // begin there.
            autoupdateSubscription = Observable.interval(period, period, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe(tick -> autoupdate());
        }
    }

    @Override
    public void onPause()
    {
        // Stops autoupdate() while the fragment is not resumed; onResume makes a new subscription.
        if (autoupdateSubscription != null)
            autoupdateSubscription.unsubscribe();
        AnalyticsManager.endPageView(analyticsKeyFragView);
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        AnalyticsManager.endPageView(analyticsKeyFragLoad);
        super.onDestroy();
    }

    protected void initLoaders()
    {
    }

    protected void dispatchLoaders()
    {
    }

    /** userRefresh: the user asked for it. */
    protected void dispatchLoadersRefresh(boolean userRefresh)
    {
    }

    protected void loadWithNode(int loaderType, Node node)
    {
    }

    protected void loadRefreshWithNode(int loaderType, Node node)
    {
    }

    protected void loadRefreshWithJSON(int loaderType, String json)
    {
    }

    protected void populate(int loaderType)
    {
    }

    protected void populateRefresh(int loaderType)
    {
    }

    protected boolean shouldRefreshOnResume()
    {
        return false;
    }

    public boolean isLoading()
    {
        return false;
    }

    public boolean shouldAutoupdate()
    {
        return false;
    }

    public void autoupdate()
    {
        // Timer ticks refresh with userRefresh false, unlike refresh(), which passes true.
        dispatchLoadersRefresh(false);
    }

    /** Refreshes the loaders as the user asked. */
    public void refresh()
    {
        dispatchLoadersRefresh(true);
    }

    public String getAnalyticsKeyFragLoad()
    {
        return analyticsKeyFragLoad;
    }

    public String getAnalyticsKeyFragView()
    {
        return analyticsKeyFragView;
    }

    public String getAnalyticsMajorString()
    {
        // The simple class name gives each subclass its own analytics name without an override.
        return getClass().getSimpleName();
    }

    @Override
    public void onClick(View v)
    {
    }
}
