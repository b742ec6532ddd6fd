/*
 * Shows the first PlayerData of the card through itemOrLoad, which asks the loader while the card
 * has none. Once the data has arrived, a later bind fills the title, rebuilds the leader-stat rows
 * and sets the card's tap action. The tap action is replaced on every such bind, so it always
 * refers to the player now shown.
 */
package com.belravel.nba.mobile.home.recycler.statsviewholders

import android.view.View
import android.view.ViewGroup
import com.belravel.common.android.util.YCUrl
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.MiscDataProvider
import com.belravel.nba.mobile.home.recycler.ViewHolderCacheProvider
import com.belravel.nba.mobile.home.recycler.eventviewholders.openLink
import com.belravel.nba.mobile.statistics.player.data.PlayerData
import com.belravel.nba.mobileapp.R

/**
 * A player's stats: his name and his leading stats, asking the loader for them while the card has
 * none; a tap opens the feed's link to his full statistics. The other player stats presets (F3,
 * F12, F13, F17) are this card on their own layouts.
 */
open class CardPlayerStatsF8ViewHolder(itemView: View, private val loader: RecyclerViewDataLoader?, dataProvider: MiscDataProvider?) :
    BaseStatsViewHolder(itemView, null) {
    private val statsContainer: ViewGroup = itemView.findViewById(R.id.card_stats_container)

    override fun bind(card: ShadowCard) {
        super.bind(card)
        // While the data is missing, bind returns with the views unchanged; the loader request
        // happens inside itemOrLoad.
        val stats = itemOrLoad<PlayerData>(card, loader) ?: return
        cardStatTitle.text = stats.player_card.name
        statsContainer.removeAllViews()
        // Rows use the short value and carry no image; for example, a stat named "PPG" with short
        // value "27.1" becomes one row.
        for (stat in stats.leaderStats) addStatRow(statsContainer, stat.statName, stat.statValueShort)
        setCardOnClickAction(View.OnClickListener {
            // A null or blank moreUrl makes the tap do nothing rather than open an empty link.
            if (!stats.moreUrl.isNullOrBlank()) openLink(context, YCUrl(stats.moreUrl), stats.player_card.name)
        })
    }
}

class CardPlayerStatsF3ViewHolder(itemView: View, loader: RecyclerViewDataLoader?) : CardPlayerStatsF8ViewHolder(itemView, loader, null)

class CardPlayerStatsF12ViewHolder(itemView: View, loader: RecyclerViewDataLoader?) : CardPlayerStatsF8ViewHolder(itemView, loader, null)

/** The factory hands it the list's holder cache as well, which the player stats card keeps nothing in. */
class CardPlayerStatsF13ViewHolder(itemView: View, loader: RecyclerViewDataLoader?, cacheProvider: ViewHolderCacheProvider?) :
    CardPlayerStatsF8ViewHolder(itemView, loader, null)

class CardPlayerStatsF17ViewHolder(itemView: View, loader: RecyclerViewDataLoader?) : CardPlayerStatsF8ViewHolder(itemView, loader, null)
