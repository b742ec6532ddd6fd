/*
 * Fills a recycled media card from the card's MediaItem and ShadowCard style, and wires the taps
 * that open the item or start inline audio or video in the card. bind writes every optional view,
 * then builds listener objects that hold this holder and call back into showSpinner, hideSpinner,
 * handleGenericOnClickAction and the two lateinit lambdas. If the provider's audio manager is
 * already playing this card's item, bind re-inflates the audio controller into the inline
 * container so playback survives recycling. onDetachedFromWindow undoes this: it stops the inline
 * video playing this item, hands the id to the audio manager and, for NFL, ends the stored
 * inline-video page view unless shouldEndPageView was cleared. inlineMediaPlaybackPreAction and
 * inlineMediaPlaybackPauseAction must be assigned before bind reaches the audio hand-off or any
 * inline listener fires; otherwise Kotlin throws UninitializedPropertyAccessException.
 */
package com.belravel.nba.mobile.home.recycler.mediaviewholders

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.squareup.picasso.Picasso
import com.belravel.common.android.analytics.AnalyticsManager
import com.belravel.common.android.model.MediaItem
import com.belravel.common.android.ui.ProgressSpinner
import com.belravel.common.android.ui.UiUtils
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.util.DLog
import com.belravel.nba.mobile.application.NBAMobileApplication
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.cards.ui.RoundedCardImageView
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobile.home.recycler.IsItemReadTask
import com.belravel.nba.mobile.home.recycler.MiscDataProvider
import com.belravel.nba.mobile.home.recycler.PresetItemViewResolver
import com.belravel.nba.mobile.home.recycler.inlinevideoplayer.ImaInlineVideoPlayer
import com.belravel.nba.mobile.media.MediaActivity
import com.belravel.nba.mobile.media.MediaIconFactory
import com.belravel.nba.mobile.ui.YCShareButtonView
import com.belravel.nba.mobile.util.config.Config
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver
import com.belravel.nfl.titans.R
import java.util.Locale

/**
 * provider may be null; then the read check still runs, bind skips the audio hand-off and detach
 * skips the audio manager.
 */
open class BaseMediaViewHolder(itemView: View, val provider: MiscDataProvider?) : BaseViewHolder(itemView) {
    /**
     * Set from mediaItem.id in bind and compared in onDetachedFromWindow with the ids the video
     * and audio players report. It is also the key into NBAMobileApplication.inlineVideosViewed;
     * it stays empty until a card with a media item is bound.
     */
    var mMediaItemId = ""
    /**
     * bind sets this to true when it shows the duration; nothing in this class sets it back to
     * false.
     */
    var durationTextEnabled = false
    var liveIndicatorEnabled = false
    /**
     * Called before views are moved into inlineMediaViewContainer, and passed to the players as
     * their pause behaviour; both must be assigned before use.
     */
    lateinit var inlineMediaPlaybackPauseAction: () -> Unit
    lateinit var inlineMediaPlaybackPreAction: () -> Unit
    /**
     * Replaced on every bind with listeners for the current item, so a recycled holder never fires
     * for the previous card.
     */
    lateinit var inlineVideoAction: View.OnClickListener
    lateinit var inlineAudioAction: View.OnClickListener
    /**
     * Assigned by BindInlineVideoClickListener from AnalyticsManager.startPageView when it starts
     * an inline page view.
     */
    lateinit var inlineAnalyticsKey: String
    /**
     * BindFullScreenClickListener clears this just before calling onDetachedFromWindow, which then
     * keeps the page view open and resets the flag to true at its end.
     */
    var shouldEndPageView = true //Flag used for NFL inline video page view kickoffs and end page views

