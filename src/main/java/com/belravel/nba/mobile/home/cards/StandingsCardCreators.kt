/*
 * Builds standings tables for team cards in code, without layout XML. Both creators share one
 * private builder and differ only in the stat columns they pass. Each column is a title paired
 * with a function that reads that stat from a standings team, so adding a column means adding one
 * pair. Colours come from the card's style.
 */
package com.belravel.nba.mobile.home.cards

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.belravel.nba.mobile.statistics.team.data.TeamData

/** The standings table of an NBA team's standings card: rank, team, W, L, PCT and GB. */
object NBAStandingsCardCreator {
    /**
     * This creator takes the whole card and reads its style, while the one below takes the style
     * directly.
     */
    fun getStandingsCard(container: ViewGroup, data: TeamData, context: Context, analyticsMajor: String, rowClickListener: View.OnClickListener?, card: Card): View =
        standingsTable(context, data, card.style, rowClickListener, listOf("W" to { t -> t.wins }, "L" to { t -> t.losses }, "PCT" to { t -> t.pct }, "GB" to { t -> t.gamesBack }))
}

/** The standings table of an NFL team's standings card: rank, team, W, L, T and PCT. */
object NFLStandingsCardCreator {
    fun getStandingsCard(container: ViewGroup, data: TeamData, context: Context, analyticsMajor: String, rowClickListener: View.OnClickListener?, style: Style): View =
        standingsTable(context, data, style, rowClickListener, listOf("W" to { t -> t.wins }, "L" to { t -> t.losses }, "T" to { t -> t.ties }, "PCT" to { t -> t.pct }))
}

/** The division's heading, a header row and a row per team (its rank first when the style shows ranks). */
private fun standingsTable(
    context: Context, data: TeamData, style: Style, rowClickListener: View.OnClickListener?, columns: List<Pair<String, (TeamData.StandingsTeam) -> String?>>
): View = LinearLayout(context).apply {
    orientation = LinearLayout.VERTICAL
    addView(TextView(context).apply {
        text = data.standingsHeading
        setTypeface(null, Typeface.BOLD)
        setTextColor(style.getCardPrimaryTextColor(context))
    })
    // Builds one row. The team cell gets weight 3 and each stat cell weight 1, so with four stat
    // columns the team takes 3/7 of the width. A width of 0 lets the weights alone share the
    // space.
    fun row(team: String, cells: List<String?>, header: Boolean) = LinearLayout(context).apply {
        (listOf(team) + cells).forEachIndexed { index, cell ->
            addView(TextView(context).apply {
                // A null stat shows as an empty cell rather than the text "null".
                text = cell ?: ""
                setTextColor(if (header) style.getCardSecondaryTextColor(context) else style.getCardPrimaryTextColor(context))
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, if (index == 0) 3f else 1f))
        }
    }
    // The header's team cell reads TEAM and its stat cells are the column titles, so header and
    // team rows line up by index.
    addView(row("TEAM", columns.map { it.first }, true))
    data.standings.forEach { team ->
        val name = if (style.showStandingsRank) "${team.rank ?: ""} ${team.name ?: ""}" else team.name ?: ""
        // Every row gets the same listener, so the listener can tell rows apart only by the tapped
        // row view it receives.
        addView(row(name, columns.map { it.second(team) }, false).apply { rowClickListener?.let { setOnClickListener(it) } })
    }
}
