/*
 * Builds paged query URLs for a JSON search feed and hands each page to a Callback2. Query text,
 * sort, other parameters and filters collect in params and filters until fetch() sets requested;
 * after that, the setters guarded by it refuse changes. fetch() turns the base URI plus start,
 * count, params and filters into a Uri and gives it to FetchTask. FetchTask downloads and parses
 * off the main thread, then checks the result on it. After a good page, start moves past the
 * returned items, so another fetch() asks for the next page, while fetchItem() takes a separate
 * path to one item by id.
 */
package com.jalvilix.androidsdk.api.v2;

import android.net.Uri;
import android.os.AsyncTask;

import com.jalvilix.androidsdk.util.JalvilixAsyncUtil;
import com.jalvilix.androidsdk.util.JalvilixNetwork;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.Duple;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentFeed {
    private static final String TAG = "ANVFeed";
    private URI uri;
    private int start;
    private int count;
    private Callback2 callback;
    private ArrayList<Duple<String, String>> filters;
    private HashMap<String, String> params;
    private boolean requested = false;
    /**
     * Timestamps in time filters are rounded down to a multiple of this many milliseconds: only
     * the start in setTimeRange, and the boundary in setTimeBoundary.
     */
    private static int tsGranularity = 300;

    /**
     * Receives the parsed feed, the start index and item count of the page, and the total hits.
     * All three numbers are -1 when the download or parse fails, and also when the JSON lacks
     * docs, numFound or start; in that case feed still holds the parsed object.
     */
    public interface Callback2 {
        void onResult(JSONObject feed, int page_start, int page_size, int num_results);
    }

    public ContentFeed(String url, Callback2 cb) throws URISyntaxException {
        this(new URI(url), cb);
    }

    /**
     * Defaults to the first 100 results. Only the scheme, authority and path of u are used when
     * requests are built, so any query or fragment in it is dropped.
     */
    public ContentFeed(URI u, Callback2 cb) {
        callback = cb;
        params = new HashMap<String, String>();
        filters = new ArrayList<Duple<String, String>>();
        count = 100;
        start = 0;
        uri = u;
    }

    public synchronized void setTimeRange(long start_ms, long end_ms) {
        // Integer division rounds the start down to the granularity, e.g. 1_000_123 / 300 = 3333,
        // and 3333 * 300 = 999_900; the end is left as given, and negative values round toward
        // zero. The filter goes through addFilter, so after fetch() it is refused and only logged,
        // since its boolean is dropped here.
        start_ms = (start_ms / tsGranularity * tsGranularity);
        addFilter("c_ts_begin_l", String.format(Locale.US, "[%d TO %d]", start_ms, end_ms));
    }

    /**
     * With after true the range is open at the top and starts at the rounded boundary; with false
     * it is open at the bottom and ends there.
     */
    public synchronized void setTimeBoundary(long boundary_ms, boolean after) {
        boundary_ms = (boundary_ms / tsGranularity * tsGranularity);
        if(after)   addFilter("c_ts_begin_l", String.format(Locale.US, "[%d TO *]", boundary_ms));
        else        addFilter("c_ts_begin_l", String.format(Locale.US, "[* TO %d]", boundary_ms));
    }

    /**
     * Sets the q parameter; a later call replaces the earlier value rather than adding a second
     * one.
     */
    public synchronized boolean setQuery(String key_word) {
        if (requested) {
            AnvtLog.e(TAG, "Feed is already requested. Cannot change the parameters.");
            return false;
        }
        if (params.containsKey("q")) {
            AnvtLog.w(TAG, "Search keyword has already been set. Overwriting the old value.");
        }
        params.put("q", key_word);
        return true;
    }

    /**
     * Unlike the other setters, start and count are not locked by requested and are read again on
     * every fetch(), so they can change between pages.
     */
    public void setStart(int index) {
        start = index;
    }

    public void setCount(int num_results) {
        count = num_results;
    }

    public synchronized boolean setSort(String field, boolean asc) {
        if (requested) {
            AnvtLog.e(TAG, "Feed is already requested. Cannot change the parameters.");
            return false;
        }
        String order = asc ? "asc" : "desc";
        params.put("sort", field + " " + order);
        return true;
    }

    /**
     * Filters are kept in a list, so repeated keys all go out, each as its own filters[] entry;
     * calling setTimeRange twice sends two c_ts_begin_l ranges.
     */
    public synchronized boolean addFilter(String key, String value) {
        if (requested) {
            AnvtLog.e(TAG, "Feed is already requested. Cannot change the parameters.");
            return false;
        }
        filters.add(new Duple<String, String>(key, value));
        return true;
    }
    
    public synchronized boolean setParam(String key, String value) {
         if (requested) {
            AnvtLog.e(TAG, "Feed is already requested. Cannot change the parameters.");
            return false;
        }
        params.put(key, value);
        return true;
    }

    /**
     * requested is set first and never cleared, so the guarded setters stay locked for this object
     * from here on, even if the download fails.
     */
    public synchronized void fetch() {
        requested = true;

        // Construct request string from the parameters
        Uri.Builder builder = new Uri.Builder()
                .scheme(uri.getScheme())
                .authority(uri.getAuthority())
                .path(uri.getPath());

        builder.appendQueryParameter("start", start + "");
        builder.appendQueryParameter("count", count + "");

        // Construct parameter syntax
        for (String key : params.keySet())
            builder.appendQueryParameter(key, params.get(key));

        // Add in filters
        for (Duple<String, String> f : filters)
            builder.appendQueryParameter("filters[]", f.f1 + ":" + f.f2);

        // HashMap iteration order decides the order of the other parameters, so it can differ from
        // the order they were set in; each filter went out as filters[]=key:value.
        Uri u = builder.build();

        // Each call starts a new task; its result reaches the callback through onPostExecute on
        // the main thread.
        new FetchTask().execute(u);
    }

    /**
     * Requests <base path>/items/<id> with no paging or filter parameters, ignores requested and
     * leaves start unchanged. The callback runs on the calling thread before this method returns.
     */
    public void fetchItem(int id) {
        Uri.Builder builder = new Uri.Builder()
                .scheme(uri.getScheme())
                .authority(uri.getAuthority())
                .path(uri.getPath());
        builder.appendPath("items");
        builder.appendPath(id + "");
        Uri u = builder.build();

        // Synchronously download the feed
        String feed_text = JalvilixAsyncUtil.asyncWget(u.toString(), 10_000);
        if(feed_text == null) { // Download failed
            callback.onResult(null, -1, -1, -1);
            return;
        }

        // Parse JSON
        JSONObject feed_json;
        try {
            feed_json = new JSONObject(feed_text);
        } catch (JSONException e) {
            AnvtLog.e(TAG, "Feed parsing has failed. " + e.getMessage());
            callback.onResult(null, -1, -1, -1);
            return;
        }

        // Check JSON format
        JSONArray items = feed_json.optJSONArray("docs");
        int num_found = feed_json.optInt("numFound", -1);
        int file_start = feed_json.optInt("start", -1);

        // The item response is checked for the same docs, numFound and start fields as a feed
        // page.
        if(items == null || num_found == -1 || file_start == -1) {
            AnvtLog.e(TAG, "Feed format is corrupt");
            callback.onResult(feed_json, -1, -1, -1);
            return;
        }

        int num_items = items.length();
        callback.onResult(feed_json, file_start, num_items, num_found);
    }

    private class FetchTask extends AsyncTask<Uri, Void, JSONObject> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected JSONObject doInBackground(Uri... params) {
            Uri u = params[0];
            String url_string = u.toString();

            AnvtLog.d(TAG, "Fetching feed from: " + url_string);
            // Recall this is already a separate thread
            String feed_text = JalvilixNetwork.wgetText(url_string, 3);
            // A failed download is passed on as a null result, which onPostExecute reports with -1
            // values.
            if(feed_text == null) {
                AnvtLog.e(TAG, "Connection has failed.");
                return null;
            }

            // Parse JSON
            JSONObject feed_json;
            try {
                feed_json = new JSONObject(feed_text);
            } catch (JSONException e) {
                AnvtLog.e(TAG, "Unable to parse JSON: " + e.getMessage());
                AnvtLog.e(TAG, feed_text);
                return null;
            }

            return feed_json;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(JSONObject feed_json) {

            if(feed_json == null) {
                callback.onResult(feed_json, -1, -1, -1);
                return;
            }

            // Check JSON format
            JSONArray items = feed_json.optJSONArray("docs");
            int num_found = feed_json.optInt("numFound", -1);
            int file_start = feed_json.optInt("start", -1);

            if(items == null || num_found == -1 || file_start == -1) {
                AnvtLog.e(TAG, "Feed format is corrupt");
                callback.onResult(feed_json, -1, -1, -1);
                return;
            }

            int num_items = items.length();
            // For example, a page with start 100 and 25 docs sets start to 125, so the next
            // fetch() begins right after it. A failed or corrupt page leaves start as it was.
            start = file_start + num_items; // track paging
            callback.onResult(feed_json, file_start, num_items, num_found);
        }
    }
}
