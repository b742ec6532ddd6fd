/*
 * Scans on Android O and later with BluetoothLeScanner.startScan taking a PendingIntent. The
 * system delivers results as ACTION_BLE_SCAN broadcasts to an inner receiver, which forwards each
 * device to the listener. start registers that receiver before starting the scan, and stop
 * unregisters it and stops the scan only when start has created an intent.
 */
package com.selrodor.cuetv.broadcast.receiver.ble.scanner

import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanRecord
import android.content.Context
import android.content.Intent

internal class PendingIntentScanner(context: Context, private val listener: CUEScanResultListener) : BleScanner {

    companion object {
        private const val REQUEST_CODE_SCAN = 42
    }

    /**
     * The application context keeps the receiver registration and the PendingIntent independent of
     * any Activity.
     */
    private val context = context.applicationContext

    /**
     * On devices without a Bluetooth adapter, construction throws IllegalStateException, which
     * reaches the caller of BleScanner.create.
     */
    private val adapter = BluetoothAdapter.getDefaultAdapter() ?: throw IllegalStateException("Bluetooth is not available")

    private var pendingIntent: PendingIntent? = null

    private inner class ScanReceiver : CUEBleScannerReceiver() {
        override fun onDeviceFound(device: BluetoothDevice, rssi: Int, scanResult: ScanRecord?) {
            listener.onDeviceFound(device, rssi, scanResult)
        }
    }

    private val receiver = ScanReceiver()

    override fun start() {
        // The receiver is registered before the scan starts, because broadcasts sent while it is
        // unregistered never reach it.
        receiver.register(context)

        val settings = ScanSettingsFactory.createSettings()

        // FLAG_UPDATE_CURRENT reuses the PendingIntent for this request code and action, so
        // stopScan later receives an intent equal to the one the scan started with.
        pendingIntent = PendingIntent.getBroadcast(
            context,
            REQUEST_CODE_SCAN,
            Intent(CUEBleScannerReceiver.ACTION_BLE_SCAN),
            PendingIntent.FLAG_UPDATE_CURRENT)

        pendingIntent?.let { pendingIntent ->
            adapter.bluetoothLeScanner?.startScan(null, settings, pendingIntent)
        }
    }

    override fun stop() {
        // When pendingIntent is null, as it is before any start, nothing is unregistered or
        // stopped.
        pendingIntent.let { pendingIntent ->
            if (pendingIntent != null) {
                receiver.unregister(context)

                adapter.bluetoothLeScanner?.stopScan(pendingIntent)
            }
        }

        pendingIntent = null
    }
}
