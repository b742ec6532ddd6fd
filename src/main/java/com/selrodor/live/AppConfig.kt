/*
 * Process-wide settings: the atomic flag may be set and read from any thread, while the file name
 * is a plain field that starts empty.
 */
package com.selrodor.live

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Debug settings of the SDK: the debug flag and the asset that may replace the downloaded data.
 */
object AppConfig {
    @JvmField
    val debugFlag = AtomicBoolean(false)

    @JvmField
    var assetFileName: String = ""
}
