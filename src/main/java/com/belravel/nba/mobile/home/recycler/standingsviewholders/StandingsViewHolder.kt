/*
 * Shows a standings table inside a card. bind fills in a default stats path when the card has
 * none. Until team stats are cached on the card, bind only asks the loader to fetch them; after
 * that it builds the table with the NBA or NFL creator, chosen by Config.isNBAApp(), and swaps it
 * into the container. setAnalyticsMajor must run before the first bind that reaches the creator
 * branch, because reading the lateinit analyticsMajor unset throws.
 */
package com.belravel.nba.mobile.home.recycler.standingsviewholders

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.NBAStandingsCardCreator
import com.belravel.nba.mobile.home.cards.NFLStandingsCardCreator
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.util.config.Config
import com.belravel.nba.mobileapp.R

class StandingsViewHolder(itemView: View, private val loader: RecyclerViewDataLoader?) :
    RecyclerView.ViewHolder(itemView) {

    private val standingsContainer: ViewGroup = itemView.findViewById(R.id.card_standings_container)

    private val context: Context = itemView.context
    private lateinit var analyticsMajor: String

    fun bind(card: Card) {
        if (card.parameters.path.isNullOrBlank()) {
            card.parameters.path = "/Stats/Team"
        }
        // The cast throws ClassCastException when the card is not a ShadowCard.
        val shadowCard = card as ShadowCard
        if (Card.getTeamStatsItem(shadowCard) == null) {
            loader?.loadDataFor(shadowCard, adapterPosition)
        } else {
            val data = Card.getTeamStatsItem(shadowCard)
            if (data != null) {
                val creator = if(Config.isNBAApp()) NBAStandingsCardCreator.getStandingsCard(standingsContainer, data, context, analyticsMajor, null, card)
                else NFLStandingsCardCreator.getStandingsCard(
                                standingsContainer, data, context, analyticsMajor, null, card.style)
                // The holder is recycled, so the previous card's table is removed before the new
                // one is added.
                standingsContainer.removeAllViews()
                standingsContainer.addView(creator)
            }
        }
    }

    fun setAnalyticsMajor(major: String) {
        this.analyticsMajor = major
    }
}
