package com.selrodor.live.model

import com.selrodor.live.utils.TimeUtils

/**
 * Tone watcher payload holding a trigger, the API key and a timestamp.
 */
data class CUEToneWatcherPayload(
    val trigger: String,
    val apiKey: String,
    val timestamp: Long = TimeUtils.getTrueTimeMillis()
)
