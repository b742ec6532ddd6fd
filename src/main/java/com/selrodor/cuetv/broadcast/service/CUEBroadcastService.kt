/*
 * Each call replaces a single advertisement: it stops the previous one, then starts a
 * non-connectable, low-latency advertisement whose only payload is the service data that
 * CUEBroadcastUtils.prepareMessage builds from the indices.
 */
package com.selrodor.cuetv.broadcast.service

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.content.Context
import android.os.ParcelUuid
import com.selrodor.cuetv.broadcast.utils.CUEBroadcastUtils
import com.selrodor.cuetv.broadcast.utils.ble.CUEBleUtils

/**
 * Relays a trigger over BLE: advertises the "CUE" message of its indices as service data under
 * the CUE service UUID, replacing the previous advertisement.
 */
class CUEBroadcastService(context: Context) {
    /**
     * One callback lives as long as the service because stopAdvertising identifies an
     * advertisement by the callback given to startAdvertising.
     */
    private val callback = object : AdvertiseCallback() {}

    fun broadcast(indices: ByteArray) {
        // Returns quietly when there is no adapter or no LE advertiser, as happens when Bluetooth
        // is off.
        val advertiser = BluetoothAdapter.getDefaultAdapter()?.bluetoothLeAdvertiser ?: return
        // Stopping first means a new trigger replaces the running advertisement instead of failing
        // beside it.
        advertiser.stopAdvertising(callback)
        val settings = AdvertiseSettings.Builder()
            .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
            .setConnectable(false)
            .build()
        val data = AdvertiseData.Builder()
            .addServiceData(ParcelUuid.fromString(CUEBleUtils.SERVICE_UUID), CUEBroadcastUtils.prepareMessage(indices))
            .build()
        advertiser.startAdvertising(settings, data, callback)
    }
}
