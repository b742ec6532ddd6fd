/*
 * Scans with BluetoothLeScanner and a ScanCallback, forwarding single and batched results to the
 * listener unchanged and logging failures. startScan passes no filters, so every advertisement is
 * reported and the UUID filtering happens in the listener. Both start and stop do nothing while
 * the adapter is disabled.
 */
package com.selrodor.cuetv.broadcast.receiver.ble.scanner

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.util.Log

internal class LollipopScanner(private val listener: CUEScanResultListener) : BaseScanner() {

    companion object {
        private const val TAG = "BluetoothLeScannerV21"
    }

    private inner class ScanCallbackAdapter : ScanCallback() {

        /**
         * Batches arrive only with a report delay above zero; the shared settings use zero, so
         * results normally come through onScanResult.
         */
        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            results.forEach { scanResult ->
                val device = scanResult.device

                listener.onDeviceFound(device, scanResult.rssi, scanResult.scanRecord)
            }
        }

        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val device = result.device

            listener.onDeviceFound(device, result.rssi, result.scanRecord)
        }

        override fun onScanFailed(errorCode: Int) {
            Log.w(TAG, "Scan failed: $errorCode")
        }
    }

    /**
     * A single callback instance is kept because stopScan matches the scan by the same callback
     * object that started it.
     */
    private val scanCallback = ScanCallbackAdapter()

    override fun startScan() {
        if (!bluetoothAdapter().isEnabled) return

        val settings = ScanSettingsFactory.createSettings()

        // bluetoothLeScanner can be null, for example when Bluetooth is off, and the safe call
        // then starts nothing.
        bluetoothAdapter().bluetoothLeScanner?.startScan(null, settings, scanCallback)
    }

    override fun stopScan() {
        // Exceptions from stopScan are swallowed so that stopping never throws.
        try {
            if (!bluetoothAdapter().isEnabled) return

            bluetoothAdapter().bluetoothLeScanner?.stopScan(scanCallback)
        } catch (throwable: Exception) {
            // Do nothing
        }
    }
}
