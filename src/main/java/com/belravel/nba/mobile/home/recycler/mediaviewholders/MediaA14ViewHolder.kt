/*
 * Shows up to two media items side by side in one card, each in its own slot with a title, date,
 * image, live badge, type icon, read wash and share button. bind reads the card's media items and
 * registers a combined impression report when there are exactly two. It fills slot one from the
 * first item, then fills slot two or hides it, and finally calls updateStyling with the card's
 * style. bindMediaItem does the per-slot work and takes that slot's views as arguments. The color
 * and background overrides apply each value to both slots.
 */
package com.belravel.nba.mobile.home.recycler.mediaviewholders

import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.belravel.common.android.model.MediaItem
import com.belravel.common.android.ui.getStyledRectangleDrawable
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.ui.UiUtils
import com.belravel.common.android.util.DateFormatter
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.IsItemReadTask
import com.belravel.nba.mobile.media.MediaIconFactory
import com.belravel.nba.mobile.ui.YCShareButtonView
import com.belravel.nba.mobile.util.config.Config
import com.belravel.nba.mobileapp.R

import java.text.ParseException

class MediaA14ViewHolder(
        itemView: View
) : BaseMediaViewHolder(itemView, null) {

    /**
     * Slot one views, bound from the first media item; the fields ending in 2 mirror them for slot
     * two.
     */
    private val card1Container: ViewGroup = itemView.findViewById(R.id.card_media_container1)
    private val cardView1: CardView = itemView.findViewById(R.id.card_media_cardview1)
    private val card1mediaTitle: TextView = itemView.findViewById(R.id.card_media_title1)
    private val card1mediaImage: ImageView = itemView.findViewById(R.id.card_media_image1)
    private val card1LiveIndicator: ImageView = itemView.findViewById(R.id.card_media_live_indicator1)
    private val card1mediaIconOverlay: ImageView = itemView.findViewById(R.id.card_media_overlay_icon1)
    private val card1date: TextView = itemView.findViewById(R.id.card_media_date1)
    private val card1ShareButton: YCShareButtonView = itemView.findViewById(R.id.card_media_share_button1)
    private val card1mediaReadOverlay: View = itemView.findViewById(R.id.card_media_read_overlay1)

    private val card2Container: ViewGroup = itemView.findViewById(R.id.card_media_container2)
    private val cardView2: CardView = itemView.findViewById(R.id.card_media_cardview2)
    private val card2mediaTitle: TextView = itemView.findViewById(R.id.card_media_title2)
    private val card2mediaImage: ImageView = itemView.findViewById(R.id.card_media_image2)
    private val card2LiveIndicator: ImageView = itemView.findViewById(R.id.card_media_live_indicator2)
    private val card2mediaIconOverlay: ImageView = itemView.findViewById(R.id.card_media_overlay_icon2)
    private val card2date: TextView = itemView.findViewById(R.id.card_media_date2)
    private val card2ShareButton: YCShareButtonView = itemView.findViewById(R.id.card_media_share_button2)
    private val card2mediaReadOverlay: View = itemView.findViewById(R.id.card_media_read_overlay2)

    override fun bind(card: ShadowCard) {
        // When this is null, neither slot is touched, so both keep what an earlier bind set;
        // updateStyling still runs.
        val mediaItems = Card.getMediaItems(card)

        mediaItems?.let {
            // The impression report needs exactly two items: with one or three items no custom
            // action is registered here. The Runnable captures the ids of items 0 and 1.
            if (it.size == 2){
                cardView.setCardImpCustomAction(Runnable {
                    cardView.redesignAnalyticsReporter.reportA14CardImpressionEvent(cardView.major, cardView.minor, it[0].id, it[1].id, Config.APP_ID, card.analyticsId)
                })
            }


            // With one item only the first slot is bound; the second is hidden so a recycled
            // holder does not keep what a previous bind put there.
            if (it.size > 0) {
                val item = it[0]
                bindMediaItem(item, card1mediaTitle, card1date, card1mediaImage, card1ShareButton, card1Container, card.analyticsId, card1mediaIconOverlay, card1LiveIndicator, card.style.showDate, card.style.showShareButton, card1mediaReadOverlay, card.style.showMediaTypeLabel, card.style.liveIndicatorEnabled, card.style.mediaTypeIndicatorLabel)
            }
            if (it.size > 1) {
                // Both the card view and its container are shown again because a bind with a
                // single item hides them.
                cardView2.show()
                card2Container.show()
                val item = it[1]
                bindMediaItem(item, card2mediaTitle, card2date, card2mediaImage, card2ShareButton, card2Container, card.analyticsId, card2mediaIconOverlay, card2LiveIndicator, card.style.showDate, card.style.showShareButton, card2mediaReadOverlay, card.style.showMediaTypeLabel, card.style.liveIndicatorEnabled, card.style.mediaTypeIndicatorLabel)
            } else {
                card2Container.hide()
                cardView2.hide()
            }
        }

        updateStyling(card.style)
    }

    private fun bindMediaItem(mediaItem: MediaItem, titleView: TextView, dateView: TextView, mediaImage: ImageView, shareButton: YCShareButtonView, container: View, analyticsId: String, mediaOverlay: ImageView?, liveIndicator: ImageView, showDate: Boolean, showShareButton: Boolean, mediaReadOverlay: View?, showMediaTypeLabel: Boolean, showLiveIndicator: Boolean, mediaTypeIndicatorLabel: String?) {
        // Copies the card view's major onto the shared item. setShareData below reads it back as
        // resourceMajor.
        mediaItem.resourceMajor = cardView.major
        // Title
        titleView.text = mediaItem.title

        // Date
        try {
            // A ParseException falls back to the raw date_string. The text is set even when
            // showDate later hides the view.
            dateView.text = DateFormatter.formatDate(mediaItem.dateObject, DateFormatter.DATE_FORMATTER_MONTH_SHORT)
        } catch (e: ParseException) {
            dateView.text = mediaItem.date_string
        }
        if (showDate) dateView.show() else dateView.hide()

        // LIVE indicator:
        if(mediaItem.live_now && showLiveIndicator && Config.USE_LIVE_ASSET_MEDIA_CARDS) {
            liveIndicator.show()
        }else{
            liveIndicator.hide()
        }

        // Image
        mediaImage.setImageBitmap(MediaIconFactory.getGenericBitmap(context, mediaItem.type))
        // Trimming means a whitespace-only URL counts as empty and skips the load.
        if (mediaItem.fullImageUrl.trim().isNotEmpty()) {
            Glide.with(context)
                    .load(mediaItem.fullImageUrl.trim())
                    .into(mediaImage)
        }

        // Read overlay:
        //  Check if the item has been read and show a `Read` wash over the
        //  item accordingly:
        if (!mediaItem.live_event && mediaReadOverlay != null) {
            // The id is preferred and groupId is the fallback. For example, an empty id with
            // groupId "g1" checks "g1". When both are empty the result is null and the overlay is
            // hidden.
            val itemId =
                    if (!TextUtils.isEmpty(mediaItem.id))
                        mediaItem.id
                    else if(!TextUtils.isEmpty(mediaItem.groupId))
                        mediaItem.groupId
                    else
                        null

            itemId?.let {
                val validatedItemId = it
                IsItemReadTask(mediaReadOverlay, context)
                        .execute(validatedItemId)
            } ?: mediaReadOverlay.hide()
        }

        // Overlay Icon
        mediaOverlay?.let {
            // Hiding first means any type other than AUDIO or VIDEO ends with no icon, even if a
            // previous item in this slot showed one.
            mediaOverlay.hide()
            when (mediaItem.type) {
                MediaItem.Type.AUDIO -> {
                    mediaOverlay.setImageResource(com.belravel.nfl.titans.R.drawable.audio_button_alt)
                    mediaOverlay.show()
                }
                MediaItem.Type.VIDEO -> {
                    mediaOverlay.setImageResource(com.belravel.nfl.titans.R.drawable.video_play_button_alt)
                    mediaOverlay.show()
                }
                else -> {}
            }
        }

        // Click Listeners
        container.setOnClickListener(mediaItemClickListener(mediaItem, this, titleView, dateView, showDate, showLiveIndicator, liveIndicator, mediaImage, mediaReadOverlay, mediaOverlay, container, analyticsId, showShareButton, shareButton))

        // Social Menu
        if (showShareButton && mediaItem.social.isShareable) {
            shareButton.setShareData(mediaItem, mediaItem.resourceMajor, mediaItem.resourceMinor)
            shareButton.show()
        } else shareButton.hide()
    }

    /**
     * One primary color sets both titles and tints both share buttons.
     */
    override fun updateCardPrimaryTextColor(@ColorInt colorInt: Int) {
        card1mediaTitle.setTextColor(colorInt)
        card2mediaTitle.setTextColor(colorInt)

        card1ShareButton.setColorFilter(colorInt)
        card2ShareButton.setColorFilter(colorInt)
    }

    override fun updateCardSecondaryTextColor(@ColorInt colorInt: Int) {
        card1date.setTextColor(colorInt)
        card2date.setTextColor(colorInt)
    }

    /**
     * The radius is given in dp and converted to pixels for the corner radius of both card views.
     * A single drawable with border width 1 becomes the background of both containers.
     */
    override fun updateBackgroundAndBorderColor(cardBGColor: Int, cardBorderColor: Int, borderRadius: Int) {
        cardView1.setRadius(UiUtils.dpToPixels(borderRadius).toFloat())
        cardView2.setRadius(UiUtils.dpToPixels(borderRadius).toFloat())

        val styledDrawable = GradientDrawable().getStyledRectangleDrawable(cardBGColor, cardBorderColor, 1, borderRadius)

        card1Container.background = styledDrawable
        card2Container.background = styledDrawable
    }
}
