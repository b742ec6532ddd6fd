/*
 * Downloads CUE JSON by filling the API key into an endpoint string resource and making a blocking
 * OkHttp call. Each call uses a client created with a 60-second timeout. The method returns the
 * body text on a 2xx response and null on a non-success status, a missing body or an IOException.
 * Because execute() blocks, callers must stay off the main thread; the repository does this with
 * Dispatchers.IO.
 */
package com.selrodor.live.repository.data

import android.content.Context
import android.util.Log
import com.selrodor.live.R
import com.selrodor.live.utils.FileUtils
import com.selrodor.live.utils.audio.HttpClientProvider
import okhttp3.Request
import java.io.IOException

class CueNetworkDataSource(private val context: Context) {

    /**
     * 60 × 1000 = 60000 ms, passed to the client factory.
     */
    private val timeoutMillis = 60 * 1000L

    private val logTag = "CUENetworkDataRepository"

    private var debug = false

    fun fetch(apiKey: String): String? {
        val url = buildUrl(context, apiKey)
        // A new client is created for every fetch.
        val client = HttpClientProvider.HttpClientFactory.create(timeoutMillis)
        val request = Request.Builder()
            .addHeader("Accept-Encoding:", "gzip")
            .url(url).build()
        try {
            val response = client.newCall(request).execute()
            // isSuccessful holds for status codes 200 through 299.
            if (response.isSuccessful) {
                response.body
                    ?.let { return FileUtils.readStream(it.byteStream()) }
            }
        } catch (e: IOException) {
            if (debug) Log.w(logTag, "Fail to download data: ${e.message}", e)
        }
        return null
    }

    companion object UrlBuilder {
        private fun buildUrl(context: Context, apiKey: String): String {
            // The apiKey is substituted as the format argument of the template resource.
            return context.getString(R.string.cue_endpoint_url_template, apiKey)
        }
    }
}
