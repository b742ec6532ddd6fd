/*
 * Read-only view over one ad's JSON. The constructor indexes the trackers object into two maps
 * once, and every other getter reads the JSON on demand with a fixed default for a missing key.
 * The icon object is looked up once, and its URL getters fall back to null or empty lists when it
 * is absent.
 */
package com.jalvilix.androidsdk.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * One linear VAST ad as JSON (from VastModels.Vast.toJson, or an SSAI stitcher's ad):
 * ad_id, ad_title, duration (ms), play_url, format, vpaid, ad_parameters, width, height,
 * trackers {event: [urls]} (lower-case event names), companion_ads, ad_verifications and
 * icon {image_url, click_through, click_tracking, view_tracking}.
 */
public class VastAd {
    private final JSONObject json;
    /**
     * Keys are lower-cased; two raw keys differing only in case collapse into one entry, and the
     * later one in iteration order wins.
     */
    private final HashMap<String, ArrayList<String>> trackers = new HashMap<>();
    /**
     * Keys exactly as they appear in the JSON.
     */
    private final HashMap<String, ArrayList<String>> rawTrackers = new HashMap<>();
    private final JSONObject icon;

    public VastAd(JSONObject json) throws JSONException {
        this.json = json;
        JSONObject t = json.optJSONObject("trackers");
        if (t != null) {
            for (Iterator<String> it = t.keys(); it.hasNext(); ) {
                String key = it.next();
                // getJSONArray throws when a tracker value is not an array, so one bad entry fails
                // the whole constructor.
                ArrayList<String> urls = list(t.getJSONArray(key));
                // Both maps hold the same list object for a key.
                rawTrackers.put(key, urls);
                trackers.put(key.toLowerCase(), urls);
            }
        }
        icon = json.optJSONObject("icon");
    }

    private static ArrayList<String> list(JSONArray array) {
        ArrayList<String> out = new ArrayList<>();
        if (array != null)
            for (int i = 0; i < array.length(); i++) out.add(array.optString(i));
        return out;
    }

    public String getAdID() { return json.optString("ad_id", null); }
    public String getAdTitle() { return json.optString("ad_title", ""); }
    /**
     * -1 when the duration is missing or not a number; ad_id, play_url and format give null, title
     * and parameters give "", and width and height give 0.
     */
    public int getDuration() { return json.optInt("duration", -1); }
    public String getPlayURL() { return json.optString("play_url", null); }
    public String getFormat() { return json.optString("format", null); }
    public boolean isVpaidAd() { return json.optBoolean("vpaid", false); }
    public String getAdParameters() { return json.optString("ad_parameters", ""); }
    public int getWidth() { return json.optInt("width", 0); }
    public int getHeight() { return json.optInt("height", 0); }
    /**
     * Both tracker getters return the maps this object holds, not copies.
     */
    public HashMap<String, ArrayList<String>> getTrackers() { return trackers; }
    public HashMap<String, ArrayList<String>> getRawTrackers() { return rawTrackers; }
    public JSONArray getCompanionAds() { return json.optJSONArray("companion_ads"); }
    public JSONArray getAdVerifications() { return json.optJSONArray("ad_verifications"); }
    public String getIconImageUrl() { return icon == null ? null : icon.optString("image_url", null); }
    public String getIconClickThroughUrl() { return icon == null ? null : icon.optString("click_through", null); }
    public List<String> getIconClickTrackingUrls() { return list(icon == null ? null : icon.optJSONArray("click_tracking")); }
    public List<String> getIconViewTrackingUrls() { return list(icon == null ? null : icon.optJSONArray("view_tracking")); }
}
