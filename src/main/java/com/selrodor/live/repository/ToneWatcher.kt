/*
 * Publishes detected tones under watcher through MqttRepository when the config allows it. Call
 * updateConfig with current data first; until then both flags are false and onTone publishes
 * nothing.
 */
package com.selrodor.live.repository

import android.content.Context
import com.selrodor.live.model.CUEData
import com.selrodor.live.model.CUETone
import com.selrodor.live.model.CUEToneWatcherPayload
import com.google.gson.Gson

class ToneWatcher(context: Context) {
    private val context = context.applicationContext
    private val publisher = MqttRepository(context)
    private var usesMqtt = false
    private var usesMqttDryRun = false

    fun updateConfig(cueData: CUEData) {
        // A dry run also counts as using MQTT, but onTone still skips publishing while the dry-run
        // flag is set.
        usesMqtt = cueData.usesMqtt || cueData.usesMqttDryRun
        usesMqttDryRun = cueData.usesMqttDryRun
    }

    fun onTone(tone: CUETone) {
        if (usesMqtt && !usesMqttDryRun) {
            val trigger = tone.trigger
            val payload = Gson().toJson(
                CUEToneWatcherPayload(
                    trigger,
                    CueStore.getApiKey()
                )
            )
            publisher.publish("watcher", payload)
        }
    }
}
