/*
 * Keeps one MQTT connection to the broker URL from resources and routes incoming text messages to
 * listeners registered per topic. Construction starts an asynchronous connect with automatic
 * reconnect and a persistent session. On success it sets the offline buffer and replays every
 * stored subscription. The subscribers map is the shared state: subscribe and unsubscribe edit it,
 * messageArrived reads it, and resubscribeAll walks it, so subscriptions made before the connect
 * finishes are only recorded until that replay.
 */
package com.selrodor.live.repository

import android.content.Context
import android.util.Log
import com.selrodor.live.R
import org.eclipse.paho.android.service.MqttAndroidClient
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage

class MqttRepository(context: Context) {

    companion object {
        /**
         * All logging in this class checks this flag, so with false nothing is logged, including
         * connect, subscribe and publish failures.
         */
        private val DEBUG = false
        private val TAG = "CUEMqttRepository"
    }

    /**
     * Lookup is by the exact topic string, so a listener only receives messages whose topic equals
     * its key; the set means the same listener added twice still gets one callback per message.
     */
    private val subscribers: MutableMap<String, MutableSet<MessageListener>> = mutableMapOf()

    private val callback = object : MqttCallbackExtended {
        override fun connectComplete(reconnect: Boolean, serverURI: String?) {
            if (DEBUG) Log.i(TAG, "Connection to MQTT established. reconnect=$reconnect")
        }

        override fun connectionLost(cause: Throwable?) {
            if (DEBUG) Log.w(TAG, "Connection to MQTT server is lost", cause)
        }

        // The payload is decoded once as UTF-8 and the same string goes to every listener of the
        // topic; topics with no entry are dropped.
        override fun messageArrived(topic: String, message: MqttMessage) {
            val payload = message.payload
            val data = String(payload, Charsets.UTF_8)

            subscribers[topic]?.forEach { listener -> listener.onMessage(topic, data) }
        }

        override fun deliveryComplete(token: IMqttDeliveryToken?) {}
    }

    private val client =
        MqttAndroidClient(context.applicationContext, context.getString(R.string.cue_mqtt_connection_url), MqttAsyncClient.generateClientId()).apply {
            setCallback(callback)
        }

    /**
     * Non-null while the first connect is pending, and cleared by its onSuccess. If the connect
     * fails it stays set but complete, so subscribe falls through to the isConnected check.
     */
    private var connectToken: IMqttToken? = null

    init {
        val options = MqttConnectOptions().apply {
            isAutomaticReconnect = true
            // With clean session off, the broker keeps this client id's subscriptions and queued
            // QoS 1 and 2 messages across reconnects.
            isCleanSession = false
        }


        try {
            connectToken = client.connect(options, null, object : NamedActionListener("mqtt connection") {
                override fun onSuccess(token: IMqttToken?) {
                    super.onSuccess(token)

                    // While disconnected, the client then holds at most one unsent publish.
                    val disconnectedBufferOptions = DisconnectedBufferOptions().apply {
                        isBufferEnabled = true
                        bufferSize = 1
                    }

                    client.setBufferOpts(disconnectedBufferOptions)
                    connectToken = null
                    resubscribeAll()
                }
            })
        } catch (ex: MqttException) {
            if (DEBUG) Log.e(TAG, "Failed to connect to server", ex)
        }
    }

    /**
     * The broker subscription is dropped only when no listener remains. The empty set stays in the
     * map, and an unknown topic or listener is ignored.
     */
    fun unsubscribe(topic: String, listener: MessageListener) {
        val listeners = subscribers[topic] ?: return
        listeners.remove(listener)

        if (listeners.isEmpty()) {
            client.unsubscribe(topic)
        }
    }

    fun publish(topic: String, payload: String) {
        val bytes = payload.toByteArray(Charsets.UTF_8)
        client.publish(topic, bytes, 2, false, null, NamedActionListener("publish-$topic"))
    }

    /**
     * The listener is always recorded first. A QoS 2 subscription is sent only when no connect is
     * pending and the client is connected; otherwise resubscribeAll sends it later. An
     * MqttException is swallowed.
     */
    fun subscribe(topic: String, listener: MessageListener) {
        try {
            var listeners = subscribers[topic]
            if (listeners == null) {
                listeners = mutableSetOf()
                subscribers[topic] = listeners
            }

            listeners.add(listener)

            val ct = connectToken
            if (ct != null && !ct.isComplete) {
                // When connect request is completed, resubscribeAll() will be called, which will subscribe
                return
            }

            if (!client.isConnected) {
                return
            }

            client.subscribe(topic, 2, null, NamedActionListener("subscription"))
        } catch (e: MqttException) {
            if (DEBUG) Log.e(TAG, "Failed to subscribe to topic", e)
        }
    }

    /**
     * Calls subscribe once per topic-listener pair, so a topic with three listeners gets three
     * subscribe requests; re-adding a listener leaves its set unchanged.
     */
    private fun resubscribeAll() {
        for (topic in subscribers.keys) {
            val listeners = subscribers[topic] ?: continue

            for (listener in listeners) {
                subscribe(topic, listener)
            }
        }
    }

    private open class NamedActionListener(private val name: String) : IMqttActionListener {
        override fun onSuccess(asyncActionToken: IMqttToken?) {
            if (DEBUG) Log.d(TAG, "$name success")
        }

        override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
            if (DEBUG) Log.e(TAG, "$name failed", exception)
        }
    }

    interface MessageListener {
        fun onMessage(topic: String, data: String)
    }
}
