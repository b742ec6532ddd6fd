/*
 * Applies the card's style, then starts the CountdownClock on the date parsed from the card's
 * additional data.
 */
package com.belravel.nba.mobile.home.recycler.countdownviewholders

import android.view.View
import com.belravel.common.android.util.DateFormatter
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobile.ui.CountdownClock
import com.belravel.nba.mobileapp.R
import java.text.ParseException

/**
 * Counts down to the card's date, its additional data's Date (ISO 8601): a countdown card takes
 * no items from a source.
 */
class CardCountdownE23ViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val clock: CountdownClock = itemView.findViewById(R.id.card_countdown_clock)

    override fun bind(card: ShadowCard) {
        updateStyling(card.style)
        clock.startCountdown(
            try {
                // Reads the "Date" entry of the additional card data.
                DateFormatter.parseIso8601(card.additionalCardData["Date"])
            } catch (e: ParseException) {
                // A malformed date starts the clock with null.
                null
            }
        )
    }

    /**
     * The clock is the only text this card colours.
     */
    override fun updateCardPrimaryTextColor(cardPrimaryColor: Int) = clock.setTextColor(cardPrimaryColor)
}
