/*
 * One Runnable re-posts itself every second while time remains. startCountdown removes it before
 * restarting, so only one chain runs at a time.
 */
package com.belravel.nba.mobile.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.util.Date
import java.util.Locale

/** Counts down to a date: the days, hours, minutes and seconds left, "DD:HH:MM:SS", each second until it is reached. */
class CountdownClock(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private var target: Date? = null

    private val tick = object : Runnable {
        override fun run() {
            // A target 90061 s away shows 01:01:01:01. A past date clamps to 0, shows 00:00:00:00
            // and stops re-posting; a null target returns before touching the text.
            val seconds = maxOf(0L, ((target ?: return).time - System.currentTimeMillis()) / 1000)
            text = String.format(Locale.US, "%02d:%02d:%02d:%02d", seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60, seconds % 60)
            if (seconds > 0) postDelayed(this, 1000)
        }
    }

    /** Starts counting down to [date], in place of any earlier count; no date shows nothing. */
    fun startCountdown(date: Date?) {
        removeCallbacks(tick)
        target = date
        // Cleared first because tick returns without setting text when the date is null.
        text = ""
        tick.run()
    }
}
