/*
 * Holds the binding shared by stats cards. It shows or hides the sponsor logo, applies the card
 * style, and asks the loader for game stats while none are cached on the card. It does not draw
 * any stats itself; subclasses are left to do that.
 */
package com.belravel.nba.mobile.home.recycler.statsviewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nfl.titans.R

open class BaseStatsViewHolder(itemView: View, private val loader: RecyclerViewDataLoader?) : BaseViewHolder(itemView) {

    val cardStatTitle: TextView = itemView.findViewById(R.id.card_stats_title)
    /**
     * Nullable because this layout id may be missing from some layouts; when it is missing, the
     * sponsor-logo step is skipped.
     */
    val cardStatsSponsorImage: ImageView? = itemView.findViewById(R.id.card_stats_sponsor_logo)

    override fun bind(card: ShadowCard) {

        if (cardStatsSponsorImage != null) {
            // A URL made only of whitespace counts as empty and hides the logo.
            if(
                card.style.sponsorLogoUrl.trim().isNotEmpty()
            ) {
                Picasso.get().load(card.style.sponsorLogoUrl.trim()).into(cardStatsSponsorImage)
                cardStatsSponsorImage.show()
            } else {
                cardStatsSponsorImage.hide()
            }
        }
        val style = card.style
        updateStyling(style)
        if (Card.getGameStatsItem(card) == null) {
            loader?.loadDataFor(card, adapterPosition)
        }
    }
}
