package com.belravel.nba.mobile.home.recycler.mediaviewholders

import android.view.View
import android.widget.RelativeLayout
import com.belravel.common.android.analytics.AdobeManager
import com.belravel.common.android.analytics.AnalyticsManager
import com.belravel.common.android.model.MediaItem
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.util.DLog
import com.belravel.nba.mobile.application.NBAMobileApplication
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.PresetItemViewResolver
import com.belravel.nba.mobile.home.recycler.inlinevideoplayer.ImaInlineVideoPlayer
import com.belravel.nba.mobile.media.MediaActivity
import com.belravel.nba.mobile.util.config.Config
import com.belravel.nba.mobile.video.ima.ImaVideoView
import com.belravel.nfl.titans.R

/**
 * On NFL this plays the item inline in the holder's container. Other leagues fall back to the
 * generic open action.
 */
internal class BindInlineVideoClickListener(private val mediaItem: MediaItem,
                                            private val holder: BaseMediaViewHolder,
                                            private val card : ShadowCard) : View.OnClickListener {
    override fun onClick(p0: View?) {
        if (PresetItemViewResolver.League.getLeague() != PresetItemViewResolver.League.NFL) {
            holder.handleGenericOnClickAction(mediaItem)
            return
        }

        //If it's the same media item & its currently playing - just ignore it
        if (ImaInlineVideoPlayer.isPlaying() && ImaInlineVideoPlayer.getPlayingMediaItemId().equals(mediaItem.id)) {
            return
        }

        // Nothing happens when the layout lacks the inline container, spinner or spinner frame.
        if (holder.inlineMediaViewContainer != null
            && holder.progressSpinner != null
            && holder.spinnerContainer != null) {


            //Set the read overlay in UI & in Db
            MediaActivity.markItemAsRead(mediaItem, holder.context)

            //SINGLETON PLAYER MANAGERS//
            val inlineAudioPlayer = holder.provider?.inlineAudioManager

            //Stop audio playback (if playing)
            inlineAudioPlayer?.stopCurrentAudioPlayBackIfExists()

            //if this item does not have a pageview already registered - started one
            if (!NBAMobileApplication.inlineVideosViewed.containsKey(holder.mMediaItemId)) {

                // Every other open inline page view is ended before the new one starts, but their
                // entries stay in the map.
                for ((key) in NBAMobileApplication.inlineVideosViewed) {
                    AnalyticsManager.endPageView(NBAMobileApplication.inlineVideosViewed!![key])
                    DLog.v("INLINE_VIDEO", "Pageview ended")
                }

                //Start a pageView for this new item
                val cardView = holder.cardView
                AnalyticsManager.registerCardViewClickEvent(cardView.major, cardView.minor, cardView.typeMinor, Config.APP_ID)
                AnalyticsManager.registerMediaItemClickEvent(mediaItem.getResourceMajor(), mediaItem.getResourceMinor(), mediaItem.id, null)

                //Start the pageview and store the analytics mapping
                val inlineAnalyticsKey = AnalyticsManager.startPageView(holder.context.resources.getString(R.string.analytics_res_major_inline_video), holder.mMediaItemId, null, null)
                holder.inlineAnalyticsKey = inlineAnalyticsKey
                NBAMobileApplication.inlineVideosViewed[holder.mMediaItemId] = holder.inlineAnalyticsKey


                //Adobe
                if (AdobeManager.ADOBE_ENABLED) {
                    AdobeManager.trackPageView(holder.context.resources.getString(R.string.analytics_res_major_inline_video), null, null)
                }

                DLog.v("INLINE_VIDEO", "Pageview started")
            }

            //Signal all multiple ViewHolder to clear their views to allow the selected
            //ViewHolder to adopt the views
            holder.inlineMediaPlaybackPreAction()

            //Adopt the ViewHolder playback functionality to the selected Holder
            //Clear the views for reuse as its a RV ViewType reuse - avoid attaching 2 views to one parent
            holder.inlineMediaViewContainer.removeAllViews()
            // The video view fills the container. The spinner and full-screen toggle are added
            // after it so they draw on top.
            val imaVideoView = ImaVideoView(holder.context)
            val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            imaVideoView.layoutParams = layoutParams
            holder.inlineMediaViewContainer.addView(imaVideoView)
            holder.inlineMediaViewContainer.addView(holder.spinnerContainer)
            holder.inlineMediaViewContainer.addView(holder.mediaFullScreenVideoToggle)

            //Kickoff video playback in the VV using handlers to show/hide spinner
            //If we're on NFL, adding a BehaviorDelegate describing what action to do
            //when playback is paused - in this case remove from scroll state
            ImaInlineVideoPlayer.init(mediaItem, holder.context)
                .setShowSpinnerBehavior { holder.showSpinner() }
                .setHideSpinnerBehavior { holder.hideSpinner() }
                .setHideFullScreenToggleBehavior {
                    holder.mediaFullScreenVideoToggle?.run {
                        this.hide()
                    }
                }
                .setShowFullScreenToggleBehavior {
                    holder.mediaFullScreenVideoToggle?.run {
                        this.show()
                    }
                }
                .setOnPauseBehavior {
                    holder.inlineMediaPlaybackPauseAction()
                }
                .setVideoView(imaVideoView)
                .setVideoViewContainer(holder.inlineMediaViewContainer)
                .initImaController()
                .loadPrerollConfigAndPlay()
        }
    }
}
