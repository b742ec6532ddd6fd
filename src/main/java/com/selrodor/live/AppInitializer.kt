/*
 * Sets up process-wide dependencies. The init block starts AppExecutors the first time the object
 * is touched. Every initialize2 call refreshes CueStore and the API key. Sound loading, Fresco
 * setup and time sync run only on the first call, guarded by initialized. The time sync runs on
 * the disk IO executor so the caller is not blocked by the network request.
 */
package com.selrodor.live

import android.content.Context
import android.util.Log
import com.selrodor.live.repository.CueStore
import com.selrodor.live.utils.AppExecutors
import com.selrodor.live.utils.audio.SoundPlayer
import com.facebook.drawee.backends.pipeline.Fresco
import com.instacart.library.truetime.TrueTime
import java.io.IOException

object AppInitializer {
    /**
     * Set only after the first full setup, so later initialize2 calls just refresh CueStore and
     * the API key.
     */
    private var initialized = false

    init {
        AppExecutors.init()
    }

    @JvmStatic
    fun initialize2(context: Context, apiKey: String?) {
        CueStore.init(context)
        CueStore.setApiKey(apiKey)

        if (!initialized) {
            initCueUtils(context)
            initFresco(context)
            scheduleNtpSync()
            initialized = true
        }
    }

    private fun initCueUtils(context: Context) {
        SoundPlayer.load(context)
    }

    private fun initFresco(context: Context) {
        // The resource is parsed with toBoolean, so any value other than "true" (case-insensitive)
        // skips Fresco.
        if (context.getString(R.string.cue_use_fresco).toBoolean()) {
            Fresco.initialize(context)
        }
    }

    private fun scheduleNtpSync() {
        AppExecutors.getInstance().diskIO().execute { this.syncNtpTime() }
    }

    private fun syncNtpTime() {
        try {
            TrueTime.build().withLoggingEnabled(false).withNtpHost("1.us.pool.ntp.org").initialize()
            Log.i("CUEInit", "Synced with NTP successfully. Now is " + TrueTime.now())
        } catch (e: IOException) {
            Log.w("CUEInit", "Fail to sync with NTP", e)
        }
    }
}
