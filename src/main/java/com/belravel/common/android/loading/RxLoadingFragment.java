/*
 * Subscribes to the URL observable on the IO scheduler, maps each URL through load() there, and
 * delivers the result on the main thread. loadSubscription keeps only the latest load: loadData
 * cancels it first, and onPause cancels it together with the interval timer. The spinner is
 * created lazily inside the fragment's root view, and it is hidden when a load ends and on pause.
 */
package com.belravel.common.android.loading;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.belravel.common.android.loading.autoupdate.AutoupdateManager;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A fragment showing one feed: while it is resumed it loads the feed from
 * getLoadingUrlObservable() (by default the app server's base URL plus getLoadingPathObservable()),
 * builds a T from the parsed XML (T itself when T is Node, else through T's Node constructor) and
 * hands it to onDataAvailable on the main thread; with shouldAutoUpdate() it reloads every
 * AutoupdateManager.AUTOUPDATE_PERIOD. A failed load leaves the shown data as it is.
 */
public abstract class RxLoadingFragment<T> extends Fragment
{
    /** League of the feed, for the views that show it; null for the app's league. */
    protected String leagueParam;

    private Subscription loadSubscription;
    private Subscription autoUpdateSubscription;
    private ProgressBar spinner;

    protected abstract void onDataAvailable(T data);

    protected abstract Class<T> getClazz();

    /** The feed's path on the app server, or null. */
    protected Observable<String> getLoadingPathObservable()
    {
        // Null means no feed: getLoadingUrlObservable then returns null and loadData does nothing.
        return null;
    }

    protected Observable<String> getLoadingUrlObservable()
    {
        Observable<String> path = getLoadingPathObservable();
        // Each emitted path is appended to the base URL for BaseConfig.CURRENT_URL_ID by plain
        // concatenation, with no separator inserted between them.
        return path == null ? null : path.map(p -> BaseConfig.getBaseUrl(BaseConfig.CURRENT_URL_ID) + p);
    }

    /**
     * On by default; with a period above 0, the feed reloads once per period while the fragment is
     * resumed.
     */
    protected boolean shouldAutoUpdate()
    {
        return true;
    }

    public String getAnalyticsMajorString()
    {
        return getClass().getSimpleName();
    }

    public String getAnalyticsMinorString()
    {
        return null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Loads at once on resume; the first timer tick comes one full period later.
        loadData();
        long period = AutoupdateManager.AUTOUPDATE_PERIOD;
        if (shouldAutoUpdate() && period > 0)
        {
            autoUpdateSubscription = Observable.interval(period, period, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe(tick -> loadData());
        }
    }

    @Override
    public void onPause()
    {
        if (autoUpdateSubscription != null)
            autoUpdateSubscription.unsubscribe();
        if (loadSubscription != null)
            loadSubscription.unsubscribe();
        // Hidden on pause because the cancelled load will not reach its own hideSpinner call.
        hideSpinner();
        super.onPause();
    }

    /** Loads the feed now, replacing a load still running. */
    public void loadData()
    {
        Observable<String> url = getLoadingUrlObservable();
        // With no URL source there is nothing to load, and any load already running is left alone.
        if (url == null)
            return;
        if (loadSubscription != null)
            loadSubscription.unsubscribe();
        // subscribeOn puts both the URL source and load() on the IO scheduler. A URL source that
        // emits several URLs delivers one T per URL, each to onDataAvailable.
        loadSubscription = url
                .subscribeOn(Schedulers.io())
                .map(this::load)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    hideSpinner();
                    onDataAvailable(data);
                }, error -> {
                    hideSpinner();
                    DLog.e("Loading " + getClass().getSimpleName() + " failed", error);
                });
    }

    private T load(String url)
    {
        Connection connection = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET,
                null, null, null, true, true, BaseConfig.SERVER_GEO_REPORTING_ENABLED);
        // A failed response and a body that parses to null both end in the same exception below,
        // which carries the status code.
        Node node = connection.successfulResponse() ? NodeFactory.nodeFromBytes(connection.data) : null;
        if (node == null)
            throw new RuntimeException(new IOException("No feed from " + url + " (code " + connection.code + ")"));
        try
        {
            Class<T> clazz = getClazz();
            // When T is Node, the parsed tree is returned as it is; any other T must have a public
            // constructor taking a Node.
            return clazz == Node.class ? clazz.cast(node) : clazz.getConstructor(Node.class).newInstance(node);
        } catch (ReflectiveOperationException e)
        {
            throw new RuntimeException(e);
        }
    }

    /** Shows a spinner over the fragment's view until the next load ends. */
    public void showSpinner()
    {
        // Only a ViewGroup root can hold the spinner, so before the view exists, or with a
        // non-group root, nothing is shown. Once added, the same spinner is reused.
        if (spinner == null && getView() instanceof ViewGroup)
        {
            spinner = new ProgressBar(getContext());
            ((ViewGroup) getView()).addView(spinner, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        if (spinner != null)
            spinner.setVisibility(View.VISIBLE);
    }

    private void hideSpinner()
    {
        if (spinner != null)
            spinner.setVisibility(View.GONE);
    }
}