    /**
     * Every lookup is nullable because not every card layout has every view; each use below is
     * null-guarded.
     */
    protected val mediaTitle: TextView? = itemView.findViewById(R.id.card_media_title)
    protected val mediaImage: ImageView? = itemView.findViewById(R.id.card_media_image)
    protected val mediaAuthor: TextView? = itemView.findViewById(R.id.card_media_author)
    protected val mediaDuration: TextView? = itemView.findViewById(R.id.card_media_duration)
    protected val mediaOverlayIcon: ImageView? = itemView.findViewById(R.id.card_media_overlay_icon)
    protected val mediaSponsorImage: ImageView? = itemView.findViewById(R.id.card_media_sponsor_logo)
    internal val mediaFullScreenVideoToggle: ImageView? = itemView.findViewById(R.id.card_media_full_screen_toggle)
    protected val mediaLabel: TextView? = itemView.findViewById(R.id.card_media_label)
    protected val mediaTitleContainer: ViewGroup? = itemView.findViewById(R.id.card_media_title_container)
    protected val shareButton: YCShareButtonView? = itemView.findViewById(R.id.card_media_share_button)
    protected val mediaDate: TextView? = itemView.findViewById(R.id.card_media_date)
    protected val mediaReadOverlay: View? = itemView.findViewById(R.id.card_media_read_overlay)
    val inlineMediaViewContainer: ViewGroup? = itemView.findViewById(R.id.card_media_inline_video_player_container)
    val progressSpinner: ProgressSpinner? = itemView.findViewById(R.id.video_spinner)
    val spinnerContainer: ViewGroup? = itemView.findViewById(R.id.video_spinner_frame)
    protected val roundedCardImageView: RoundedCardImageView? = itemView.findViewById(com.belravel.nba.mobileapp.R.id.card_media_rounded_image_container)
    protected val mediaLiveIndicator: ImageView? = itemView.findViewById(R.id.card_media_live_indicator)
    private val mediaDescription: TextView? = itemView.findViewById(R.id.card_media_desc)



