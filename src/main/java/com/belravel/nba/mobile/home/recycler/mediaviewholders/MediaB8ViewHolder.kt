/*
 * Binds a media card in the same way as B6: the base binding first, then the media item's date
 * formatted from its millisecond time. If ParseException is thrown, the raw date string is shown
 * instead.
 */
package com.belravel.nba.mobile.home.recycler.mediaviewholders

import android.view.View
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.DateFormatter
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.ShadowCard
import java.text.ParseException

/**
 * Media B8 view holder
 *
 */
class MediaB8ViewHolder(
    itemView: View
): BaseMediaViewHolder(itemView, null) {

    override fun bind(card: ShadowCard) {
        super.bind(card)
        val mediaItem = Card.getMediaItem(card)
        mediaItem?.let {
            try {
                // This block is skipped when the card has no media item, so mediaDate keeps
                // whatever the base binding left there.
                mediaDate?.text = DateFormatter.formatDateToString(mediaItem.dateObject.time)
            } catch (e: ParseException) {
                DLog.e("Invalid date format in Media Card. Using default format",e)
                mediaDate?.text = mediaItem.date_string
            }
        }
    }

    /**
     * Only delegates to super, so secondary text coloring stays exactly the base behavior.
     */
    override fun updateCardSecondaryTextColor(secondaryTextColor: Int) {
        super.updateCardSecondaryTextColor(secondaryTextColor)
    }
}
