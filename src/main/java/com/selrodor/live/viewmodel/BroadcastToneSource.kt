/*
 * Feeds triggers that arrive as in-process broadcasts into the same TriggerListener that the other
 * ToneSource subclasses call. start registers the receiver for the trigger action and stop
 * unregisters it, so the calls are meant to come in pairs.
 */
package com.selrodor.live.viewmodel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.selrodor.live.broadcast.ToneBroadcaster
import com.selrodor.live.viewmodel.ToneLiveData.TriggerListener

/**
 * Triggers handed over by broadcast, such as the BLE triggers that ToneBroadcaster passes on.
 */
class BroadcastToneSource(context: Context, callback: TriggerListener) : ToneSource(callback) {
    private val broadcastManager = LocalBroadcastManager.getInstance(context.applicationContext)

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without the trigger extra is dropped and nothing is reported.
            val trigger = intent.getStringExtra(ToneBroadcaster.EXTRA_TRIGGER) ?: return
            // Broadcast triggers carry no mode or latency, so both are reported as 0, and the
            // source handed on is this ToneSource rather than the anonymous receiver.
            callback.onTriggerHeard(0, trigger, 0, this@BroadcastToneSource)
        }
    }

    override val sourceName: String
        get() = "CUEBroadcastToneSource"

    override fun start() {
        broadcastManager.registerReceiver(receiver, IntentFilter(ToneBroadcaster.ACTION_TRIGGER))
    }

    override fun stop() {
        broadcastManager.unregisterReceiver(receiver)
    }
}
