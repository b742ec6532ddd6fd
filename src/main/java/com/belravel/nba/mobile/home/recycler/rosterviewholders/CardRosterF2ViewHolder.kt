/*
 * Renders a card's roster item as one inflated player row holding the name, position, info, image
 * and two separator lines, all colored from the card's style. Each bind first clears the container
 * and then adds a fresh row, so rebinding replaces the row instead of stacking rows. With no
 * roster item, the container is left as it was. The click listener sits on the row, and analytics
 * are set for the player's id.
 */
package com.belravel.nba.mobile.home.recycler.rosterviewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.squareup.picasso.Picasso
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nfl.titans.R

/**
 * Renders a roster card for F2 config.
 */
class CardRosterF2ViewHolder(itemView: View): BaseViewHolder(itemView) {

    override fun bind(card: ShadowCard) {
        updateStyling(card.style)

        var rosterItem = Card.getRosterItem(card)
        rosterItem?.let {
            overrideAnalyticsTypeMinor(
                cardView.redesignAnalyticsReporter.buildAnalyticsTypeMinor(
                    contentType = card.contentType,
                    cardAnalyticsId = card.analyticsId,
                    cardOrderInCollection = card.carouselPosition,
                    itemId = it.id
                )
            )

            container?.removeAllViews()
            // The row is inflated with attachToRoot set to false, so it takes the container's
            // layout params while the addView call at the end does the attaching.
            val playerRow = inflater.inflate(R.layout.card_roster_f2_player_layout, container, false) as ConstraintLayout

            val playerName: TextView = playerRow.findViewById(com.belravel.nba.mobileapp.R.id.card_roster_player_name)
            val playerInfo: TextView = playerRow.findViewById(com.belravel.nba.mobileapp.R.id.card_roster_player_info)
            val playerImage: ImageView = playerRow.findViewById(com.belravel.nba.mobileapp.R.id.card_roster_player_image)
            val playerPosition: TextView = playerRow.findViewById(com.belravel.nba.mobileapp.R.id.card_roster_player_position)
            val horizontalSeparator: View = playerRow.findViewById(com.belravel.nba.mobileapp.R.id.card_roster_horizontal_separator)
            val verticalSeparator: View = playerRow.findViewById(com.belravel.nba.mobileapp.R.id.card_roster_vertical_separator)

            playerName.text = it.name
            playerPosition.text = it.position
            playerName.setTextColor(card.style.getCardPrimaryTextColor(context))
            playerPosition.setTextColor(card.style.getCardPrimaryTextColor(context))
            // The position text is drawn at 15% opacity of the primary text color.
            playerPosition.alpha = 0.15f

            // For example, this gives "#23 6-8, 250".
            val infoText = "#${it.number} ${it.height}, ${it.weight}"
            playerInfo.text = infoText
            playerInfo.setTextColor(card.style.getCardSecondaryTextColor(context))

            // Only a non-blank trimmed URL is loaded; otherwise the freshly inflated row keeps the
            // layout's default image.
            if (it.imageUrl.trim().isNotEmpty()) {
                Picasso.get().load(it.imageUrl.trim()).into(playerImage)
            }

            horizontalSeparator.setBackgroundColor(card.style.getCardBorderColor(context))
            verticalSeparator.setBackgroundColor(card.style.getCardBorderColor(context))

            // Card click listener
            playerRow.setOnClickListener(RosterCardClickListener(it, this, card))

            // The row is attached last, after all of its views have been filled.
            container?.addView(playerRow)
        }
    }
}
