package com.belravel.nba.mobile.home.recycler.mediaviewholders

import android.view.View
import com.belravel.common.android.analytics.AnalyticsManager
import com.belravel.common.android.model.MediaItem
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.PresetItemViewResolver
import com.belravel.nba.mobile.home.recycler.inlineaudioplayer.InlineAudioPlayer
import com.belravel.nba.mobile.home.recycler.inlinevideoplayer.ImaInlineVideoPlayer
import com.belravel.nba.mobile.media.MediaActivity
import com.belravel.nba.mobile.util.config.Config

/**
 * This is the audio counterpart of the inline video listener. It stops any inline video and plays
 * the item's audio in this holder.
 */
internal class BindInlineAudioClickListener(private val mediaItem: MediaItem, private val holder: BaseMediaViewHolder, private val card: ShadowCard   ) : View.OnClickListener {
    override fun onClick(p0: View?) {
        if (PresetItemViewResolver.League.getLeague() != PresetItemViewResolver.League.NFL) {
            holder.handleGenericOnClickAction(mediaItem)
            return
        }

        //If it's the same media item & its currently playing - just ignore it
        if (InlineAudioPlayer.isPlaying() && InlineAudioPlayer.getPlayingMediaItemId().equals(mediaItem.id)) {
            return
        }

        if (holder.inlineMediaViewContainer != null
            && holder.progressSpinner != null
            && holder.spinnerContainer != null) {


            //Set the read overlay in UI & in Db
            MediaActivity.markItemAsRead(mediaItem, holder.context)

            //If it's playing VideoPreroll, kill this and begin audio play back
            if (ImaInlineVideoPlayer.isPlaying()) {
                // A playing inline video or preroll is released before audio starts, so only one
                // player holds the slot.
                ImaInlineVideoPlayer.stopVideoPlayBackAndReleaseResources(false)
            }

            //Track analytics for this article
            val cardView = holder.cardView
            AnalyticsManager.registerCardViewClickEvent(cardView.major, cardView.minor, cardView.typeMinor, Config.APP_ID)
            AnalyticsManager.registerMediaItemClickEvent(mediaItem.getResourceMajor(), mediaItem.getResourceMinor(), mediaItem.id, null)

            //Signal all multiple ViewHolder to clear their views to allow the selected
            //ViewHolder to adopt the views
            holder.inlineMediaPlaybackPreAction()

            //Adopt the ViewHolder playback functionality to the selected Holder
            //Clear the views for reuse as its a RV ViewType reuse
            holder.inlineMediaViewContainer.removeAllViews()
            // Without a provider there is no audio manager. In that case the container is left
            // empty after being cleared.
            if (holder.provider != null) {
                val inlineAudioManager = holder.provider.inlineAudioManager
                //Stop audio playback (if playing)
                inlineAudioManager.stopCurrentAudioPlayBackIfExists()

                val inlineAudioControllerView = inlineAudioManager.inflateAudioControllerView(holder.inflater, holder.inlineMediaViewContainer)
                holder.inlineMediaViewContainer.addView(inlineAudioControllerView)

                // The spinner is added after the controller so it draws above it.
                holder.inlineMediaViewContainer.addView(holder.spinnerContainer)

                //Kickoff audio playback using handlers to show/hide spinner
                inlineAudioManager.init(holder.context, mediaItem)
                    .setShowSpinnerAction { holder.showSpinner() }
                    .setHideSpinnerAction { holder.hideSpinner() }
                    .setParentActivity(holder.provider.activityRef)
                    .setOnPauseBehavior {
                        holder.inlineMediaPlaybackPauseAction()
                    }.play()
            }
        }
    }
}
