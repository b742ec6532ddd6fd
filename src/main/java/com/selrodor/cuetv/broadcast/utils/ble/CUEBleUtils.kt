/*
 * Holds the BLE service UUID string and switches the default Bluetooth adapter on or off, doing
 * nothing when the device has no adapter or it is already in that state.
 */
package com.selrodor.cuetv.broadcast.utils.ble

import android.bluetooth.BluetoothAdapter

object CUEBleUtils {
    const val SERVICE_UUID = "00000001-0000-1000-8000-00805f9b34fb"

    fun enableBluetooth() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter != null && !adapter.isEnabled) {
            adapter.enable()
        }
    }

    fun disableBluetooth() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter != null && adapter.isEnabled) {
            adapter.disable()
        }
    }
}
