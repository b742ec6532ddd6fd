/*
 * Sends the in-process broadcast whose action CUEDataViewModel registers for, and each receipt
 * makes that view model reload its CUEData from the cache. The intent carries no extras, so it
 * only signals that something changed.
 */
package com.selrodor.live.viewmodel

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Announces that fresh CUEData has been cached, so the data view models reload it.
 */
object CueDataNotifier {
    const val ACTION_NEW_CUE_DATA = "com.selrodor.live.NEW_CUE_DATA"

    @JvmStatic
    fun sendNewCueDataBroadcast(context: Context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_NEW_CUE_DATA))
    }
}
