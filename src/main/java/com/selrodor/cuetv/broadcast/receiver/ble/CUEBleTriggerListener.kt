/*
 * Turns BLE scan records into cue triggers. It reads the service data stored under the configured
 * UUID, parses it with CUEBroadcastUtils.parseMessage, and hands any result to onTriggerFound.
 * onTriggerFound notifies the listener only when the trigger differs from the previous one, and
 * subclasses can override it to change delivery.
 */
package com.selrodor.cuetv.broadcast.receiver.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanRecord
import android.os.ParcelUuid
import android.util.Log
import com.selrodor.cuetv.broadcast.receiver.CUEBroadcastClient
import com.selrodor.cuetv.broadcast.receiver.ble.scanner.CUEScanResultListener
import com.selrodor.cuetv.broadcast.utils.CUEBroadcastUtils
import java.util.Arrays

open class CUEBleTriggerListener(uuid: String, private val listener: CUEBroadcastClient.OnCueTriggerListener? = null) : CUEScanResultListener {

    companion object {
        private val TAG = CUEBleTriggerListener::class.java.simpleName

        private val DEBUG = false
    }

    /**
     * ParcelUuid.fromString throws IllegalArgumentException for a malformed UUID string, so a bad
     * uuid fails at construction.
     */
    private val serviceUuid = ParcelUuid.fromString(uuid)

    /**
     * Last trigger seen; it is null until the first one arrives.
     */
    private var lastTrigger: String? = null

    override fun onDeviceFound(device: BluetoothDevice, rssi: Int, scanResult: ScanRecord?) {
        if (scanResult == null) return

        // Records that carry no service data are ignored.
        val serviceData = scanResult.serviceData
                ?: return

        if (DEBUG) {
            Log.d(TAG, device.name + " " + device.address + " " + rssi)
            for ((uuid, value) in serviceData) {
                Log.d(TAG, "$uuid ${Arrays.toString(value)}")
            }
        }

        // Service data is keyed by ParcelUuid, and lookup matches by UUID value, so other services
        // in the same advertisement are skipped.
        val data = serviceData[serviceUuid]
        if (data != null) {
            val trigger = CUEBroadcastUtils.parseMessage(data)
            if (trigger != null) {
                onTriggerFound(trigger)
            }
        }
    }

    protected open fun onTriggerFound(trigger: String) {
        // Only consecutive duplicates are suppressed: the sequence A, A, B, A is delivered as A,
        // B, A. lastTrigger is updated even when listener is null.
        if (trigger != lastTrigger) {
            listener?.onCueTriggerHeard(trigger)
            lastTrigger = trigger
        }
    }
}
