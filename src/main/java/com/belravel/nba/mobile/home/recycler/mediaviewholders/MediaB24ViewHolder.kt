/*
 * Binds a media card by running the base binding and then writing the media item's date into
 * mediaDate, showing the raw date string instead when formatting throws ParseException. Each
 * secondary text color update also redraws the date separator as a small dot in that color.
 */
package com.belravel.nba.mobile.home.recycler.mediaviewholders

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.DateFormatter
import com.belravel.common.android.ui.UiUtils
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobileapp.R
import java.text.ParseException

/**
 * Media B24 view holder
 *
 */
class MediaB24ViewHolder(itemView: View): BaseMediaViewHolder(itemView, null) {
    private val dateLabelSeparator: ImageView = itemView.findViewById(R.id.card_media_date_label_separator)

    override fun bind(card: ShadowCard) {
        super.bind(card)
        val mediaItem = Card.getMediaItem(card)
        mediaItem?.let {
            try {
                // Runs after super.bind, so any date text the base binding wrote is replaced here;
                // when the card has no media item, nothing in this block runs.
                mediaDate?.text = DateFormatter.formatDateToString(mediaItem.dateObject.time)
            } catch (e: ParseException) {
                DLog.e("Invalid date format in Media Card. Using default format",e)
                mediaDate?.text = mediaItem.date_string
            }
        }
    }

    override fun updateCardSecondaryTextColor(secondaryTextColor: Int) {
        super.updateCardSecondaryTextColor(secondaryTextColor)
        val shape = GradientDrawable()
        shape.shape = GradientDrawable.OVAL
        // A 5 dp by 5 dp OVAL gives a circle filled with the secondary text color; each call
        // builds a new drawable instead of recoloring the old one.
        shape.setSize(UiUtils.dpToPixels(5),UiUtils.dpToPixels(5))
        shape.setColor(secondaryTextColor)
        dateLabelSeparator.setImageDrawable(shape)
    }
}
