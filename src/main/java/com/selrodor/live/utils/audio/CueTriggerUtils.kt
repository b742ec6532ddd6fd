/*
 * Answers timing and matching questions for a triggerable against detected tones, using the
 * trigger list on the triggerable's service. The trigger time is the detection latency plus the
 * matching trigger's time offset. isToneExpired adds that time to the time since the tone to see
 * whether playback would run past the triggerable's length.
 */
package com.selrodor.live.utils.audio

import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import com.selrodor.live.model.CUETone
import com.selrodor.live.model.CUETrigger
import com.selrodor.live.model.CUETriggerable

object CueTriggerUtils {
    private const val expectedApiKey: String = "YOUR_API_KEY"

    @JvmStatic
    fun isValidApiKey(apiKey: String): Boolean {
        return expectedApiKey == apiKey
    }

    /**
     * Example: a tone 2000 ms old, with latency 100 and offset 500, gives 2600. That is expired
     * for a length of 2500 but not for 3000.
     */
    fun isToneExpired(triggerable: CUETriggerable, tone: CUETone): Boolean {
        val timeSinceTone = System.currentTimeMillis() - tone.timestamp
        val triggerTime = getTriggerTime(triggerable, tone.trigger, tone.detectionLatency)
        val timeSinceShouldHaveTriggered = timeSinceTone + triggerTime

        return timeSinceShouldHaveTriggered > triggerable.length
    }

    @JvmStatic
    fun getAndroidId(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }



    @JvmStatic
    fun findTrigger(triggerable: CUETriggerable, symbol: String): CUETrigger? {
        val triggers: Array<CUETrigger> = triggerable.service.triggers
            ?: return null
        return triggers.find { it.symbol == symbol }
    }

    /**
     * Returns 0 when the trigger is null, the service has no triggers or no symbol matches;
     * latency is added only when a match is found.
     */
    @JvmStatic
    fun getTriggerTime(triggerable: CUETriggerable, trigger: String?, detectionLatency: Long): Long {
        if (trigger == null) return 0

        val triggers: Array<CUETrigger> = triggerable.service.triggers
            ?: return 0

        val triggerTime = triggers.find { it.symbol == trigger }
            ?.timeOffset
            ?.let {
                detectionLatency + it
            }
            ?: 0L

        return triggerTime
    }

    /**
     * A tone without a trigger symbol matches by service id. A tone with one matches when any
     * service trigger has that symbol.
     */
    fun matchesTone(triggerable: CUETriggerable, tone: CUETone): Boolean {
        val triggerSymbol = tone.trigger
        val service = triggerable.service
        if (TextUtils.isEmpty(triggerSymbol)) {
            // no trigger symbol on the tone, so match by service id
            return service.id == tone.id
        }

        service.triggers?.let { triggers ->
            for (trigger in triggers) {
                if (trigger.symbol == triggerSymbol) {
                    return true
                }
            }
        }
        return false
    }


    /**
     * True when any symbol in the list equals a service trigger symbol. A null or empty list, or a
     * service without triggers, gives false.
     */
    @JvmStatic
    fun hasAnyTrigger(triggerable: CUETriggerable, triggers: List<String>?): Boolean {
        if (triggers.isNullOrEmpty()) {
            return false
        }
        val triggerables = triggerable.service.triggers

        triggerables ?: return false

        for (trigger in triggerables) {
            for (matchingTrigger in triggers) {
                if (trigger.symbol == matchingTrigger) {
                    return true
                }
            }
        }


        return false
    }

    /**
     * Long.MAX_VALUE is excluded, along with zero and negative lengths.
     */
    fun hasValidLength(triggerable: CUETriggerable) : Boolean {
        return triggerable.length > 0 && triggerable.length != Long.MAX_VALUE
    }

}
