/*
 * Callback that receives each scanned device with its RSSI and a scan record that may be null.
 */
package com.selrodor.cuetv.broadcast.receiver.ble.scanner

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanRecord

interface CUEScanResultListener {
    fun onDeviceFound(device: BluetoothDevice, rssi: Int, scanResult: ScanRecord?)
}