    override fun bind(card: ShadowCard) {
        val mediaItem = Card.getMediaItem(card)
        if (mediaItem != null) {
            // Stamps the card view's major on the item so analytics clicks and share data built
            // from getResourceMajor carry it.
            mediaItem.setResourceMajor(cardView.major)
            mMediaItemId = mediaItem.id

            // The type-minor is built from content type, analytics id, carousel position and item
            // id, so the same item in two carousel slots reports differently.
            overrideAnalyticsTypeMinor(cardView.redesignAnalyticsReporter.buildAnalyticsTypeMinor(card.contentType, card.analyticsId, card.carouselPosition, mediaItem.id))

            if (card.style.showTitleUppercase) {
                mediaTitle?.text = mediaItem.title.uppercase(Locale.getDefault())
            } else {
                mediaTitle?.text = mediaItem.title
            }

            mediaImage?.run {
                // The generic bitmap for the media type goes in first, so a recycled view never
                // shows the previous card's image; with a null or blank URL it stays.
                setImageBitmap(MediaIconFactory.getGenericBitmap(this@BaseMediaViewHolder.context, mediaItem.type))
                val imageUrl = mediaItem.fullImageUrl
                if (imageUrl != null && imageUrl.isNotBlank()) {
                    val glideRequestManager = Glide.with(this@BaseMediaViewHolder.context)
                    val requestBuilder = glideRequestManager.load(imageUrl.trim())
                    requestBuilder.into(this)
                }
            }

            mediaReadOverlay?.run {
                //If audio is currently playing,don't mark the latest article as read time
                if (provider?.inlineAudioManager?.isPlaying != true) {
                    if (!mediaItem.live_event) {
                        // Uses id, falls back to groupId, else null; e.g. id "" with groupId "g1"
                        // checks "g1", and both empty hide the overlay. Live events skip all of
                        // this, so the overlay keeps whatever visibility it had.
                        val id: String? = if (mediaItem.id.isNullOrEmpty()) {
                            if (mediaItem.groupId.isNullOrEmpty()) null else mediaItem.groupId
                        } else {
                            mediaItem.id
                        }
                        if (id != null) {
                            IsItemReadTask(this, this@BaseMediaViewHolder.context).execute(id)
                        } else {
                            this.hide()
                        }
                    }
                }
            }

            mediaAuthor?.run {
                if (card.style.showMediaAuthor) {
                    this.text = mediaItem.author
                    this.show()
                } else
                    this.hide()
            }

            //Apply styling from card - show description if true
            mediaDescription?.apply {
                if (card.style.showMediaDescription) {
                    this.text = mediaItem.description
                    this.show()
                } else {
                    this.hide()
                }

                // getMaxLines returns -1 when the limit is not a line count; with maxLines 2,
                // minLines becomes 2 so a one-line description still takes two lines and carousel
                // cards stay the same height.
                if (card.cardType == Card.CardType.Carousel) {
                    val numLines = this.maxLines
                    if (numLines != -1) {
                        this.minLines = numLines
                    }
                }
            }

            //There's logic in here to determine if the duration text should be visible or not
            mediaDuration?.run {
                // Shown only for VIDEO or AUDIO with a non-zero duration: an article is hidden,
                // and a video with 95000 ms shows its formatted duration.
                val hidden = ((!(mediaItem.type == MediaItem.Type.VIDEO || mediaItem.type == MediaItem.Type.AUDIO))||(mediaItem.durationMillis == 0L))
                if (hidden) {
                    this.hide()
                } else {
                    this.text = mediaItem.formattedMediaDuration
                    this.show()
                    durationTextEnabled = true
                }
            }

            //Bind the MediaType/Label values - based on cards style
            mediaLabel?.run {
                // Precedence: an explicit style label wins, then "LIVE", then the type's card
                // label. "LIVE" text is used only when live-asset cards are off; when on, the live
                // indicator image below is shown instead, and the two conditions differ only in
                // that flag.
                if (card.style.showMediaTypeLabel) {
                    if (card.style.mediaTypeIndicatorLabel.isNotBlank()) {
                        this.text = card.style.mediaTypeIndicatorLabel
                    } else if (mediaItem.live_now && card.style.liveIndicatorEnabled && !Config.USE_LIVE_ASSET_MEDIA_CARDS) {
                        this.text = "LIVE"
                    } else {
                        this.text = MediaItem.Type.toCardLabel(mediaItem.type)
                    }
                    this.show()
                } else {
                    this.hide()
                }
            }

            //Apply the date values/visibility from style
            mediaDate?.run {
                if (card.style.showDate)
                    show()
                else
                    hide()
            }

            //if media is live_now & style has LiveCapableEnabled - show indicator & adjust duration alignment
            mediaLiveIndicator?.run {
                if (mediaItem.live_now && card.style.liveIndicatorEnabled && Config.USE_LIVE_ASSET_MEDIA_CARDS) {
                    show()
                    liveIndicatorEnabled = true
                } else
                    hide()
            }

            //Configure the media overlay icon
            mediaOverlayIcon?.run {
                // Hidden first and shown only for AUDIO or VIDEO, so a recycled holder drops the
                // icon for any other type.
                this.hide()
                when (mediaItem.type) {
                    MediaItem.Type.AUDIO -> {
                        this.setImageResource(R.drawable.audio_button_alt)
                        this.show()
                    }

                    MediaItem.Type.VIDEO -> {
                        this.setImageResource(R.drawable.video_play_button_alt)
                        this.show()
                    }

                    else -> {

                    }
                }
            }

            //If Sponsor URL exists - load with picasso
            if (mediaSponsorImage != null && card.style.sponsorLogoUrl.trim().isNotEmpty()) {
                Picasso.get().load(card.style.sponsorLogoUrl.trim()).into(mediaSponsorImage)
                mediaSponsorImage.show()
            } else if (mediaSponsorImage != null) {
                Picasso.get().cancelRequest(mediaSponsorImage)
                mediaSponsorImage.setImageDrawable(null)
                mediaSponsorImage.hide()
            }

            // If audio is playing and this Card is assoc. with that media item - maintain the state
            // and continue playback by inflating a pre-configured InlineAudioController
            provider?.run {
                // All six conditions must hold: audio playing, this holder bound to an id, the
                // player on this same item, and the three container views present.
                if (inlineAudioManager.isPlaying
                    && mMediaItemId.isNotEmpty()
                    && (inlineAudioManager.playingMediaItemId.equals(mediaItem.id))
                    && inlineMediaViewContainer != null
                    && progressSpinner != null
                    && spinnerContainer != null) {
                    // Pre-action first so other holders give up the shared inline views, then
                    // removeAllViews empties this container before the controller and spinner
                    // frame are added; Android throws if a view that already has a parent is added
                    // again.
                    inlineMediaPlaybackPreAction()
                    inlineMediaViewContainer.removeAllViews()
                    val audioControllerView = inlineAudioManager.inflateAudioControllerView(this@BaseMediaViewHolder.inflater, inlineMediaViewContainer)
                    inlineMediaViewContainer.addView(audioControllerView)
                    inlineMediaViewContainer.addView(spinnerContainer)

                    inlineAudioManager.maintainVHInlinePlayingState(this@BaseMediaViewHolder.context, mediaItem)
                        .setShowSpinnerAction(BindShowSpinnerAction(mediaItem, this@BaseMediaViewHolder, card))
                        .setHideSpinnerAction(BindHideSpinnerAction(mediaItem, this@BaseMediaViewHolder, card))
                        .setParentActivity(activityRef)
                        .setOnPauseBehavior(BindOnPauseAction(mediaItem, this@BaseMediaViewHolder, card))
                        .continueInlineAudioPlayBack()
                }
            }

            // One listener serves the card, the plain image and the rounded image, so every tap
            // opens the same item.
            val cardClickListener = BindCardClickListener(mediaItem, this@BaseMediaViewHolder, card)

            setCardOnClickAction(cardClickListener)
            mediaImage?.setOnClickListener(cardClickListener)
            roundedCardImageView?.setOnClickListener(cardClickListener)
            cardView.isInlineVideo = card.style.inlineVideoEnabled
            inlineVideoAction = BindInlineVideoClickListener(mediaItem, this@BaseMediaViewHolder, card)
            inlineAudioAction = BindInlineAudioClickListener(mediaItem, this@BaseMediaViewHolder, card)

            //If it's a video card: & it's inline video enabled -
            //set the goFullScreen onClickListener
            if (mediaFullScreenVideoToggle != null) {
                // Only video cards with inline video enabled get the full-screen listener.
                if ((mediaItem.type == MediaItem.Type.VIDEO) && card.style.inlineVideoEnabled) {
                    mediaFullScreenVideoToggle.setOnClickListener(BindFullScreenClickListener(mediaItem, this@BaseMediaViewHolder, card))
                }
            }

            // The share button needs both the style flag and the item being shareable; otherwise
            // it is hidden.
            if (card.style.showShareButton && mediaItem.social.isShareable) {
                shareButton?.setShareData(mediaItem, mediaItem.getResourceMajor(), mediaItem.getResourceMinor())
                shareButton?.show()
            } else {
                shareButton?.hide()
            }

            // Same carousel min-lines rule as for the description above, applied here to the
            // title.
            fun setMinLinesIfCarousel(textView: TextView?) {
                if ((textView != null) && (card.cardType == Card.CardType.Carousel)) {
                    val numLines = textView.maxLines
                    if (numLines != -1) {
                        textView.minLines = numLines
                    }
                }
            }

            //check if card is carousel type -
            //if so - force minLines to match max lines to keep carousels aligned
            setMinLinesIfCarousel(mediaTitle)

            // setTypeface(typeface, style) keeps the current family and only switches between bold
            // and normal, so both states are set on every bind.
            fun applyBoldFontAttributeAsNeeded(textView: TextView?, shouldApplyBold: Boolean) {
                if (shouldApplyBold) {
                    textView?.setTypeface(textView.typeface, Typeface.BOLD)
                } else {
                    textView?.setTypeface(textView.typeface, Typeface.NORMAL)
                }
            }

            // Check Style for textBold attribution - as is
            applyBoldFontAttributeAsNeeded(mediaDate, card.style.mediaBoldDateLabel)
            applyBoldFontAttributeAsNeeded(mediaLabel, card.style.mediaBoldTypeIndicator)

            roundedCardImageView?.apply {
                this.getImageView().setImageBitmap(
                    MediaIconFactory.getGenericBitmap(
                        this@BaseMediaViewHolder.context, mediaItem.type
                    )
                )
                val imgUrl = mediaItem.fullImageUrl
                if (imgUrl != null && imgUrl.isNotBlank()) {
                    // noPlaceholder keeps the generic bitmap set just above visible until the
                    // image arrives; the corner radius is converted from dp to pixels.
                    Picasso.get().load(imgUrl.trim()).noPlaceholder()
                        .into(this.getImageView())
                }
                this.setRadius(UiUtils.dpToPixels(card.style.cardMediaThumbRadius.radiusInDp))
            }
            // Runs last, after every view above has its content and visibility.
            updateStyling(card.style)
        }
    }

