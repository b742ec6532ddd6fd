/*
 * Builds the JSON media type and OkHttp clients that use one timeout for every phase.
 */
package com.selrodor.live.utils.audio

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object HttpClientProvider {

    @JvmStatic
    fun mediaType(): MediaType = "application/json; charset=utf-8".toMediaType()

    object HttpClientFactory {
        /**
         * A client whose connect, read and write timeouts are all the given milliseconds.
         */
        @JvmStatic
        fun create(timeoutMs: Long): OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
            .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
            .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
            .build()
    }
}
