/*
 * Shows one row per leader category, name only, reading the card's whole list rather than its
 * first item.
 */
package com.belravel.nba.mobile.home.recycler.statsviewholders

import android.view.View
import android.view.ViewGroup
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.statistics.team.data.TeamData
import com.belravel.nba.mobileapp.R

/**
 * A team's leader categories, one row each, asking the loader for them while the card has none.
 * F5B is this card on its own layout.
 */
open class CardTeamStatsF5ViewHolder(itemView: View, private val loader: RecyclerViewDataLoader?) : BaseStatsViewHolder(itemView, null) {
    private val statsContainer: ViewGroup = itemView.findViewById(R.id.card_stats_container)

    override fun bind(card: ShadowCard) {
        super.bind(card)
        // Unlike itemOrLoad, only data that isn't a list asks the loader. An empty list counts as
        // a result and leaves the container empty, and items that aren't categories are dropped.
        val categories = (card.data as? List<*>)?.filterIsInstance<TeamData.Category>()
        if (categories == null) {
            loader?.loadDataFor(card, adapterPosition)
            return
        }
        statsContainer.removeAllViews()
        // A null line leaves the stat text empty, and passing no URL hides the row's image.
        for (category in categories) addStatRow(statsContainer, category.name, null)
    }
}

class CardTeamStatsF5BViewHolder(itemView: View, loader: RecyclerViewDataLoader?) : CardTeamStatsF5ViewHolder(itemView, loader)
