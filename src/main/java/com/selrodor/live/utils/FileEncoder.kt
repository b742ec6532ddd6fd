/*
 * Loads the whole file into memory and returns it as Base64 on one line, since NO_WRAP adds no
 * breaks; a read failure gives null.
 */
package com.selrodor.live.utils

import android.util.Base64
import java.io.File
import java.io.IOException

object FileEncoder {

    /**
     * The file's bytes as Base64 text, or null if it can't be read.
     */
    @JvmStatic
    fun encode(path: String): String? {
        return try {
            Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)
        } catch (e: IOException) {
            null
        }
    }
}
