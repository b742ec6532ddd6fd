/*
 * Zips four observables (URL, geo flag, headers and query parameters) into one call to load().
 * load() runs on the IO scheduler, does a blocking GET and converts the body into a T. The result
 * goes to onDataAvailable on the main thread. loadSubscription holds the one load in flight:
 * loadData cancels it before starting another, and onPause cancels it so no result reaches a
 * paused screen.
 */
package com.belravel.common.android.loading;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A shell screen that loads its feed into a model on resume: the URL, whether to send the
 * location, and the extra headers and query parameters each come from an observable the screen
 * gives; the answer becomes a T (from JSON through Gson, from XML through T's Node constructor)
 * handed to onDataAvailable on the main thread. A failed load leaves the shown data as it is.
 */
public abstract class RxLoadingActivity<T> extends YinzMenuActivity
{
    private Subscription loadSubscription;

    protected abstract void onDataAvailable(T data);

    protected abstract Class<T> getClazz();

    protected abstract Observable<String> getLoadingUrlObservable();

    /**
     * zip takes one value from each source per emission, so with these single-value defaults there
     * is one load per value the URL observable emits.
     */
    protected Observable<Boolean> getShouldAddGeoParametersObservable()
    {
        return Observable.just(false);
    }

    protected Observable<Map<String, String>> getAdditionalHeadersObservable()
    {
        return Observable.just(Collections.<String, String>emptyMap());
    }

    protected Observable<Map<String, String>> getAdditionalParametersMapObservable()
    {
        return Observable.just(Collections.<String, String>emptyMap());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        loadData();
    }

    @Override
    protected void onPause()
    {
        if (loadSubscription != null)
            loadSubscription.unsubscribe();
        super.onPause();
    }

    /** Loads the feed now, replacing a load still running. */
    protected void loadData()
    {
        if (loadSubscription != null)
            loadSubscription.unsubscribe();
        showSpinner();
        // Each source is subscribed afresh on every loadData call, so URL, headers and parameters
        // are read anew for every load.
        loadSubscription = Observable.zip(getLoadingUrlObservable(), getShouldAddGeoParametersObservable(),
                        getAdditionalHeadersObservable(), getAdditionalParametersMapObservable(), this::load)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    hideSpinner();
                    onDataAvailable(data);
                }, error -> {
                    // The spinner is hidden but onDataAvailable is not called, so the screen keeps
                    // what it already showed.
                    hideSpinner();
                    DLog.e("Loading " + getClass().getSimpleName() + " failed", error);
                });
    }

    private T load(String url, Boolean geo, Map<String, String> headers, Map<String, String> params)
    {
        Connection connection = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET,
                params, headers, null, true, true, geo);
        // A failed response becomes an exception, so the load ends in the subscriber's error
        // branch instead of passing on a null.
        if (!connection.successfulResponse())
            throw new RuntimeException(new IOException("No feed from " + url + " (code " + connection.code + ")"));
        // The body is decoded only to detect its format. After trimming, a leading "{" or "["
        // means JSON, so " [1]" goes to Gson and "<x/>" goes to the XML parser.
        String text = new String(connection.data, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{") || text.startsWith("["))
            return new Gson().fromJson(text, getClazz());
        // XML is parsed from the raw bytes, not from the decoded text.
        Node node = NodeFactory.nodeFromBytes(connection.data);
        try
        {
            // When T is Node, the parsed tree is returned as it is. Any other T needs a public
            // constructor taking a Node; otherwise getConstructor throws NoSuchMethodException,
            // which is caught below.
            return getClazz() == Node.class ? getClazz().cast(node) : getClazz().getConstructor(Node.class).newInstance(node);
        } catch (ReflectiveOperationException e)
        {
            // Wrapped unchecked so the failure travels to the subscriber's error branch.
            throw new RuntimeException(e);
        }
    }
}
