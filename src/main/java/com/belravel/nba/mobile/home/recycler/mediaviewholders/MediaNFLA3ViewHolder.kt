/*
 * Binds a media card with square thumbnail corners, then replaces the date text with a reformatted
 * date, falling back to the card's raw date string when parsing throws a ParseException.
 */
package com.belravel.nba.mobile.home.recycler.mediaviewholders

import android.view.View
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.DateFormatter
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.cards.Style
import java.text.ParseException

class MediaNFLA3ViewHolder(itemView: View) : BaseMediaViewHolder(itemView, null) {
    override fun bind(card: ShadowCard) {
        // The radius is set before super.bind so that the base binding already uses the NONE
        // value.
        card.style.cardMediaThumbRadius = Style.CardMediaThumbRadius.NONE
        super.bind(card)

        val media = Card.getMediaItem(card)

        if (media != null) {
            try {
                mediaDate?.text = DateFormatter.formatDateToString(media.dateObject.time)
            } catch (e: ParseException) {
                DLog.e("Invalid date format in Media Card. Using default format", e)
                mediaDate?.text = media.date_string
            }
        }
    }
}
