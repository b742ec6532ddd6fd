/*
 * Binds a media card whose inline playback swaps the content container for an inline media view.
 * The card is styled with a rounded container background, a title in the primary color and a
 * tinted player decorator. bind installs the start and pause actions, runs the base binding,
 * applies the gradient and media labels, then writes the date and connects the image click to
 * inline video or audio. The corner radius goes on both the container background and the CardView
 * root, so the two shapes match.
 */
package com.belravel.nba.mobile.home.recycler.mediaviewholders

import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.cardview.widget.CardView
import com.belravel.common.android.model.MediaItem
import com.belravel.common.android.ui.UiUtils
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.DateFormatter
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.MiscDataProvider
import com.belravel.nba.mobileapp.R
import java.text.ParseException

/**
 * Media B26 view holder
 *
 */
class MediaB26ViewHolder(itemView: View, miscDataProvider: MiscDataProvider?): BaseMediaViewHolder(itemView, miscDataProvider) {
    private val playerDecorator: View = itemView.findViewById(R.id.card_player_decorator)

    override fun bind(card: ShadowCard) {
        // These are set before super.bind, so they are already in place for anything the base
        // binding does with them. Playback start hides the container and the read overlay and
        // shows the inline view; it touches the live indicator only when liveIndicatorEnabled is
        // true.
        inlineMediaPlaybackPreAction = { 
            container?.hide()
            inlineMediaViewContainer?.show()
            mediaReadOverlay?.hide()
            if (liveIndicatorEnabled) {
                mediaLiveIndicator?.hide()
            }
        }

        // Reverses the start action; when the live indicator is disabled, this action does not
        // show it.
        inlineMediaPlaybackPauseAction = {
            inlineMediaViewContainer?.hide()
            container?.show()
            mediaReadOverlay?.show()
            if (liveIndicatorEnabled) {
                mediaLiveIndicator?.show()
            }
        }

        super.bind(card)

        applyGradient()

        val largeMediaTypeIndicatorEnabled = card.style.largeMediaTypeIndicatorEnabled
        updateMediaLabels(largeMediaTypeIndicatorEnabled)

        val mediaItem = Card.getMediaItem(card)

        mediaItem?.let {
            try {
                mediaDate?.text = DateFormatter.formatDateToString(mediaItem.dateObject.time)
            } catch (e: ParseException) {
                DLog.e("Invalid date format in Media Card. Using default format",e)
                mediaDate?.text = mediaItem.date_string
            }

            // A media item has a single type, so at most one of these two listeners is set. For
            // other types, or when a style flag is off, the image's click listener is not changed
            // here.
            if(mediaItem.type == MediaItem.Type.VIDEO && card.style.inlineVideoEnabled) {
                mediaImage?.setOnClickListener(inlineVideoAction)
            }

            if(mediaItem.type == MediaItem.Type.AUDIO && card.style.inlineAudioEnabled) {
                mediaImage?.setOnClickListener(inlineAudioAction)
            }
        }
    }

    override fun updateBackgroundAndBorderColor(cardBackgroundColor: Int, cardBorderColor: Int, cardBorderRadius: Int) {
        val shape = GradientDrawable()
        shape.shape = GradientDrawable.RECTANGLE
        val borderRadius = UiUtils.dpToPixels(cardBorderRadius).toFloat()
        // The eight values are x/y radius pairs for the four corners, all the same. For example,
        // cardBorderRadius 8 gives every corner a radius of 8 dp, converted to pixels.
        shape.cornerRadii = floatArrayOf(borderRadius, borderRadius, borderRadius, borderRadius, borderRadius, borderRadius, borderRadius, borderRadius)

        // set card background gradient
        container?.background = shape

        // set card border radius
        val cardView = itemView as CardView
        // The item layout's root must be a CardView; otherwise the cast throws ClassCastException.
        cardView.radius = UiUtils.dpToPixels(cardBorderRadius).toFloat()

    }

    /**
     * Does not call super, so from this call only the title takes the primary text color.
     */
    override fun updateCardPrimaryTextColor(primaryTextColor: Int) {
        mediaTitle?.setTextColor(primaryTextColor)
    }

    /**
     * Does not call super; only the decorator's background takes the tint.
     */
    override fun updateCardPrimaryTintColor(primaryTintColor: Int) {
        playerDecorator.setBackgroundColor(primaryTintColor)
    }
}
