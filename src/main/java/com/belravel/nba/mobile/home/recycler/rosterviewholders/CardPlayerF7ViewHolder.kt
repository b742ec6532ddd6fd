/*
 * Shows one player from a card's roster item with a hero image, a name and a combined info line,
 * and sets analytics and a click action through the base view holder. Styling is applied before
 * the data, and the single primary text color override covers both the name and the info. When the
 * card carries no roster item, no player data is bound.
 */
package com.belravel.nba.mobile.home.recycler.rosterviewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.belravel.common.android.ui.AutoResizeTextView
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobile.statistics.data.StatisticsPlayer
import com.belravel.nba.mobileapp.R

class CardPlayerF7ViewHolder(itemView: View): BaseViewHolder(itemView) {
    private val playerImage: ImageView = itemView.findViewById(R.id.card_player_image)
    /**
     * The view is looked up as an AutoResizeTextView, but only the TextView API is used on it.
     */
    private val playerName: TextView = itemView.findViewById<AutoResizeTextView>(R.id.card_player_name)
    private val playerInfo: TextView = itemView.findViewById(R.id.card_player_info)
    private val playerDecorator: ImageView = itemView.findViewById(R.id.card_player_decorator)

    override fun bind(card: ShadowCard) {
        updateStyling(card.style)
        bindPlayerCardData(Card.getRosterItem(card), card)
    }

    fun bindPlayerCardData(playerData: StatisticsPlayer?, card: ShadowCard) {
        playerData?.let {
            overrideAnalyticsTypeMinor(
                cardView.redesignAnalyticsReporter.buildAnalyticsTypeMinor(
                    contentType = card.contentType,
                    cardAnalyticsId = card.analyticsId,
                    cardOrderInCollection = card.carouselPosition,
                    itemId = it.id
                )
            )

            // Only a non-blank trimmed URL triggers a load.
            if (!it.heroImageUrl.trim().isNullOrBlank()) {
                Picasso.get().load(it.heroImageUrl.trim()).into(playerImage)
            }

            playerName.text = it.name
            // Number, height and weight are joined together; for example, 23, 6-8 and 250 give
            // "#23 6-8, 250".
            playerInfo.text = "#${it.number} ${it.height}, ${it.weight}"

            setCardOnClickAction(PlayerCardClickListener(it, this, card))
        }
    }

    override fun updateCardPrimaryTextColor(color: Int) {
        playerName.setTextColor(color)
        playerInfo.setTextColor(color)
    }
}
