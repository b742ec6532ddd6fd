/*
 * Persists one pending trigger as JSON in private preferences, plus a per-trigger timestamp used
 * for cooldowns. save overwrites the single stored trigger, load rebuilds it with Gson or returns
 * null, and clear removes it. Cooldown entries use separate keys that clear does not touch.
 */
package com.selrodor.live.repository

import android.content.Context
import com.google.gson.Gson

class RestoreTriggerStore(context: Context) {
    private val prefs = context.getSharedPreferences("restore-trigger", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun save(trigger: TriggerSource) {
        prefs.edit().putString("trigger", gson.toJson(trigger)).apply()
    }

    /**
     * Returns null when nothing has been saved or after clear.
     */
    fun load(): TriggerSource? {
        val json = prefs.getString("trigger", null)
        return if (json != null)
            gson.fromJson(json, TriggerSource::class.java)
        else
            null
    }

    fun clear() {
        prefs.edit().remove("trigger").apply()
    }

    fun saveCooldown(trigger: String, now: Long) {
        prefs.edit().putLong(CooldownKey.forTrigger(trigger), now).apply()
    }

    /**
     * Zero means no cooldown time was ever saved for this trigger.
     */
    fun getCooldown(trigger: String): Long {
        return prefs.getLong(CooldownKey.forTrigger(trigger), 0)
    }

    /**
     * Equality and hash cover all four fields, so two sources with the same tone but different
     * timestamps are unequal.
     */
    class TriggerSource(
        val mode: Int,
        val tone: String,
        val detectionLatency: Long,
        val timestamp: Long
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is TriggerSource) return false

            if (mode != other.mode) return false
            if (tone != other.tone) return false
            if (detectionLatency != other.detectionLatency) return false
            return timestamp == other.timestamp
        }

        override fun hashCode(): Int {
            var result = mode.hashCode()
            result = 31 * result + tone.hashCode()
            result = 31 * result + detectionLatency.hashCode()
            result = 31 * result + timestamp.hashCode()
            return result
        }

        override fun toString(): String =
            "CUETriggerSource(mode=$mode, tone=$tone, detectionLatency=$detectionLatency, timestamp=$timestamp)"
    }

    private object CooldownKey {
        /**
         * Adds a prefix to the trigger name, e.g. trigger abc is stored under cooldown-abc, which
         * keeps these keys apart from the trigger key.
         */
        fun forTrigger(trigger: String) = "cooldown-$trigger"
    }
}
