/*
 * Keeps the API key in private preferences and falls back to a bundled string resource when none
 * is stored. init must run before setApiKey or getApiKey, because both use lateinit fields that
 * throw if they are unset.
 */
package com.selrodor.live.repository

import android.content.Context
import android.content.SharedPreferences
import com.selrodor.live.R

object CueStore {
    private lateinit var appContext: Context
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        appContext = context.applicationContext
        prefs = appContext.getSharedPreferences("cue_config", Context.MODE_PRIVATE)
    }

    /**
     * Passing null removes the entry, so later reads return the resource default again.
     */
    fun setApiKey(apiKey: String?) {
        if (apiKey == null) {
            prefs.edit()
                .remove("cue:apiKey")
                .apply()
        } else {
            prefs.edit()
                .putString("cue:apiKey", apiKey)
                .apply()
        }
    }

    fun getApiKey(): String {
        val defAK = appContext.getString(R.string.cue_client_api_key)
        return prefs.getString("cue:apiKey", defAK) ?: defAK
    }
}
