/*
 * Offers a non-empty-string fallback and a null-tolerant array concatenation.
 */
package com.selrodor.live.utils

import kotlin.jvm.JvmStatic

object ValueUtils {
    @JvmStatic
    fun orDefault(value: String?, fallback: String): String {
        // Null and "" both yield the fallback, but whitespace-only strings are kept.
        return if (value?.isNotEmpty() == true) value else fallback
    }

    @JvmStatic
    fun <T> concat(first: Array<T>, second: Array<T>?): Array<T> {
        // A null second array returns first itself. Otherwise a new array is built with first's
        // elements before second's.
        val result = second ?: return first
        return first + result
    }
}
