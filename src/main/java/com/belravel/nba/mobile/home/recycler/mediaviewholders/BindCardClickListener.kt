/*
 * Adapts a media holder's actions to the listener and function types that card views and the
 * inline audio player accept. Each class keeps an item, a holder and a card, and forwards one call
 * to the holder. The spinner and pause actions fit the Function0 setters of InlineAudioManager.
 */
package com.belravel.nba.mobile.home.recycler.mediaviewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belravel.common.android.model.MediaItem
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.ui.YCShareButtonView

/** A tap on a media card opens its item (its click-through link, or the item itself). */
internal class BindCardClickListener(private val mediaItem: MediaItem, private val holder: BaseMediaViewHolder, private val card: ShadowCard) :
    View.OnClickListener {
    /**
     * The holder decides between the click-through link and the item itself.
     */
    override fun onClick(v: View?) = holder.handleGenericOnClickAction(mediaItem)
}

/** Shows the card's spinner while its inline player loads. */
internal class BindShowSpinnerAction(private val mediaItem: MediaItem, private val holder: BaseMediaViewHolder, private val card: ShadowCard) : () -> Unit {
    /**
     * Passed to setShowSpinnerAction.
     */
    override fun invoke() = holder.showSpinner()
}

/** Hides the card's spinner once its inline player plays. */
internal class BindHideSpinnerAction(private val mediaItem: MediaItem, private val holder: BaseMediaViewHolder, private val card: ShadowCard) : () -> Unit {
    /**
     * Passed to setHideSpinnerAction.
     */
    override fun invoke() = holder.hideSpinner()
}

/** Gives the card back its picture when its inline player stops. */
internal class BindOnPauseAction(private val mediaItem: MediaItem, private val holder: BaseMediaViewHolder, private val card: ShadowCard) : () -> Unit {
    /**
     * Passed to setOnPauseBehavior.
     */
    override fun invoke() = holder.inlineMediaPlaybackPauseAction()
}

/** A tap on one of the two items of an A14 card opens that item and shows it read. */
internal fun mediaItemClickListener(
    mediaItem: MediaItem, holder: MediaA14ViewHolder, title: TextView, date: TextView, showDate: Boolean, showLive: Boolean,
    liveIndicator: ImageView, image: ImageView, readOverlay: View?, overlay: ImageView?, container: View, analyticsId: String,
    showShare: Boolean, shareButton: YCShareButtonView
) = View.OnClickListener {
    // The item opens before the overlay changes.
    holder.handleGenericOnClickAction(mediaItem)
    // Live items never show as read; a missing overlay is skipped.
    if (!mediaItem.live_event) readOverlay?.visibility = View.VISIBLE
}
