/*
 * Media card that can play video or audio inline. Before the base bind runs, it stores two
 * actions: one for when playback starts and one that reverses it on pause. It then rewrites the
 * date in short-month form and, when the style enables inline playback for the item's type, points
 * the image click at the matching inline action. The title, date and highlight colors are fixed to
 * white, and the color overrides do nothing.
 */
package com.belravel.nba.mobile.home.recycler.mediaviewholders

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt

import com.belravel.common.android.model.MediaItem
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.DateFormatter
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.MiscDataProvider
import com.belravel.nba.mobileapp.R

import java.text.ParseException

class MediaA16ViewHolder(
        itemView: View,
        provider: MiscDataProvider?
) : BaseMediaViewHolder(itemView, provider) {

    private val mediaHighlightView: View = itemView.findViewById(R.id.card_media_view)

    override fun bind(card: ShadowCard) {
        // On start, the inline player container is shown and the static container and read wash
        // are hidden. The live badge is hidden only when the indicator is enabled.
        inlineMediaPlaybackPreAction = {
            inlineMediaViewContainer?.show()
            container?.hide()

            mediaReadOverlay?.hide()

            if (liveIndicatorEnabled) mediaLiveIndicator?.hide()
        }

        inlineMediaPlaybackPauseAction = {
            inlineMediaViewContainer?.hide()
            container?.show()

            mediaReadOverlay?.show()

            if (liveIndicatorEnabled) mediaLiveIndicator?.show()
        }

        super.bind(card)

        val mediaItem = Card.getMediaItem(card)

        mediaItem?.let { item ->
            try {
                // This overwrites any date text set during super.bind. A ParseException is logged
                // and the raw date_string is used instead.
                mediaDate?.text = DateFormatter.formatDate(item.dateObject, DateFormatter.DATE_FORMATTER_MONTH_SHORT)
            } catch (e: ParseException) {
                DLog.e("Invalid date format in Media Card. Using default format", e)
                mediaDate?.text = item.date_string
            }
            // When inline playback is disabled for the type, the image keeps whatever click
            // listener it already had.
            if (item.type == MediaItem.Type.VIDEO && card.style.inlineVideoEnabled) {
                mediaImage?.setOnClickListener(inlineVideoAction)
            }
            if (item.type == MediaItem.Type.AUDIO && card.style.inlineAudioEnabled) {
                mediaImage?.setOnClickListener(inlineAudioAction)
            }
        }

        // Called last, so white is applied after everything super.bind set.
        setHardCodedTextColors()
    }

    /**
     * Left empty so styling cannot replace the fixed white text.
     */
    override fun updateCardPrimaryTextColor(@ColorInt colorInt: Int) {
        // Text colors of this card stay fixed
    }

    override fun updateCardSecondaryTextColor(@ColorInt colorInt: Int) {
        // Text colors of this card stay fixed
    }

    fun setHardCodedTextColors() {
        mediaTitle?.setTextColor(Color.WHITE)
        mediaDate?.setTextColor(Color.WHITE)
        mediaHighlightView.setBackgroundColor(Color.WHITE)

    }
}
