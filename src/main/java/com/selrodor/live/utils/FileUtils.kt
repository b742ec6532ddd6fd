/*
 * Text and download helpers for the app's files folder and its assets, each turning IOException
 * into false or null. readFile and readAsset hand their streams to readStream, which decodes UTF-8
 * and closes them. downloadToFile blocks until it finishes, so it belongs off the main thread.
 */
package com.selrodor.live.utils

import android.content.Context
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.InputStream

object FileUtils {

    /**
     * Writes the text to a file in the app's files folder; false if it fails.
     */
    @JvmStatic
    fun writeFile(context: Context, data: String, fileName: String): Boolean {
        return try {
            // Replaces any earlier content of the file and writes the text as UTF-8.
            File(context.filesDir, fileName).writeText(data)
            true
        } catch (e: IOException) {
            false
        }
    }

    @JvmStatic
    fun readFile(context: Context, fileName: String): String? {
        val file = File(context.filesDir, fileName)
        return if (file.exists()) readStream(file.inputStream()) else null
    }

    @JvmStatic
    fun readAsset(context: Context, fileName: String): String? {
        return try {
            readStream(context.assets.open(fileName))
        } catch (e: IOException) {
            null
        }
    }

    @JvmStatic
    fun readStream(stream: InputStream): String? {
        return try {
            stream.bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            null
        }
    }

    /**
     * Downloads the URL into the file, through a temporary file so a broken download leaves none.
     */
    @JvmStatic
    fun downloadToFile(url: String, file: File): Boolean {
        // For show.mp3 the data goes first to show.mp3.part in the same folder.
        val tmp = File(file.path + ".part")
        try {
            OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body
                // This return leaves the use block, which still closes the response, and nothing
                // has been written yet.
                if (!response.isSuccessful || body == null) return false
                tmp.outputStream().use { body.byteStream().copyTo(it) }
            }
            return tmp.renameTo(file)
        } catch (e: IOException) {
            // Network failures and write failures both end here and remove the partial file.
            tmp.delete()
            return false
        }
    }

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: IOException) {
        }
    }
}
