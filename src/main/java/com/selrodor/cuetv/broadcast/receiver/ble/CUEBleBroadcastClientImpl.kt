/*
 * Runs BLE scanning for trigger advertisements only while Bluetooth is on. start asks for
 * Bluetooth to be enabled and starts a state listener. When that listener reports enabled, a
 * scanner suited to the SDK level is created and started, feeding a single trigger listener that
 * filters by the service UUID. When it reports disabled, the scanner reference is dropped. stop
 * ends the scanner and the state listener, and release performs the same teardown.
 */
package com.selrodor.cuetv.broadcast.receiver.ble

import android.content.Context
import com.selrodor.cuetv.broadcast.receiver.CUEBroadcastClient
import com.selrodor.cuetv.broadcast.receiver.ble.scanner.BleScanner
import com.selrodor.cuetv.broadcast.utils.ble.BluetoothStateListener
import com.selrodor.cuetv.broadcast.utils.ble.CUEBleUtils

class CUEBleBroadcastClientImpl(
    context: Context,
    uuid: String,
    override val listener: CUEBroadcastClient.OnCueTriggerListener) : CUEBroadcastClient {

    companion object {
        private val PERMISSIONS = arrayOf(
            android.Manifest.permission.BLUETOOTH,
            android.Manifest.permission.BLUETOOTH_ADMIN,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }

    /**
     * Created once per client, so its last-trigger memory survives Bluetooth toggles and
     * stop/start cycles, and a repeated trigger is not reported again after a scanner restart.
     */
    private val triggerListener = CUEBleTriggerListener(uuid, listener)

    private var scanner: BleScanner? = null

    private val bluetoothListener = object : BluetoothStateListener(context) {

        override fun isEnabled(enabled: Boolean) {
            when {
                enabled -> {
                    // The null check keeps repeated enabled reports from starting a second scanner
                    // alongside the first.
                    if (scanner == null) {
                        scanner = BleScanner.create(context, triggerListener)
                        scanner?.start()
                    }
                }
                else -> {
                    // The scanner is dropped without calling stop, so the next enabled report
                    // builds and starts a new one.
                    scanner = null
                }
            }
        }
    }

    override fun requiredPermissions(): Array<String> {
        return PERMISSIONS
    }

    override fun start() {
        CUEBleUtils.enableBluetooth()
        bluetoothListener.start()
    }

    override fun stop() {
        // Stopping before clearing the reference ends the active scan; clearing it lets a later
        // enabled report create a fresh scanner.
        scanner?.stop()
        scanner = null
        bluetoothListener.stop()
    }

    override fun release() {
        stop()
    }
}
