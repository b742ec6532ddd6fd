/*
 * Lists a team's leaders from the first TeamData of the card, asking the loader through itemOrLoad
 * while there is none. Rows are rebuilt on each bind. Each row's tap calls the card's action
 * handler with null, the team's id and the leader's id. It uses the same handler as F22's player
 * rows but carries the team instead of the game.
 */
package com.belravel.nba.mobile.home.recycler.statsviewholders

import android.view.View
import android.view.ViewGroup
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.statistics.team.data.TeamData
import com.belravel.nba.mobileapp.R

/**
 * A team's stats: its leaders with their stat lines under the feed's heading, asking the loader
 * for the team's stats while the card has none; a tap on a leader opens the player's stats. The
 * other team stats presets (F11, G32T, F10T, F23T) are this card on their own layouts.
 */
open class CardTeamStatsF4ViewHolder(itemView: View, private val loader: RecyclerViewDataLoader?) : BaseStatsViewHolder(itemView, null) {
    private val statsContainer: ViewGroup = itemView.findViewById(R.id.card_stats_container)

    override fun bind(card: ShadowCard) {
        super.bind(card)
        val team = itemOrLoad<TeamData>(card, loader) ?: return
        cardStatTitle.text = team.leaderHeading
        statsContainer.removeAllViews()
        for (leader in team.teamLeaders) {
            addStatRow(statsContainer, leader.name, leader.statLineText, leader.imageUrl)
                .setOnClickListener { cardView.actionHandler.onLeaderboardClick(null, team.id, leader.id) }
        }
    }
}

/**
 * CardShotTrackerF10TViewHolder and CardShotTrackerF23TViewHolder inherit this bind, so they show
 * team leaders, not shots.
 */
class CardTeamStatsF11ViewHolder(itemView: View, loader: RecyclerViewDataLoader?) : CardTeamStatsF4ViewHolder(itemView, loader)

class CardStatsG32TViewHolder(itemView: View, loader: RecyclerViewDataLoader?) : CardTeamStatsF4ViewHolder(itemView, loader)

class CardShotTrackerF10TViewHolder(itemView: View, loader: RecyclerViewDataLoader?) : CardTeamStatsF4ViewHolder(itemView, loader)

class CardShotTrackerF23TViewHolder(itemView: View, loader: RecyclerViewDataLoader?) : CardTeamStatsF4ViewHolder(itemView, loader)
