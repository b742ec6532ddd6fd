/*
 * Binds a media card through the base binding, then writes the media item's date with the
 * short-month formatter. If formatting throws ParseException, the raw date string is shown
 * instead. The class is open for subclassing.
 */
package com.belravel.nba.mobile.home.recycler.mediaviewholders

import android.view.View
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.DateFormatter
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.ShadowCard
import java.text.ParseException

/**
 * Media B4 view holder
 *
 */
open class MediaB4ViewHolder(
    itemView: View
): BaseMediaViewHolder(itemView, null) {

    override fun bind(card: ShadowCard) {
        super.bind(card)
        val mediaItem = Card.getMediaItem(card)
        mediaItem?.let {
            try {
                // Formats the Date object itself, not its millisecond time as formatDateToString
                // does in B6.
                mediaDate?.text = DateFormatter.formatDate(mediaItem.dateObject, DateFormatter.DATE_FORMATTER_MONTH_SHORT)
            } catch (e: ParseException) {
                DLog.e("Invalid date format in Media Card. Using default format",e)
                mediaDate?.text = mediaItem.date_string
            }
        }
    }
}
