/*
 * Stores and retrieves the raw CUE JSON through FileUtils, using an app file named by fileName.
 * load prefers a bundled asset, but only when debug is set and assetFileName is non-empty and
 * present in the asset root. In every other case it reads the saved file.
 */
package com.selrodor.live.repository.data

import android.content.Context
import android.text.TextUtils
import com.selrodor.live.AppConfig
import com.selrodor.live.utils.FileUtils
import java.io.IOException

class CueLocalDataSource(private val context: Context) {

    private val assetFileName: String = AppConfig.assetFileName

    private val fileName = "CUEDataV2.json"

    private var debug = false

    /**
     * Returns FileUtils' success flag, which the repository ignores.
     */
    fun save(data: String): Boolean {
        return FileUtils.writeFile(context, data, fileName)
    }

    fun load(): String? {
        return readFromAssets() ?: FileUtils.readFile(context, fileName)
    }

    private fun readFromAssets(): String? {
        if (debug && !TextUtils.isEmpty(assetFileName)) {
            try {
                // list("") returns only the top-level asset names, so the asset must sit at the
                // asset root.
                val files = context.resources.assets.list("")
                if (files != null && files.contains(assetFileName)) {
                    return FileUtils.readAsset(context, assetFileName)
                }
            } catch (ignored: IOException) {
            }
        }
        return null
    }
}
