/*
 * Rebuilds a grid of text rows each time setData is called: a bold header row, one row for each
 * team's totals, and one row for the player when a player is chosen. The cells show the
 * made/attempted strings already stored on each ShotTrackerPlayer by setStatsForFilters, so those
 * strings must be set before setData runs if the table is to show current numbers.
 */
package com.belravel.nba.mobile.gamestats.shottracker

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerData
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerPlayer

/**
 * The shooting table under a shot chart: free throws, in the paint and two, and three, made/attempted,
 * for the away team, the home team and, when one is chosen, the player (the lines last worked out for them).
 */
class ShotTrackerTable(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
    }

    fun setData(data: ShotTrackerData, player: ShotTrackerPlayer?) {
        // Clearing first keeps repeated calls from stacking duplicate rows.
        removeAllViews()
        addRow(listOf("", "FT", "IN", "3PT"), true)
        addRow(data.awayTeam.name, data.awayTeam.totals)
        addRow(data.homeTeam.name, data.homeTeam.totals)
        if (player != null) addRow(player.name, player)
    }

    /**
     * A team's totals are a ShotTrackerPlayer too, so teams and players share this row builder. A
     * null name shows an empty first cell.
     */
    private fun addRow(name: String?, stats: ShotTrackerPlayer) =
        addRow(listOf(name ?: "", stats.freeThrowStats, stats.insideStats, stats.threeStats), false)

    private fun addRow(cells: List<String>, header: Boolean) {
        val row = LinearLayout(context)
        // Each cell has width 0 and a weight, so the name column takes 2 of 5 parts and each of
        // the three stat columns takes 1.
        cells.forEachIndexed { index, text ->
            row.addView(TextView(context).apply {
                this.text = text
                gravity = if (index == 0) Gravity.START else Gravity.CENTER
                if (header) setTypeface(null, Typeface.BOLD)
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, if (index == 0) 2f else 1f))
        }
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}
