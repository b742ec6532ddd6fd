package com.selrodor.model

import com.google.gson.annotations.SerializedName
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

data class CUESymbols(

    /**
     * Mode of the signal decode process, either "trigger" for burst or "live" for continuous
     */
    @SerializedName("mode")
    var mode: String? = null,

    /**
     * Latency in milliseconds of the signal detection.
     */
    @SerializedName("latency_ms")
    var latency: Float = 0.toFloat(),

    /**
     * Error metric comparing raw witness seps to the winner
     */
    @SerializedName("error")
    var error: Double = 0.toDouble(),

    /**
     * Noise level for the decoded signal
     */
    @SerializedName("noise")
    var noise: Double = 0.toDouble(),

    /**
     * Power level of the decoded signal
     */
    @SerializedName("power")
    var power: Double = 0.toDouble(),

    /**
     * Number of CUE symbols that are plausible candidates for sync detection
     */
    @SerializedName("num-symbols")
    var numSymbols: Int = 0,

    /**
     * Comma delimited list of CUE symbol candidates with added digital witness "separators"
     */
    @SerializedName("raw-indices")
    var indices: String? = null,

    /**
     * Comma delimited list of CUE symbol winners with added digital witness "separators"
     */
    @SerializedName("winner-indices")
    var winnerIndices: String? = null
) {

    /**
     * Returns a copy with the given delay added to the latency; the error metric is not carried over.
     */
    fun withParseLatency(delay: Long): CUESymbols {
        // A fresh instance is built instead of calling copy(), so error keeps its default of 0.0
        // rather than the source value.
        val symbols = CUESymbols()
        symbols.mode = mode
        // The Long delay is converted to Float, so very large delays lose precision.
        symbols.latency = latency + delay
        symbols.noise = noise
        symbols.indices = indices
        symbols.power = power
        symbols.numSymbols = numSymbols
        symbols.winnerIndices = winnerIndices
        return symbols
    }

    /**
     * Modes is source-retained, so it marks intent only and enforces nothing at runtime or in
     * serialized JSON.
     */
    companion object {

        /**
         * Symbols is coming from signal recognition - from continuous stream of data
         */
        const val MODE_LIVE = "live"
        /**
         * Burst decode mode; with MODE_LIVE these are the only values the mode field is documented
         * to take.
         */
        const val MODE_TRIGGER = "trigger"

        /**
         * Marks type of values accepted in `mode` field
         */
        @Retention(AnnotationRetention.SOURCE)
        annotation class Modes()
    }
}
