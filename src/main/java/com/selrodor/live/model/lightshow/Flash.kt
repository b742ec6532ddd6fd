/*
 * Holds one light-show event that Gson reads from JSON, and turns its raw fields into the forms
 * callers use: seconds become milliseconds, color strings become color ints that are parsed once
 * and cached, the three probabilities become one array, and a single section or a section list
 * becomes one set. Equality and hashing are written by hand over the constructor fields only, so
 * the cached colors never affect them.
 */
package com.selrodor.live.model.lightshow

import android.graphics.Color
import com.google.gson.annotations.SerializedName

data class Flash(
        @SerializedName("type") val type: Short = -1,
        @SerializedName("time") val startTime: Long = 0L,
        @SerializedName("duration") private val durationSec: Float = 0f,
        @SerializedName("url") val url: String? = null,
        @SerializedName("extension") val extension: Int? = null,
        @SerializedName("percentage") val percentage: Float? = 0f,
        @SerializedName("primaryProb") private val primaryProb: Float = 0f,
        @SerializedName("secondaryProb") private val secondaryProb: Float = 0f,
        @SerializedName("tertiaryProb") private val tertiaryProb: Float = 0f,
        @SerializedName("intensity") val intensity: Float = 0f,
        @SerializedName("volume") val volume: Float = 0f,
        @SerializedName("section") val section: String? = null,
        @SerializedName("sectionList") private val sectionsSrc: Set<String>? = null,
        @SerializedName("colors") private val colorsString: Array<String>? = null
) {

    /**
     * Cache filled on the first getColors call and reused after that; it sits outside the
     * constructor, so equals and hashCode ignore it.
     */
    private var parserColors: IntArray? = null

    // Duration in milliseconds
    fun getDuration(): Long {
        // The conversion truncates toward zero: 1.5f becomes 1500, and 0.0015f becomes 1.5, which
        // truncates to 1.
        return (this.durationSec * 1000).toLong()
    }

    fun getColors(): IntArray? {
        if (colorsString == null) return null

        if (parserColors == null) {
            parserColors = IntArray(colorsString.size)
            for (i in colorsString.indices) {
                // Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB or a color name, and
                // throws IllegalArgumentException for anything else.
                parserColors!![i] = Color.parseColor(colorsString[i])
            }
        }
        return parserColors
    }

    /**
     * Builds a new array on every call, always in primary, secondary, tertiary order.
     */
    fun getProbabilities(): FloatArray {
        return floatArrayOf(
                primaryProb,
                secondaryProb,
                tertiaryProb)
    }


    fun getSections(): Set<String> {
        // A non-null sectionList wins even when it is empty; otherwise the single section is
        // wrapped in a set, and with neither present the result is empty.
        return sectionsSrc ?: if (section != null) setOf(section) else emptySet()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Flash) return false

        if (this.type != other.type) return false
        if (this.startTime != other.startTime) return false
        // compareTo is used so that NaN equals NaN and 0.0 differs from -0.0, which matches the
        // toBits values used in hashCode.
        if (this.durationSec.compareTo(other.durationSec) != 0) return false
        if (this.url != other.url) return false
        if (this.extension != other.extension) return false
        // Casting to Any? forces boxed Float.equals instead of IEEE comparison, so NaN and signed
        // zero follow the same rules as the compareTo checks.
        if ((this.percentage as Any?) != (other.percentage as Any?)) return false
        if (this.primaryProb.compareTo(other.primaryProb) != 0) return false
        if (this.secondaryProb.compareTo(other.secondaryProb) != 0) return false
        if (this.tertiaryProb.compareTo(other.tertiaryProb) != 0) return false
        if (this.intensity.compareTo(other.intensity) != 0) return false
        if (this.volume.compareTo(other.volume) != 0) return false
        if (this.section != other.section) return false
        if (this.sectionsSrc != other.sectionsSrc) return false
        if (this.colorsString != other.colorsString) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.toInt()
        result = 31 * result + startTime.hashCode()
        result = 31 * result + durationSec.toBits()
        result = 31 * result + (url?.hashCode() ?: 0)
        result = 31 * result + (extension?.hashCode() ?: 0)
        result = 31 * result + (percentage?.hashCode() ?: 0)
        result = 31 * result + primaryProb.toBits()
        result = 31 * result + secondaryProb.toBits()
        result = 31 * result + tertiaryProb.toBits()
        result = 31 * result + intensity.toBits()
        result = 31 * result + volume.toBits()
        result = 31 * result + (section?.hashCode() ?: 0)
        result = 31 * result + (sectionsSrc?.hashCode() ?: 0)
        result = 31 * result + (colorsString?.contentHashCode() ?: 0)
        return result
    }
}
