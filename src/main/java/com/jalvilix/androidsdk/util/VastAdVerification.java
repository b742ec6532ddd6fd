/*
 * Wraps one verification entry: the constructor extracts vendor, params and the resource list, and
 * getURLForJSResource searches that list by API framework.
 */
package com.jalvilix.androidsdk.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;

/** One ad verification of a VAST ad: {vendor, params, resources: [{apiFramework, url}]}. */
public class VastAdVerification {
    private final String vendor;
    private final String params;
    private final JSONArray resources;

    public VastAdVerification(JSONObject json) throws JSONException {
        // vendor is required; a missing one makes the constructor throw JSONException.
        vendor = json.getString("vendor");
        params = json.optString("params", "");
        resources = json.optJSONArray("resources") != null ? json.getJSONArray("resources") : new JSONArray();
    }

    /** The script URL for the given API framework, or null. */
    public URL getURLForJSResource(String apiFramework) {
        for (int i = 0; i < resources.length(); i++) {
            JSONObject r = resources.optJSONObject(i);
            // Matching ignores case, so "omid" finds "OMID"; the first match decides.
            if (r != null && apiFramework.equalsIgnoreCase(r.optString("apiFramework"))) {
                try {
                    return new URL(r.optString("url"));
                } catch (MalformedURLException e) {
                    // A malformed URL on the first match gives null without checking later
                    // resources.
                    return null;
                }
            }
        }
        return null;
    }

    public String getVendor() {
        return vendor;
    }

    public String getParams() {
        return params;
    }
}
