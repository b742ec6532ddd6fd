/*
 * Gson fills this map directly from the server's profile JSON object, each key holding a
 * ProfileValue. ProfileSegmentMethod stores what it parses, and the web bridge reads the stored
 * values by key.
 */
package com.belravel.nba.mobile.accounts.data;

import java.util.HashMap;

/** The user's profile: values by key ({"first_name": {"value": "Sam"}, ...}). */
public class ProfileData extends HashMap<String, ProfileValue> {

    public String getFirst() {
        return valueOf("first_name");
    }

    public String getLast() {
        return valueOf("last_name");
    }

    public String getProfileImage() {
        return valueOf("image_url");
    }

    /**
     * Returns null both for an absent key and for a present entry whose value is null.
     */
    private String valueOf(String key) {
        ProfileValue value = get(key);
        return value != null ? value.value : null;
    }
}
