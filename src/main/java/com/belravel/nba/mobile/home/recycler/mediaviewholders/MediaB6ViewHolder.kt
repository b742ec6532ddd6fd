/*
 * Binds a media card through the base binding, then formats the media item's date from its
 * millisecond time into mediaDate. When ParseException is thrown, it logs the error and shows the
 * raw date string instead.
 */
package com.belravel.nba.mobile.home.recycler.mediaviewholders

import android.view.View
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.DateFormatter
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.ShadowCard
import java.text.ParseException

/**
 * Media B6 view holder
 *
 */
class MediaB6ViewHolder(
    itemView: View
): BaseMediaViewHolder(itemView, null) {

    override fun bind(card: ShadowCard) {
        super.bind(card)
        val mediaItem = Card.getMediaItem(card)
        mediaItem?.let {
            try {
                // When the card has no media item, no date text is written.
                mediaDate?.text = DateFormatter.formatDateToString(mediaItem.dateObject.time)
            } catch (e: ParseException) {
                DLog.e("Invalid date format in Media Card. Using default format",e)
                mediaDate?.text = mediaItem.date_string
            }
        }
    }
}
