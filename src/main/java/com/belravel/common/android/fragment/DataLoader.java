/*
 * Base of per-screen feed loaders. dispatchLoad decides whether to load. load runs fetch off the
 * main thread and routes the result to the XML or JSON callback, and populateCallback then runs on
 * the main thread only if a feed arrived. fetch builds the URL from the subclass's hooks, or reads
 * a raw resource in canned mode, and returns the trimmed text when it looks like JSON and a parsed
 * Node otherwise. Subclasses answer the abstract questions and may override failed to react to
 * request errors.
 */
package com.belravel.common.android.fragment;

import android.content.Context;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Loads one feed for a screen: from getLoadingUrl(), or else the app server's base URL plus the
 * path string getLoadingPath() and "/" + getLoadingId() when there is one. The feed is fetched
 * and handed to loadCallback (XML) or loadJSONCallback (JSON) off the main thread, then
 * populateCallback runs on the main thread. In canned mode the feed is the raw resource
 * getCannedLoadingId() instead. A failed request calls neither callback.
 */
public abstract class DataLoader
{
    public interface LoadFunctionWrapper
    {
        void loadCallback(Node node);

        void loadJSONCallback(String jsonData);

        void populateCallback();
    }

    protected final int id;
    protected final Context context;
    private boolean reportLocation;
    /**
     * Package-private, so only code in this package sets it. Null sends no extra headers.
     */
    Map<String, String> headers;

    public DataLoader(int id, Context context)
    {
        this.id = id;
        this.context = context;
    }

    protected abstract boolean loadRequired();

    protected abstract boolean cannedEnabled();

    /** String resource id of the feed's path on the app server. */
    protected abstract int getLoadingPath();

    /** A full URL that replaces base URL and path, or null. */
    protected abstract String getLoadingUrl();

    protected String getLoadingId()
    {
        return null;
    }

    protected int getCannedLoadingId()
    {
        return 0;
    }

    /** Whether requests carry the last reported location. */
    public void reportLocationParameters(boolean report)
    {
        reportLocation = report;
    }

    /**
     * Loads when loadRequired() or force; otherwise only populateCallback runs.
     */
    public void dispatchLoad(final LoadFunctionWrapper wrapper, boolean force)
    {
        // With no load needed, populateCallback runs at once on the caller's thread, with no
        // network and no parse callback.
        if (!force && !loadRequired())
        {
            wrapper.populateCallback();
            return;
        }
        // The fetch and the load callbacks run on an io thread, and populate runs on the main
        // thread. Exceptions from the fetch or the callbacks end in the error handler, which only
        // logs.
        Observable.fromCallable(() -> load(wrapper))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loaded -> {
                    if (loaded)
                        wrapper.populateCallback();
                }, error -> DLog.e("Loading failed", error));
    }

    private boolean load(LoadFunctionWrapper wrapper) throws Exception
    {
        // Uses the subclass's loading id, and marks the fetch as not a refresh.
        Object feed = fetch(getLoadingId(), false);
        if (feed instanceof Node)
            wrapper.loadCallback((Node) feed);
        else if (feed != null)
            wrapper.loadJSONCallback((String) feed);
        // False after a failed request or unparseable XML, and then populateCallback is skipped.
        return feed != null;
    }

    /**
     * Fetches the feed (for this id, if not null): a Node, or the text when it is JSON; null when
     * the request fails or the XML does not parse.
     */
    Object fetch(String loadingId, boolean refresh) throws Exception
    {
        byte[] data;
        // Canned mode needs both the global switch and this loader's consent.
        if (BaseConfig.CANNED && cannedEnabled())
        {
            try (InputStream in = context.getResources().openRawResource(getCannedLoadingId()))
            {
                data = readAll(in);
            }
        } else
        {
            String url = getLoadingUrl();
            // For example, base URL B, path string "/scores" and loading id "7" give B +
            // "/scores/7". A URL from getLoadingUrl gets the id appended the same way.
            if (url == null)
                url = BaseConfig.getBaseUrl(BaseConfig.CURRENT_URL_ID) + context.getString(getLoadingPath());
            if (loadingId != null)
                url += "/" + loadingId;
            Connection connection = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET,
                    null, headers, null, true, true, reportLocation);
            if (!connection.successfulResponse())
            {
                DLog.e("Loading " + url + " failed with code " + connection.code);
                // Gives subclasses the failed connection before the null return ends the load.
                failed(connection, refresh);
                return null;
            }
            data = connection.data;
        }
        // Trimming only matters for spotting JSON. JSON is returned as the trimmed text, while XML
        // is parsed from the untrimmed bytes.
        String text = new String(data, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{") || text.startsWith("["))
            return text;
        return NodeFactory.nodeFromBytes(data);
    }

    /** A request (a refresh or not) has failed. */
    void failed(Connection connection, boolean refresh)
    {
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException
    {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read stops returning positive counts, as it does at end of
        // stream (-1).
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
