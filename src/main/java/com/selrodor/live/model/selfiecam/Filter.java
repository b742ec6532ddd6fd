/*
 * An immutable pair of strings, built either through the constructor or from the JSON keys name
 * and url; the getters return the values unchanged.
 */
package com.selrodor.live.model.selfiecam;

import com.google.gson.annotations.SerializedName;

/**
 * A selfie cam overlay: a name and the image URL (or bundled resource) that it shows.
 */
public class Filter {
    @SerializedName("name")
    private final String mName;
    @SerializedName("url")
    private final String mUrl;

    public Filter(String name, String url) {
        mName = name;
        mUrl = url;
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }
}
