/*
 * Parses "H:mm" or "H:mm:ss" into a Calendar set to today, and reports the current time from
 * TrueTime once it is initialized. Before that, it uses the device clock.
 */
package com.selrodor.live.utils

import com.instacart.library.truetime.TrueTime
import java.util.Calendar

object TimeUtils {

    /**
     * "14:05" gives today at 14:05:00 and keeps the current milliseconds. Non-numeric parts throw
     * NumberFormatException.
     */
    fun parseTime(time: String): Calendar {
        val tokens = time.split(":")
        val hour = tokens[0].toInt()
        val minute = tokens[1].toInt()
        val second = if (tokens.size > 2) tokens[2].toInt() else 0

        val date = Calendar.getInstance()
        date[Calendar.HOUR_OF_DAY] = hour
        date[Calendar.MINUTE] = minute
        date[Calendar.SECOND] = second
        return date
    }

    fun getTrueTimeMillis(): Long {
        return if (TrueTime.isInitialized()) TrueTime.now().time else System.currentTimeMillis()
    }
}
