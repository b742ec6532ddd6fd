/*
 * Broadcast receiver that turns ACTION_BLE_SCAN broadcasts from the system scanner into
 * onDeviceFound calls, one per scan result, and leaves onDeviceFound to subclasses. An error-code
 * extra is only logged and is checked before results. register and unregister are guarded by
 * isRegistered, so repeated calls do nothing. Broadcasts sent while the receiver is not registered
 * are not delivered to it.
 */
package com.selrodor.cuetv.broadcast.receiver.ble.scanner

import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log

internal abstract class CUEBleScannerReceiver : BroadcastReceiver(), CUEScanResultListener {

    companion object {
        private const val TAG = "CUEBleScannerReceiver"

        const val ACTION_BLE_SCAN = "com.selrodor.cuetv.broadcast.ble.scanner.ACTION_BLE_SCAN"

    }

    private var isRegistered = false

    override fun onReceive(context: Context, intent: Intent) {
        when {
            // The error branch comes first, so an intent that carries both extras is only logged.
            intent.hasExtra(BluetoothLeScanner.EXTRA_ERROR_CODE) -> Log.w(TAG, "BLE scanner failed ${intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, 0)}")

            intent.hasExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT) -> {
                val scanResults = intent.getParcelableArrayListExtra<ScanResult>(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT)

                // getParcelableArrayListExtra can return null, and the safe call then reports
                // nothing.
                scanResults?.forEach { scanResult ->
                    val device = scanResult.device

                    onDeviceFound(device, scanResult.rssi, scanResult.scanRecord)
                }
            }
        }
    }

    fun register(context: Context) {
        if (isRegistered) return

        val filter = IntentFilter(ACTION_BLE_SCAN)

        // From Android 13 the exported state is passed explicitly; RECEIVER_NOT_EXPORTED stops
        // other apps from sending broadcasts to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(this, filter)
        }

        isRegistered = true
    }

    fun unregister(context: Context) {
        if (!isRegistered) return

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which the isRegistered guard above avoids.
        context.unregisterReceiver(this)

        isRegistered = false
    }

}
