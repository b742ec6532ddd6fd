/*
 * Gson-mapped MQTT trigger payload whose delay converts delay_s seconds into milliseconds.
 */
package com.selrodor.live.model

import com.google.gson.annotations.SerializedName

internal class CueMqttPayload(
    @SerializedName("date") val timestamp: Long,
    @SerializedName("delay_s") private val delaySec: Int,
    @SerializedName("trigger") val trigger: String
) {

    /**
     * For example, delay_s 3 gives 3000L.
     */
    val delay: Long
        get() = (delaySec * 1000).toLong()
}
