/*
 * Converts dot-separated numeric trigger strings to and from a compact binary message, and parses
 * CUESymbols JSON with Gson while recording how long the parse took. parseMessage expects the
 * ASCII marker that prepareMessage writes, followed by the big-endian 16-bit values that
 * convertIndicesToByteArray produces, and returns null when the marker is absent.
 */
package com.selrodor.cuetv.broadcast.utils

import com.selrodor.model.CUESymbols
import com.google.gson.Gson
import java.nio.ByteBuffer

object CUEBroadcastUtils {

    private val gson = Gson()
    private const val WATERMARK = "CUE"

    fun parse(json: String): CUESymbols {
        val ts = System.currentTimeMillis()
        // Latency is wall-clock milliseconds around the Gson call only.
        return gson.fromJson(json, CUESymbols::class.java).withParseLatency(System.currentTimeMillis() - ts)
    }

    fun prepareMessage(bytes: ByteArray): ByteArray {
        val wmSize = WATERMARK.length
        // Example: a 4-byte payload gives a 7-byte result, with the marker at indices 0–2 and the
        // payload at 3–6.
        val result = ByteArray(bytes.size + wmSize)
        for (i in 0 until wmSize) {
            result[i] = WATERMARK[i].toByte()
        }
        System.arraycopy(bytes, 0, result, wmSize, bytes.size)
        return result
    }

    /**
     * Example: "1.2.3" splits into 3 parts, giving 6 bytes 00 01 00 02 00 03 (ByteBuffer defaults
     * to big-endian); a part that is non-numeric or outside -32768..32767, including an empty
     * input, makes toShort throw.
     */
    fun convertIndicesToByteArray(indices: String): ByteArray {
        val indexArray = indices.split(".")
        val indexByteArray = ByteBuffer.allocate(indexArray.size * 2)
        val intArray = indexArray.map { it.toShort() }

        for (value in intArray) {
            indexByteArray.putShort(value)
        }

        return indexByteArray.array()
    }

    fun parseMessage(bytes: ByteArray): String? {
        val buffer = ByteBuffer.allocate(bytes.size)
        buffer.put(bytes)
        // flip moves the limit to the written size and the position to 0, so reads start at the
        // first byte.
        buffer.flip()

        // On success the position has moved past the marker, so only the shorts remain.
        if (!checkMessageWatermark(buffer)) {
            return null

        }

        val intArray = buffer.remaining().let {
            val array = ArrayList<Short>(it)
            while (buffer.hasRemaining()) {
                array += buffer.getShort()
            }
            array
        }

        // Example: marker bytes followed by 00 01 00 02 rebuild to "1.2".
        return StringBuilder().apply {
            for (value in intArray) {
                if (this.isNotEmpty()) {
                    append('.')
                }
                append(value)
            }
        }.toString()
    }

    private fun checkMessageWatermark(buffer: ByteBuffer): Boolean {
        val wmSize = WATERMARK.length
        // A buffer no longer than the marker is rejected, so a message holding only the marker
        // returns null.
        if (wmSize >= buffer.capacity()) {
            return false
        }
        for (i in 0 until wmSize) {
            if (buffer.get().toChar() != WATERMARK[i]) {
                return false
            }
        }
        return true
    }
}
