/*
 * Shows one player from a card's roster item: hero image, name, long position and a '#'-prefixed
 * number, with analytics and the click action set through the base view holder. bind applies the
 * card style first and then binds the player data, and the three color overrides recolor the name,
 * info and number when styling runs. When the card has no roster item, no player data is bound.
 */
package com.belravel.nba.mobile.home.recycler.rosterviewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobile.statistics.data.StatisticsPlayer
import com.belravel.nba.mobileapp.R

class CardPlayerF71ViewHolder (itemView: View): BaseViewHolder(itemView) {
    /**
     * Views are looked up once per holder and reused on every rebind.
     */
    private val playerImage: ImageView = itemView.findViewById(R.id.card_player_image)
    private val playerName: TextView = itemView.findViewById(R.id.card_player_name)
    private val playerInfo: TextView = itemView.findViewById(R.id.card_player_info)
    private val playerNumber: TextView = itemView.findViewById(R.id.card_player_number)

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

            // The image loads only for a non-blank trimmed URL. Otherwise the view keeps whatever
            // image it already showed, because it is never cleared here.
            if (!it.heroImageUrl.trim().isNullOrBlank()) {
                Picasso.get().load(it.heroImageUrl.trim()).into(playerImage)
            }

            playerName.text = it.name
            playerInfo.text = it.positionLong
            // For example, number 12 is shown as "#12".
            playerNumber.text = "#${it.number}"

            setCardOnClickAction(PlayerCardClickListener(it, this, card))
        }
    }

    override fun updateCardPrimaryTextColor(color: Int) {
        playerName.setTextColor(color)
    }
    override fun updateCardSecondaryTextColor(color: Int) {
        playerInfo.setTextColor(color)
    }
    override fun updateCardPrimaryTintColor(color: Int) {
        playerNumber.setTextColor(color)
    }
}
