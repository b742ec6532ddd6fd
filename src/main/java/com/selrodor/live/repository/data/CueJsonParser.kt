/*
 * Converts a JSON string into CUEData with Gson, using FlashDeserializer to build Flash objects.
 * Any exception during parsing gives null instead of a result. When that happens, the error is
 * logged if debug is set and reported through ErrorReporter unless AppConfig.debugFlag is on.
 */
package com.selrodor.live.repository.data

import android.content.Context
import android.util.Log
import com.selrodor.live.AppConfig
import com.selrodor.live.analytics.ErrorReporter
import com.selrodor.live.model.CUEData
import com.selrodor.live.model.lightshow.Flash
import com.selrodor.live.utils.mapping.FlashDeserializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class CueJsonParser(private val appContext: Context) {

    /**
     * Registering the adapter here makes every Flash inside the CUEData tree go through
     * FlashDeserializer.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(Flash::class.java, FlashDeserializer())
        .create()

    private val logTag = "CUEDataReposiotory"

    private var debug = false

    /**
     * Callers treat null as failure, and the repository skips caching and emitting when it gets
     * null.
     */
    fun parse(data: String): CUEData? {
        try {
            return gson.fromJson(data, CUEData::class.java)
        } catch (e: Exception) {
            val errorMsg = "Fail to parse JSON ${e.message}"
            if (debug) Log.e(logTag, errorMsg, e)
            if (!AppConfig.debugFlag.get()) ErrorReporter.report(appContext, errorMsg, e)
        }
        return null;
    }
}
