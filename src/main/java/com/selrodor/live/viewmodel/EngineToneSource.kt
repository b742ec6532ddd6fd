/*
 * Receives the tone engine's payloads while started and turns each one into a trigger report to
 * the shared listener. start registers this object as the engine singleton's receiver callback and
 * stop passes null, so payloads arrive only between the two calls.
 */
package com.selrodor.live.viewmodel

import android.content.Context
import com.selrodor.engine.CUEEngine
import com.selrodor.engine.CUEReceiverCallbackInterface
import com.selrodor.engine.CUETrigger
import com.selrodor.live.viewmodel.ToneLiveData.TriggerListener

/**
 * Triggers heard by the tone engine.
 */
class EngineToneSource(context: Context, callback: TriggerListener) : ToneSource(callback),
    CUEReceiverCallbackInterface {

    override val sourceName: String
        get() = "CUEEngineToneSource"

    override fun start() {
        CUEEngine.getInstance().setReceiverCallback(this)
    }

    override fun stop() {
        CUEEngine.getInstance().setReceiverCallback(null)
    }

    override fun run(payload: String) {
        val trigger = CUETrigger.parse(payload)
        // Mode, raw indices and latency come from the parsed payload; the latency is converted to
        // a Long to fit the listener's signature.
        callback.onTriggerHeard(trigger.mode, trigger.rawIndices, trigger.latency.toLong(), this)
    }
}
