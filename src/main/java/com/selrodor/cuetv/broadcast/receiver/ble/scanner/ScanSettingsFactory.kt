/*
 * Builds the shared scan settings: low-latency scanning with each result reported at once. From
 * Android M it also reports every match, uses aggressive matching and allows the most
 * advertisements. From Android O it reports only legacy advertisements, on all supported PHYs.
 */
package com.selrodor.cuetv.broadcast.receiver.ble.scanner

import android.bluetooth.le.ScanSettings
import android.os.Build

internal object ScanSettingsFactory {

    internal fun createSettings(): ScanSettings {
        val builder = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .setReportDelay(0L)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
            builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
            builder.setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setLegacy(true)
            builder.setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED)
        }

        return builder.build()
    }
}