    /**
     * Primary colour goes to title, share icon and author; the overrides below send secondary
     * colour to date and description, and tint to the type label.
     */
    override fun updateCardPrimaryTextColor(color: Int) {
        mediaTitle?.setTextColor(color)
        shareButton?.setColorFilter(color)
        mediaAuthor?.setTextColor(color)
    }

    override fun updateCardSecondaryTextColor(color: Int) {
        mediaDate?.setTextColor(color)
        mediaDescription?.setTextColor(color)
    }

    override fun updateCardPrimaryTintColor(color: Int) {
        mediaLabel?.setTextColor(color)
    }

    //Apply a bottom transparent->black gradient
    fun applyGradient() {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        gradientDrawable.colors = intArrayOf(Color.TRANSPARENT, Color.BLACK)
        mediaTitleContainer?.background = gradientDrawable
    }

    /**
     * setTextSize(float) takes sp: 17 for large labels, 14 otherwise; only the type label is
     * resized.
     */
    fun updateMediaLabels(useLargeLabels: Boolean) {
        fun makeBigLabels(textView: TextView?) {
            textView ?: return
            if (useLargeLabels) {
                textView.textSize = 17f
            } else {
                textView.textSize = 14f
            }
        }
        makeBigLabels(mediaLabel)
    }


