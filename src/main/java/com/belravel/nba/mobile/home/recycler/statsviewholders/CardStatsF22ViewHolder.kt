/*
 * Lists a game's players from the first PlayerGameStats of the card, or asks the loader through
 * itemOrLoad while there is none. Rows are rebuilt on each bind. Every row's tap calls the card's
 * action handler with the game's id, null and that player's id.
 */
package com.belravel.nba.mobile.home.recycler.statsviewholders

import android.view.View
import android.view.ViewGroup
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.data.PlayerGameStats
import com.belravel.nba.mobile.home.recycler.ViewHolderCacheProvider
import com.belravel.nba.mobileapp.R

/**
 * A game's player stats: each player with his stat line under the feed's heading, asking the
 * loader for them while the card has none; a tap on a player opens his stats. The factory hands it
 * the list's holder cache as well, which it keeps nothing in.
 */
class CardStatsF22ViewHolder(itemView: View, private val loader: RecyclerViewDataLoader?, cacheProvider: ViewHolderCacheProvider?) :
    BaseStatsViewHolder(itemView, null) {
    private val statsContainer: ViewGroup = itemView.findViewById(R.id.card_stats_container)

    override fun bind(card: ShadowCard) {
        super.bind(card)
        val stats = itemOrLoad<PlayerGameStats>(card, loader) ?: return
        cardStatTitle.text = stats.heading
        statsContainer.removeAllViews()
        for (player in stats.players) {
            // addStatRow returns the inflated row, so the listener goes on the row itself; a blank
            // image URL hides that row's image.
            addStatRow(statsContainer, player.name, player.statLine, player.imageUrl)
                .setOnClickListener { cardView.actionHandler.onLeaderboardClick(stats.gameId, null, player.id) }
        }
    }
}
