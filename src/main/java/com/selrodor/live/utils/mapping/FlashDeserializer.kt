/*
 * Maps one JSON flash object onto the Flash constructor, renaming keys on the way: time to
 * startTime, duration to durationSec, sectionList to sectionsSrc and colors to colorsString. Any
 * other missing or null number falls back to 0, while extension, the strings and the arrays stay
 * null.
 */
package com.selrodor.live.utils.mapping

import com.selrodor.live.model.lightshow.Flash
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Builds each Flash through its constructor, so a field missing from the JSON keeps its default
 * (type -1, percentage 0) instead of Gson's zero or null.
 */
class FlashDeserializer : JsonDeserializer<Flash> {
    /**
     * A plain Gson instance, used only to read the two string arrays.
     */
    private val gson = Gson()

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Flash {
        val o = json.asJsonObject
        // Gives null for a missing key and for JSON null alike. For example,
        // {"type":2,"time":1500} gives type 2, startTime 1500 and durationSec 0.
        fun num(name: String) = o.get(name)?.takeUnless { it.isJsonNull }?.asNumber
        val defaults = Flash()
        return Flash(
            type = num("type")?.toShort() ?: defaults.type,
            startTime = num("time")?.toLong() ?: 0L,
            durationSec = num("duration")?.toFloat() ?: 0f,
            url = o.get("url")?.takeUnless { it.isJsonNull }?.asString,
            extension = num("extension")?.toInt(),
            percentage = num("percentage")?.toFloat() ?: defaults.percentage,
            primaryProb = num("primaryProb")?.toFloat() ?: 0f,
            secondaryProb = num("secondaryProb")?.toFloat() ?: 0f,
            tertiaryProb = num("tertiaryProb")?.toFloat() ?: 0f,
            intensity = num("intensity")?.toFloat() ?: 0f,
            volume = num("volume")?.toFloat() ?: 0f,
            section = o.get("section")?.takeUnless { it.isJsonNull }?.asString,
            sectionsSrc = o.get("sectionList")?.takeUnless { it.isJsonNull }
                ?.let { gson.fromJson(it, Array<String>::class.java).toSet() },
            colorsString = o.get("colors")?.takeUnless { it.isJsonNull }
                ?.let { gson.fromJson(it, Array<String>::class.java) }
        )
    }
}
