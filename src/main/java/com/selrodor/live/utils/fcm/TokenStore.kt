/*
 * Writes to private preferences cue_token under key token. apply saves asynchronously, and a null
 * token removes the key.
 */
package com.selrodor.live.utils.fcm

import android.content.Context

/**
 * Keeps the latest push token the info screen received.
 */
object TokenStore {
    fun store(token: String?, context: Context) {
        context.getSharedPreferences("cue_token", Context.MODE_PRIVATE).edit().putString("token", token).apply()
    }
}
