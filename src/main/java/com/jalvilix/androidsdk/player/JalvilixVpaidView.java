/*
 * Plays a VPAID ad inside a WebView by loading a player page and exposing a JavaScript bridge to
 * it. loadAd stores the VastAd and picks the player URL from configuration or a built-in default.
 * Then, on the main thread, it installs the bridge, loads the page and shows the view. The page
 * pulls the ad setup through getConfig and reports events through dispatchEvent, which looks up a
 * handler by event name in a map that setupWebView fills by reflection. Handlers turn these events
 * into SDK video or internal events, and adFinished stops a completion from being reported twice.
 */
package com.jalvilix.androidsdk.player;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalvilix.androidsdk.analytics.AnalyticsConstants;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.VastAd;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView that plays VPAID ads.
 */
public class JalvilixVpaidView extends WebView {

    private static final String LOG_TAG = JalvilixVpaidView.class.getSimpleName();

    private static final String DEFAULT_PLAYER_URL = "https://player-cdn.example/vpaid/vpaid.html";

    /**
     * Set in loadAd before the bridge is added, so getConfig, which can only be called once the
     * bridge exists, reads the ad passed to loadAd.
     */
    private VastAd vastAd;

    /**
     * Maps the event names sent by the page to the handler methods below. It is filled once per
     * view in setupWebView.
     */
    private HashMap<String, Method> eventHandlers = new HashMap<>();

    /**
     * Cleared by loadAd and set by completion or error. onAdComplete checks it, so a second
     * complete, or a complete after an error, publishes nothing.
     */
    private boolean adFinished = false;

    private class JalvilixVpaidInterface {

        @JavascriptInterface
        public void log(String msg) {
            AnvtLog.d(LOG_TAG, "Log from VPAID Player: " + msg);
        }

        @JavascriptInterface
        public String getConfig() {
            // Serializes the ad into the JSON that the player page reads. On a JSONException the
            // trace is printed and the fields added so far are still returned.
            JSONObject adConfig = new JSONObject();
            try {
                adConfig.put("adParams", vastAd.getAdParameters());
                adConfig.put("adUnit", vastAd.getPlayURL());
                adConfig.put("width", vastAd.getWidth());
                adConfig.put("height", vastAd.getHeight());
                adConfig.put("adDuration", vastAd.getDuration());
                adConfig.put("trackingUrls", buildTrackersJson(vastAd.getRawTrackers()));
                adConfig.put("device", "android");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return adConfig.toString();
        }

        @JavascriptInterface
        public void dispatchEvent(String eventInfo) {
            AnvtLog.d(LOG_TAG, "dispatchEvent: eventInfo:" + eventInfo);
            try {
                // Expects JSON with an eventName field. Unknown names are ignored, and parse or
                // reflection failures are printed rather than thrown back to the page.
                JSONObject eventJson = new JSONObject(eventInfo);
                Method handler = eventHandlers.get(eventJson.getString("eventName"));
                if (handler == null) {
                    return;
                }
                // Each handler receives the whole event object, e.g. {"eventName":"complete"}
                // calls onAdComplete with that object.
                handler.invoke(JalvilixVpaidView.this, eventJson);
            } catch (JSONException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    public JalvilixVpaidView(Context context) {
        super(context);
        setupWebView();
    }

    public JalvilixVpaidView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupWebView();
    }

    public JalvilixVpaidView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupWebView();
    }

    public void loadAd(VastAd ad) {
        vastAd = ad;
        // A missing or empty value, or the parameter name still wrapped in square brackets, falls
        // back to the built-in player URL.
        String playerUrl = JalvilixConfig.getInstance().vpaid.getParam(JalvilixConfig.VpaidParam.player_url.toString());
        if(playerUrl == null
                || playerUrl.isEmpty()
                || playerUrl.equalsIgnoreCase("[" + JalvilixConfig.VpaidParam.player_url.toString() + "]")) {
            playerUrl = DEFAULT_PLAYER_URL;
        }
        final String url = playerUrl;
        // Cleared so that a view reused for a new ad can report completion again.
        adFinished = false;
        // WebView methods must run on the UI thread, so setup is posted to the main looper, which
        // also lets loadAd be called from other threads.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                addJavascriptInterface(new JalvilixVpaidInterface(), "anvvpaidinterface");
                // The device is appended as a query parameter, matching the device field that
                // getConfig returns.
                loadUrl(url + "?device=android");
                setVisibility(View.VISIBLE);
            }
        });
    }

    protected void onAdStart(JSONObject info) {
        JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_STARTED, null);
    }

    protected void onAdDurationChange(JSONObject info) {
        // The duration is read but not reported further
        try {
            info.getJSONObject("params").getInt("duration");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnvtLog.d(LOG_TAG, "durationChange");
    }

    protected void onAdComplete(JSONObject info) {
        if(adFinished) {
            return;
        }

        adFinished = true;

        // Hiding is posted to the main thread because bridge calls arrive on a background thread,
        // not the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.INVISIBLE);
            }
        });
        JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_ENDED, null);
    }

    protected void onAdError(JSONObject info) {
        // Errors mark the ad finished without checking the flag first, then report a playback
        // error that cannot be retried.
        adFinished =  true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.INVISIBLE);
            }
        });
        Bundle data = new Bundle();
        data.putBoolean("canRetry", false);
        JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_PLAYBACK_ERROR, data);
    }

    protected void onAdFreePod(JSONObject info) {
        AnvtLog.d(LOG_TAG, "adFreePod");
        JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.EVENT_AD_FREE_POD, null);
    }

    protected void onAdClick(JSONObject info) {
        JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEOVIEW_TABBED, null);
    }

    private void setupWebView() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        // Only applied on API 17 and above, and it lets the ad start playing without a tap.
        if(Build.VERSION.SDK_INT >= 17) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        setWebChromeClient(new WebChromeClient());
        // Each handler must be declared in this class with one JSONObject parameter. If any lookup
        // fails, getDeclaredMethod throws and the entries after it are not added.
        try {
            eventHandlers.put("start", JalvilixVpaidView.class.getDeclaredMethod("onAdStart", JSONObject.class));
            eventHandlers.put("durationChange", JalvilixVpaidView.class.getDeclaredMethod("onAdDurationChange", JSONObject.class));
            eventHandlers.put("complete", JalvilixVpaidView.class.getDeclaredMethod("onAdComplete", JSONObject.class));
            eventHandlers.put("error", JalvilixVpaidView.class.getDeclaredMethod("onAdError", JSONObject.class));
            eventHandlers.put("freepod", JalvilixVpaidView.class.getDeclaredMethod("onAdFreePod", JSONObject.class));
            eventHandlers.put("adClick", JalvilixVpaidView.class.getDeclaredMethod("onAdClick", JSONObject.class));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each tracker event name into a JSON array of its URLs, e.g. start mapped to [u1, u2].
     * A key that fails is printed and skipped.
     */
    private JSONObject buildTrackersJson(HashMap<String, ArrayList<String>> map) {
        JSONObject trackers = new JSONObject();
        for(String key : map.keySet()) {
            try {
                ArrayList<String> urls = map.get(key);
                JSONArray urlsJson = new JSONArray(urls);
                trackers.put(key, urlsJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return trackers;
    }

}
