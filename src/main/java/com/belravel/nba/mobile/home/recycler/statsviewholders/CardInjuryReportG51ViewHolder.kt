/*
 * Rebuilds the injury rows on each bind through addStatRow, one per player with name and status
 * and no image. Data that isn't a list gives no rows, items of other types are skipped, and
 * nothing is loaded.
 */
package com.belravel.nba.mobile.home.recycler.statsviewholders

import android.view.View
import android.view.ViewGroup
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.injury.InjuryPlayer
import com.belravel.nba.mobileapp.R

/** An injury report: each player of the card's items with his status. */
class CardInjuryReportG51ViewHolder(itemView: View) : BaseStatsViewHolder(itemView, null) {
    private val statsContainer: ViewGroup = itemView.findViewById(R.id.card_stats_container)

    override fun bind(card: ShadowCard) {
        super.bind(card)
        // Cleared first, since a recycled holder still holds the last card's rows.
        statsContainer.removeAllViews()
        for (player in (card.data as? List<*>).orEmpty().filterIsInstance<InjuryPlayer>()) {
            addStatRow(statsContainer, player.name, player.status)
        }
    }
}
