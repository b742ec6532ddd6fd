/*
 * Common start/stop contract for BLE scanners. create picks the implementation by SDK level: the
 * PendingIntent-based scanner from Android O, the ScanCallback-based one from Lollipop, and the
 * LeScanCallback API below that.
 */
package com.selrodor.cuetv.broadcast.receiver.ble.scanner

import android.content.Context
import android.os.Build

internal interface BleScanner {

    fun start()

    fun stop()

    companion object ScannerFactory {
        fun create(context: Context, listener: CUEScanResultListener): BleScanner {
            return when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> PendingIntentScanner(context, listener)
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> LollipopScanner(listener)
                else -> LegacyScanner(listener)
            }
        }
    }
}
