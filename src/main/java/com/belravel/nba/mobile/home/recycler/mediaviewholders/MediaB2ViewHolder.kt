/*
 * Binds a media card whose inline playback replaces the media image and its overlay icon with an
 * inline media view. Unlike B26, the outer container stays visible and only the image layers are
 * swapped. The class is open, so subclasses inherit this bind unless they override it.
 */
package com.belravel.nba.mobile.home.recycler.mediaviewholders

import android.view.View
import com.belravel.common.android.model.MediaItem
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.DateFormatter
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.MiscDataProvider
import java.text.ParseException

/**
 * Media B2 view holder
 *
 */
open class MediaB2ViewHolder (
    itemView: View,
    miscDataProvider: MiscDataProvider?
): BaseMediaViewHolder(itemView, miscDataProvider) {

    override fun bind(card: ShadowCard) {
        // Assigned before super.bind. Playback start shows the inline view and hides the image,
        // the overlay icon, the read overlay and, when enabled, the live indicator. The pause
        // action restores all of them.
        inlineMediaPlaybackPreAction = { 
            inlineMediaViewContainer?.show()
            mediaImage?.hide()
            mediaOverlayIcon?.hide()
            mediaReadOverlay?.hide()

            if(liveIndicatorEnabled)
                mediaLiveIndicator?.hide()
        }

        inlineMediaPlaybackPauseAction = {
            inlineMediaViewContainer?.hide()
            mediaImage?.show()
            mediaOverlayIcon?.show()
            mediaReadOverlay?.show()

            if(liveIndicatorEnabled) mediaLiveIndicator?.show()
        }

        super.bind(card)

        val mediaItem = Card.getMediaItem(card)

        mediaItem?.let {
            try {
                mediaDate?.text = DateFormatter.formatDateToString(mediaItem.dateObject.time)
            } catch (e: ParseException) {
                DLog.e("Invalid date format in Media Card. Using default format",e)
                mediaDate?.text = mediaItem.date_string
            }

            // Because the type has one value, at most one branch matches. In every other case, the
            // image keeps whatever listener it already had.
            if(mediaItem.type == MediaItem.Type.VIDEO && card.style.inlineVideoEnabled)
                mediaImage?.setOnClickListener(inlineVideoAction)

            if(mediaItem.type == MediaItem.Type.AUDIO && card.style.inlineAudioEnabled)
                mediaImage?.setOnClickListener(inlineAudioAction)
        }
    }
}