    /**
     * Passed as show/hide spinner callbacks to the inline audio and video players and to the
     * bind-time audio hand-off.
     */
    internal fun showSpinner() {
        spinnerContainer?.show()
        progressSpinner?.startAnimation()
    }

    internal fun hideSpinner() {
        spinnerContainer?.hide()
        progressSpinner?.stopAnimation()
    }


    /**
     * helper function to open the media item or to handle tap action
     */
    internal fun handleGenericOnClickAction(mediaItem: MediaItem) {
        //Register media item click with AnalyticsManager
        AnalyticsManager.registerMediaItemClickEvent(mediaItem.getResourceMajor(), mediaItem.getResourceMinor(), mediaItem.id, null)

        //If clickthroughURL exists - try to resolve it
        //Otherwise, launch a new MediaActivity for the item (VOD type for videos)
        if (!mediaItem.cardData.clickthroughURL.isNullOrEmpty()) {
            // A non-empty clickthrough URL goes to the resolver instead of MediaActivity; if
            // YCUrlResolver.get() returns null, the tap only logs the click.
            YCUrlResolver.get()?.resolveUrl(mediaItem.cardData.clickthroughURL, context)
        } else {
            // The analytics major is "VOD" only for videos, e.g. an AUDIO item passes null.
            val videoMajorAnalyticsType = if (mediaItem.type == MediaItem.Type.VIDEO) "VOD" else null
            MediaActivity.playMediaItem(context, mediaItem, videoMajorAnalyticsType, null)
        }

        //Set the item to show as read in UI if not a live event
        if (!mediaItem.live_event) {
            // Marks the card as read at once instead of waiting for the next bind's read check.
            mediaReadOverlay?.visibility = View.VISIBLE
        }
    }

    /**
     * Called by the RecyclerView on scroll-out and directly by BindFullScreenClickListener.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        //Case: Within the bind we have shown a inline media article/video -
        //Then this ViewHolder being disappear due to not being in RV viewport, we release
        //resources and clear the inline playing states of both controllers
        if (ImaInlineVideoPlayer.isPlaying() && mMediaItemId.isNotEmpty() && ImaInlineVideoPlayer.getPlayingMediaItemId().equals(mMediaItemId, ignoreCase = false)) {
            ImaInlineVideoPlayer.stopVideoPlayBackAndReleaseResources(false)
        }

        //Case: Audio corner card has been disposed
        //Now that the ViewHolder has been detached from scroll state
        //Check if we're in audio mode and this view is showing item being played
        //If so, unload the view hierarchy and swap the inline audio mode to be false
        provider?.run {
            // The audio manager gets this holder's id and decides what to tear down.
            inlineAudioManager.handleViewHolderDetachedAction(mMediaItemId)
        }

        // If NFL & does this ViewHolder contain the inline media views (i.e. We're potentially
        // in the middle of a inline video page view)
        if (inlineMediaViewContainer != null
            && (PresetItemViewResolver.League.getLeague() == PresetItemViewResolver.League.NFL)) {
            // Ends and removes this item's page view only when the flag is set and a key is
            // stored, so each started page view ends at most once through this path.
            if (shouldEndPageView && NBAMobileApplication.inlineVideosViewed != null && NBAMobileApplication.inlineVideosViewed!!.containsKey(mMediaItemId)) {
                //Signal to IE that we're ending the inline video page view
                AnalyticsManager.endPageView(NBAMobileApplication.inlineVideosViewed!![mMediaItemId])
                NBAMobileApplication.inlineVideosViewed!!.remove(mMediaItemId)
                DLog.v("INLINE_VIDEO", "Pageview ended")
            }
        }
        // Reset so the next detach ends page views again after a full-screen hand-off.
        shouldEndPageView = true
        DLog.v("ViewHolder detached, clearing InlineImaVideoPlayer state")
    }
}
