/*
 * Downloads an EmojiManifest as JSON from a URL passed in the fragment arguments, parses it on an
 * AsyncTask background thread, and delivers it to the host context, which must implement
 * TaskCallbacks. After each successful download the parsed manifest is serialized again and cached
 * in shared preferences under its URL. On an I/O failure the cached copy for that URL is used
 * instead. Because the fragment is retained, the running task outlives configuration changes, and
 * onAttach/onDetach swap the callback target between hosts.
 */
package com.belravel.nbamoji.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belravel.nbamoji.EmojiManifest;
import com.belravel.nbamoji.utils.NetworkUtils;

import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.Response;

public class ManifestLoaderFragment extends Fragment {

    private static final String MANIFEST_URL_KEY = "Manifest Url Key";
    /**
     * Static, so every instance shares it and the most recently created fragment's URL overwrites
     * earlier ones.
     */
    private static String manifestUrl;

    private static String SHARED_PREFERENCES_FILE_NAME = "Manifest Loader Fragment Shared Preferences File Name";

    public interface TaskCallbacks {
        void onPostExecute(EmojiManifest result);
    }

    private TaskCallbacks mCallbacks;
    private LoaderTask mTask;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement TaskCallbacks.
        mCallbacks = (TaskCallbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a finished task never calls into a detached host; onPostExecute checks for
        // null.
        mCallbacks = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining keeps this instance and its task across configuration changes, so onCreate
        // runs once and the download is not restarted.
        setRetainInstance(true);

        // Only instances built with arguments (via newInstance) start a download.
        if(getArguments() != null){
            manifestUrl = getArguments().getString(MANIFEST_URL_KEY);
            mTask = new LoaderTask();
            /* Start executing the task */
            mTask.execute(manifestUrl);
        }
    }

    /**
     * Static constructor for a ManifestLoaderFragment
     * @param url The url to load the manifest from
     */
    public static ManifestLoaderFragment newInstance(String url){
        ManifestLoaderFragment frag = new ManifestLoaderFragment();
        Bundle args = new Bundle();
        args.putString(MANIFEST_URL_KEY, url);
        frag.setArguments(args);
        return frag;
    }


    @SuppressLint("StaticFieldLeak")
    public class LoaderTask extends AsyncTask<String, Float, EmojiManifest> {

        @Override
        protected EmojiManifest doInBackground(String... params) {
            EmojiManifest result = null;
            try {
                // A null response leaves result null, so no callback fires and nothing is cached.
                Response response = NetworkUtils.getHttpResponse(params[0]);
                if(response != null) {
                    result = NetworkUtils.gson.fromJson(response.body().charStream(), EmojiManifest.class);

                    // The context is null while no host is attached; caching is then skipped but
                    // the result is still returned.
                    if(getContext() != null) {
                        /* Cache the manifest json in shared preferences, keyed by url */
                        SharedPreferences sp = getContext().getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString(params[0], NetworkUtils.gson.toJson(result));
                        // commit() writes synchronously, which is acceptable here because this
                        // runs off the main thread.
                        editor.commit();
                    }

                }
            } catch (IOException e) {
                //read stored json
                if(getContext() != null) {
                    // Falls back to the JSON cached under the same URL; with no entry, result
                    // stays null.
                    SharedPreferences sp = getContext().getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
                    if(sp.contains(params[0])) {
                        String stored = sp.getString(params[0], "");
                        result = NetworkUtils.gson.fromJson(stored, EmojiManifest.class);
                    }
                }
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(EmojiManifest result){
            // Runs on the main thread; the result is dropped if the task was cancelled, loading
            // failed, or no host is attached.
            if(!isCancelled() && result != null && mCallbacks != null) {
                mCallbacks.onPostExecute(result);
            }
        }

        @Override
        protected void onProgressUpdate(Float... values) {

        }
    }
}
