/*
 * Reports Bluetooth on/off to a subclass through isEnabled, tied to a lifecycle owner. ON_START
 * registers for adapter state broadcasts and immediately reports the current state. ON_STOP
 * unregisters. The isRegistered flag makes repeated start or stop calls harmless, so the receiver
 * is never registered twice or unregistered while not registered.
 */
package com.selrodor.cuetv.broadcast.utils.ble

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import java.util.concurrent.atomic.AtomicBoolean

abstract class BluetoothStateListener(private val context: Context) : BroadcastReceiver(), LifecycleObserver {

    private var isRegistered: AtomicBoolean = AtomicBoolean(false)

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun start() {
        if (isRegistered.get()) {
            return
        }
        // A device without a default adapter is reported as disabled in the initial check that
        // follows.
        context.registerReceiver(this, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))

        // trigger first check
        isEnabled(BluetoothAdapter.getDefaultAdapter()?.isEnabled ?: false)
        isRegistered.set(true)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop() {
        if (isRegistered.get()) {
            context.unregisterReceiver(this)
            isRegistered.set(false)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != BluetoothAdapter.ACTION_STATE_CHANGED) {
            return
        }
        // A missing extra yields -1, which falls into the disabled branch.
        val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)

        Log.d(TAG, "BT state changed: $state")
        // Only STATE_ON counts as enabled; turning on, turning off and off all report false.
        if (state == BluetoothAdapter.STATE_ON) {
            isEnabled(true)
        } else {
            isEnabled(false)
        }
    }

    abstract fun isEnabled(enabled: Boolean)

    companion object {
        private val TAG = BluetoothStateListener::class.java.simpleName
    }
}
