/*
 * Scans with the older BluetoothAdapter.startLeScan API and reports each device to the listener.
 * Raw advertisement bytes become a ScanRecord through a parseFromBytes method found by reflection.
 * When the bytes are null or no such method exists, the listener gets a null record.
 */
package com.selrodor.cuetv.broadcast.receiver.ble.scanner

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord

internal class LegacyScanner(private val listener: CUEScanResultListener) : BaseScanner() {

    /**
     * find returns the first public method with that name, or null when there is none.
     */
    private val parseMethod = ScanRecord::class.java.methods.find { it.name == "parseFromBytes" }

    private val leScanCallback = BluetoothAdapter.LeScanCallback { device, rssi, scanRecord ->
        val scanRecord2 = when {
            scanRecord != null && parseMethod != null -> parseMethod.invoke(ScanRecordParser, *arrayOf(scanRecord)) as ScanRecord?
            else -> null
        }

        listener.onDeviceFound(device, rssi, scanRecord2)
    }

    override fun startScan() {
        // Scanning starts only while the adapter is enabled; otherwise the call returns silently.
        if (!bluetoothAdapter().isEnabled) return

        bluetoothAdapter().startLeScan(leScanCallback)
    }

    override fun stopScan() {
        // Exceptions from stopLeScan are swallowed so that stopping never throws.
        try {
            if (!bluetoothAdapter().isEnabled) return

            bluetoothAdapter().stopLeScan(leScanCallback)
        } catch (throwable: Exception) {
            // Do nothing
        }
    }
}
