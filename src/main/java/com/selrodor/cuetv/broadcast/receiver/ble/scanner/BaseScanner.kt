/*
 * Maps BleScanner's start and stop onto the subclass's startScan and stopScan, and gives
 * subclasses the device's default Bluetooth adapter.
 */
package com.selrodor.cuetv.broadcast.receiver.ble.scanner

import android.bluetooth.BluetoothAdapter

/**
 * A scanner on the default Bluetooth adapter; start and stop run its scan.
 */
internal abstract class BaseScanner : BleScanner {
    abstract fun startScan()
    abstract fun stopScan()

    fun bluetoothAdapter(): BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

    override fun start() = startScan()

    override fun stop() = stopScan()
}
