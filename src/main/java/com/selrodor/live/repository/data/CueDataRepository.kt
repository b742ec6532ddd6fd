/*
 * Loads CUE data either from the network or from local storage and exposes each result as LiveData
 * computed on the IO dispatcher. On the network path the JSON is downloaded, parsed, and cached,
 * and only then is the parsed object emitted. The cache path reads the stored JSON and parses it
 * without writing anything back. Any failure along either path emits nothing, so observers simply
 * receive no value.
 */
package com.selrodor.live.repository.data

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.selrodor.live.model.CUEData
import com.selrodor.live.repository.CueStore
import kotlinx.coroutines.Dispatchers

class CueDataRepository(
    private val context: Context,
    private val localData: CueLocalDataSource = CueLocalDataSource(context),
    private val networkData: CueNetworkDataSource = CueNetworkDataSource(context),
    private val parser: CueJsonParser = CueJsonParser(context)
) {

    private val logTag = "CUEDataRepository"

    private var debug = false

    /**
     * An explicit null apiKey falls back to CueStore.getApiKey() again when fetch is called below.
     */
    fun loadFromNetwork(apiKey: String? = CueStore.getApiKey()): LiveData<CUEData> = liveData(Dispatchers.IO) {
        if (debug) Log.i(logTag, "fetch")
        networkData.fetch(apiKey ?: CueStore.getApiKey())?.let { json ->
            if (debug) Log.i(logTag, "CUE data loaded from network")
            parser.parse(json)?.let {
                // The raw JSON is saved only after it parses, so an unparseable response never
                // replaces a working cache.
                localData.save(json)
                if (debug) Log.i(logTag, "CUE data cached")
                emit(it)
            }
        }
    }

    fun loadFromCache(): LiveData<CUEData> = liveData(Dispatchers.IO) {
        if (debug) Log.i(logTag, "get")
        localData.load()?.let {
            if (debug) Log.i(logTag, "CUE data loaded from cache")
            parser.parse(it)?.let {
                emit(it)
            }
        }
    }
}
