/*
 * Defines a lifecycle-aware client that reports cue trigger strings to an OnCueTriggerListener.
 * create builds the BLE implementation and, when a LifecycleOwner is given, adds it as an observer
 * so that start, stop and release run on ON_START, ON_STOP and ON_DESTROY. With a null owner the
 * caller must call these methods itself.
 */
package com.selrodor.cuetv.broadcast.receiver

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.selrodor.cuetv.broadcast.receiver.ble.CUEBleBroadcastClientImpl

interface CUEBroadcastClient : LifecycleObserver {

    interface OnCueTriggerListener {
        /**
         * Called when a new trigger is detected.
         *
         * @param trigger A new trigger received
         */
        fun onCueTriggerHeard(trigger: String)
    }

    companion object {
        fun create(context: Context,
                   uuid: String,
                   listener: OnCueTriggerListener,
                   lifecycleOwner: LifecycleOwner?): CUEBroadcastClient {

            val client = CUEBleBroadcastClientImpl(context, uuid, listener)

            if (lifecycleOwner != null) {
                // Adding the observer is what makes the @OnLifecycleEvent annotations below take
                // effect for this client.
                lifecycleOwner.lifecycle?.addObserver(client)
            }

            return client
        }
    }

    /**
     * Returns the runtime permissions the implementation uses, which the caller should obtain
     * before start.
     */
    fun requiredPermissions(): Array<String>

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun start()

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop()

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun release()

    val listener: OnCueTriggerListener

}
