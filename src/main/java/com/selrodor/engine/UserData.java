/*
 * Stores string values in one private SharedPreferences file held in a static field; init must run
 * before setValue or getValue, or sPref is null.
 */
package com.selrodor.engine;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

class UserData {
    private static final String CUE_PREF_FILENAME = "cue";
    static final String GUID = "cue_engine_guid";

    private static SharedPreferences sPref = null;

    static void init(Context context) {
        UserData.sPref = context.getSharedPreferences(CUE_PREF_FILENAME, Context.MODE_PRIVATE);
    }

    public UserData() {
    }

    public void setValue(@NonNull String key, String val) {
        sPref.edit().putString(key, val).apply();
    }

    @NonNull
    String getValue(@NonNull String key) {
        // A missing key yields an empty string.
        return sPref.getString(key, "");
    }
}
