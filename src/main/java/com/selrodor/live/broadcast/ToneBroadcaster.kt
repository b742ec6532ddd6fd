/*
 * Sends the trigger within the process as a local broadcast. LocalBroadcastManager.sendBroadcast
 * returns true when at least one registered receiver matched the action, and that result is what
 * isSuppressed reports.
 */
package com.selrodor.live.broadcast

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Passes a trigger heard outside the tone engine to the live screen's tone source.
 */
object ToneBroadcaster {
    const val ACTION_TRIGGER = "com.selrodor.live.ACTION_TRIGGER"
    const val EXTRA_TRIGGER = "extra:trigger"

    /**
     * Hands the trigger to a listening screen; true if one took it, so no notification is needed.
     */
    @JvmStatic
    fun isSuppressed(context: Context, trigger: String): Boolean =
        LocalBroadcastManager.getInstance(context.applicationContext)
            .sendBroadcast(Intent(ACTION_TRIGGER).putExtra(EXTRA_TRIGGER, trigger))
}
