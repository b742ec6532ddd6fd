/*
 * Every load, whichever entry point starts it, runs as one RxJava job in run(). That job counts
 * itself in a shared counter, fetches the feed and hands it on (deliver) on an IO thread, then
 * calls the populate step on the main thread only when the feed was non-null. Both dispatchLoad
 * forms and refresh() go through run(). refresh() passes refresh=true only when
 * usesSimpleRefresh() is false. failed() moves error reporting onto the main thread.
 */
package com.belravel.common.android.fragment;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A DataLoader working for a LoadingSupportFragment: the loaded feed goes to the fragment's
 * loadWithNode and populate (or, on refresh, loadRefreshWithNode / loadRefreshWithJSON and
 * populateRefresh) under this loader's type, unless a LoadFunctionWrapper is given. A loader with
 * usesSimpleRefresh() refreshes by loading again. A failed request calls serverError on the main
 * thread.
 */
public class DataSupportLoader extends DataLoader
{
    private final LoadingSupportFragment host;
    /**
     * Counts loads that have started and not yet finished, so overlapping loads keep isLoading()
     * true until the last one ends. Every run() increments it, and both subscriber branches
     * decrement it.
     */
    private final AtomicInteger running = new AtomicInteger();

    public DataSupportLoader(int loaderType, LoadingSupportFragment host)
    {
        super(loaderType, host.getContext());
        this.host = host;
    }

    @Override
    protected boolean loadRequired()
    {
        return true;
    }

    @Override
    protected boolean cannedEnabled()
    {
        return false;
    }

    @Override
    protected int getLoadingPath()
    {
        return 0;
    }

    @Override
    protected String getLoadingUrl()
    {
        return null;
    }

    protected boolean usesSimpleRefresh()
    {
        return false;
    }

    /**
     * Empty hook that failed() calls on the main thread; wasRefresh and simpleRefresh let an
     * override tell a plain load, a refresh, and a refresh done as a plain load apart.
     */
    protected void serverError(Connection connection, boolean wasRefresh, boolean simpleRefresh)
    {
    }

    /**
     * Keeps the caller's map by reference, not a copy, so later changes the caller makes to that
     * map stay visible through headers.
     */
    public void setAdditionalHeader(HashMap<String, String> headers)
    {
        this.headers = headers;
    }

    public boolean isLoading()
    {
        return running.get() > 0;
    }

    /** Loads when loadRequired() or force; the feed goes to the fragment. */
    public void dispatchLoad(boolean force)
    {
        if (force || loadRequired())
            run(getLoadingId(), null, false);
    }

    /** Loads the feed of this id into the wrapper. */
    public void dispatchLoad(String id, LoadFunctionWrapper wrapper, boolean force)
    {
        // When no load is made, the wrapper still gets populateCallback, synchronously on the
        // caller's thread, so its caller finishes the same way it would after a load.
        if (force || loadRequired())
            run(id, wrapper, false);
        else
            wrapper.populateCallback();
    }

    public void refresh(boolean force)
    {
        // With usesSimpleRefresh() the refresh flag is false, so the feed goes through
        // loadWithNode and populate just as a first load does.
        if (force || loadRequired())
            run(getLoadingId(), null, !usesSimpleRefresh());
    }

    private void run(String loadingId, LoadFunctionWrapper wrapper, boolean refresh)
    {
        // Incremented before the job is built, so isLoading() is already true when run() returns.
        running.incrementAndGet();
        Observable.fromCallable(() -> {
                    // This callable runs on the IO scheduler, so deliver and the fragment's load
                    // hooks run off the main thread; only the boolean reaches the main thread.
                    Object feed = fetch(loadingId, refresh);
                    if (feed != null)
                        deliver(feed, wrapper, refresh);
                    return feed != null;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loaded -> {
                    running.decrementAndGet();
                    // A null feed skips every populate step; the counter has already been released
                    // above.
                    if (!loaded)
                        return;
                    if (wrapper != null)
                        wrapper.populateCallback();
                    else if (refresh)
                        host.populateRefresh(id);
                    else
                        host.populate(id);
                }, error -> {
                    running.decrementAndGet();
                    // An exception thrown by fetch or by a load hook ends here. The count is
                    // released, but no populate hook runs and failed() is not called from this
                    // path.
                    DLog.e("Loading failed", error);
                });
    }

    private void deliver(Object feed, LoadFunctionWrapper wrapper, boolean refresh)
    {
        // A wrapper gets every feed, Node or JSON string. Without a wrapper, a Node goes to
        // loadWithNode or loadRefreshWithNode, and a non-Node feed reaches loadRefreshWithJSON
        // only on refresh. Any non-Node feed is cast to String, so a feed of another type throws
        // ClassCastException into run()'s error branch.
        if (wrapper != null)
        {
            if (feed instanceof Node)
                wrapper.loadCallback((Node) feed);
            else
                wrapper.loadJSONCallback((String) feed);
        } else if (feed instanceof Node)
        {
            if (refresh)
                host.loadRefreshWithNode(id, (Node) feed);
            else
                host.loadWithNode(id, (Node) feed);
        } else if (refresh)
        {
            host.loadRefreshWithJSON(id, (String) feed);
        }
    }

    @Override
    void failed(Connection connection, boolean refresh)
    {
        // on the main thread, as populate: the fragment's serverError changes its views
        AndroidSchedulers.mainThread().createWorker().schedule(() -> serverError(connection, refresh, usesSimpleRefresh()));
    }
}
