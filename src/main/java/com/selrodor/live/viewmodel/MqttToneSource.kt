/*
 * Turns messages on an MQTT topic into trigger callbacks, each timed from the timestamp and delay
 * carried in its payload. onCueData decides from each CueData whether MQTT is used, and it
 * subscribes the first time MQTT is turned on. start and stop subscribe and unsubscribe this
 * listener on a topic built from the API key. The flags usesMqtt, usesMqttDryRun and started are
 * shared by these steps. In dry-run mode every message is still parsed and logged as an analytics
 * event, but it never reaches the callback.
 */
package com.selrodor.live.viewmodel

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import com.selrodor.live.analytics.event.AnalyticsEvent
import com.selrodor.live.analytics.ErrorReporter
import com.selrodor.live.model.CUEData
import com.selrodor.live.model.CueMqttPayload
import com.selrodor.live.repository.CueStore
import com.selrodor.live.repository.MqttRepository
import com.selrodor.live.utils.TimeUtils
import com.selrodor.live.viewmodel.ToneLiveData.TriggerListener
import com.google.gson.Gson

class MqttToneSource(
    context: Context,
    callback: TriggerListener
) : ToneSource(callback), MqttRepository.MessageListener {

    private val appContext = context.applicationContext
    /**
     * The API key is read once, when the instance is built, so the topic stays fixed for the life
     * of this source.
     */
    private val topicPrefix = "live/" + CueStore.getApiKey()

    private var usesMqtt = false
    private var usesMqttDryRun = false
    private var started = false

    private val gson = Gson()

    private val mqttRepository = MqttRepository(context)
    private val handler = Handler()

    override fun onCueData(data: CUEData) {
        super.onCueData(data)
        // Dry run on its own also counts as using MQTT, so the topic is still subscribed and
        // messages are logged; onMessage then withholds them through usesMqttDryRun.
        usesMqtt = data.usesMqtt || data.usesMqttDryRun
        usesMqttDryRun = data.usesMqttDryRun
        if (DEBUG) Log.i(TAG, "MQTT is enabled=$usesMqtt isStarted=$started")
        // The started guard stops repeated CueData updates from subscribing again.
        if (usesMqtt && !started) {
            start()
        }
    }

    override fun start() {
        // onActive can call start before any CueData has arrived; nothing subscribes then, and the
        // next onCueData starts it instead.
        if (!usesMqtt) {
            return
        }
        started = true
        mqttRepository.subscribe(topicPrefix, this)
    }

    /**
     * Unsubscribes whether or not start subscribed, then clears started so a later CueData can
     * start it again.
     */
    override fun stop() {
        mqttRepository.unsubscribe(topicPrefix, this)
        started = false
    }

    override fun onMessage(topic: String, payload: String) {
        if (DEBUG) Log.d(TAG, "payload topic=$topic data=$payload")
        // Empty payloads are dropped before parsing and before the analytics event.
        if (TextUtils.isEmpty(payload)) {
            return
        }
        val p = gson.fromJson(payload, CueMqttPayload::class.java)
        val event = AnalyticsEvent("event_mqtt_triggerHeard")
            .addParam("timestampTrigger", System.currentTimeMillis().toString() + "-" + p.trigger)
            .build()
        ErrorReporter.logEvent(appContext, event)
        if (DEBUG) Log.i(TAG, "isDryRun=$usesMqttDryRun")
        if (!usesMqttDryRun) {
            val now = TimeUtils.getTrueTimeMillis()
            val currentTimeMillis = System.currentTimeMillis()
            if (DEBUG) {
                Log.d(
                    TAG,
                    "now system=" + currentTimeMillis + " truetime=" + now + " diff=" + (currentTimeMillis - now)
                )
                Log.d(TAG, "timestamp=" + p.timestamp + " delay=" + p.delay)
                Log.d(TAG, "timestamp - now = " + (p.timestamp - now))
            }
            // Due time is timestamp plus delay, measured on the TrueTime clock. Example: timestamp
            // 10000, delay 200, now 9500 gives 700, so the trigger fires 700 ms later. With
            // timestamp 9000 it gives -300, so it fires at once with a latency of 300.
            val timeout = p.timestamp - now + p.delay
            if (DEBUG) Log.d(TAG, "trigger timeout=$timeout")
            if (timeout > 0) {
                // A Handler built without a Looper uses the constructing thread's looper, so the
                // delayed callback runs on that thread.
                handler.postDelayed({
                    // Mode 0 sends the trigger through the normal service lookup in buildTone.
                    // Passing this as source lets ToneLiveData leave MQTT tones out of
                    // cueDataStore.onTone.
                    callback.onTriggerHeard(0, p.trigger, 0, this@MqttToneSource)
                }, timeout)
            } else {
                // already outdated
                callback.onTriggerHeard(0, p.trigger, -timeout, this@MqttToneSource)
            }
        }
    }

    override val sourceName: String
        get() = TAG

    companion object {
        private const val TAG = "CUEMqttToneSource"
        private const val DEBUG = false
    }
}
