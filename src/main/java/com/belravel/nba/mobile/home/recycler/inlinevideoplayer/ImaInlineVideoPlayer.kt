/*
 * Drives one inline video at a time through shared singleton state. init() stops any earlier
 * playback and the radio service. The builder-style setters then attach the view, the container,
 * the ImaController and the UI hooks, and loadPrerollConfigAndPlay() fetches the preroll config
 * and calls play(). play() uses the config and a plays-since-ad counter to decide between running
 * an ad through the controller and loading the content URL straight into the view. Player
 * callbacks start a progress thread on first play, which reports quartile analytics and heartbeat
 * time; a seek listener resumes from a saved position. stopVideoPlayBackAndReleaseResources()
 * saves or resets that position, reports an aborted preroll, stops the thread and clears all
 * state.
 */
package com.belravel.nba.mobile.home.recycler.inlinevideoplayer

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.ViewGroup
import com.belravel.common.android.ads.AdService
import com.belravel.common.android.ads.PrerollConfig
import com.belravel.common.android.analytics.AdobeManager
import com.belravel.common.android.analytics.AnalyticsAction
import com.belravel.common.android.analytics.AnalyticsManager
import com.belravel.common.android.model.MediaItem
import com.belravel.common.android.radio.RadioService
import com.belravel.common.android.util.DLog
import com.belravel.nba.mobile.rewards.LoyaltyManager
import com.belravel.nba.mobile.video.ima.ImaController
import com.belravel.nba.mobile.video.ima.ImaVideoPlayer
import com.belravel.nba.mobile.video.ima.ImaVideoPlayerActivity
import com.belravel.nba.mobile.video.ima.ImaVideoView
import com.belravel.nba.mobile.video.ima.VideoPlayerInterface
import com.belravel.nfl.titans.R
import java.util.HashMap
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers

object ImaInlineVideoPlayer {

    private val TAG: String = "IMAInlineVideoPlayer"
    /**
     * Set back to true by each init() and cleared by the first seek-complete that finds a progress
     * thread running, so the saved position is restored at most once per playback.
     */
    private var initialSeek = true
    /**
     * UI hooks supplied by the caller; they are lateinit, so invoking one before its setter has
     * run throws UninitializedPropertyAccessException, and loadPrerollConfigAndPlay() and stop
     * both invoke some of them.
     */
    private lateinit var showSpinnerAction: () -> Unit
    private lateinit var hideSpinnerAction: () -> Unit
    private lateinit var onPauseAction: () -> Unit
    private lateinit var showFullScreenToggleAction: () -> Unit
    private lateinit var hideFullScreenToggleAction: () -> Unit
    /**
     * Holds the preroll config request so teardown can cancel it.
     */
    private var subscription: Subscription? = null

    /**
     * These references are all cleared to null by stop; the progress thread and the player
     * callbacks treat a null imaVideoView as the end of playback.
     */
    private var context: Context? = null
    private var mediaItem: MediaItem? = null
    private var imaVideoView: ImaVideoView? = null
    private var imaVideoViewContainer: ViewGroup? = null
    private var imaController: ImaController? = null
    private var prerollConfig: PrerollConfig? = null
    /**
     * Besides reporting progress, a non-null thread gates most player callbacks, so they report
     * nothing until the first onPlay.
     */
    private var reportThread: ProgressReportingThread? = null
    /**
     * A flag set when loading starts and cleared at the end of teardown; it does not track the
     * view's actual playing state.
     */
    private var isPlaying = false


    /**
     * If a previous item is still marked as playing, it is torn down as incomplete first, so its
     * current position is saved under its own key before the new item replaces mediaItem.
     */
    fun init(mediaItem: MediaItem, context: Context): ImaInlineVideoPlayer {
        if (this.isPlaying) {
            this.stopVideoPlayBackAndReleaseResources(false)
        }

        if (radioServiceIsRunning(context)) {
            // stop radio
            context.stopService(Intent(context, RadioService::class.java))
        }

        ImaInlineVideoPlayer.mediaItem = mediaItem
        ImaInlineVideoPlayer.context = context
        // A new item gets a fresh chance to restore its saved position.
        initialSeek = true

        return this
    }

    /**
     * Also registers this object's player callback and seek listener on the view through
     * configureVideoView().
     */
    fun setVideoView(imaVideoView: ImaVideoView): ImaInlineVideoPlayer {
        ImaInlineVideoPlayer.imaVideoView = imaVideoView

        configureVideoView()

        return this
    }

    fun setVideoViewContainer(imaVideoViewContainer: ViewGroup): ImaInlineVideoPlayer {
        this.imaVideoViewContainer = imaVideoViewContainer

        return this
    }

    /**
     * Reads context, imaVideoView and imaVideoViewContainer, so init(), setVideoView() and
     * setVideoViewContainer() must run before it. When the content finishes, the listener runs a
     * full teardown; when an ad finishes, the content URL is loaded.
     */
    fun initImaController(): ImaInlineVideoPlayer {
        imaController = ImaController(context, imaVideoView, imaVideoViewContainer)
        imaController?.setAnalyticsData(mediaItem?.resourceMajor, mediaItem?.resourceMinor)
        imaController?.setOnContentCompleteListener(ContentCompleteListener())
        imaController?.setOnAdCompleteListener(onAdCompleteAction)
        imaController?.setContentVideo(mediaItem?.url)

        return this
    }

    fun setOnPauseBehavior(behavior: () -> Unit): ImaInlineVideoPlayer {
        onPauseAction = behavior
        return this
    }

    fun setShowSpinnerBehavior(behavior: () -> Unit): ImaInlineVideoPlayer {
        showSpinnerAction = behavior
        return this
    }

    fun setHideSpinnerBehavior(behavior: () -> Unit): ImaInlineVideoPlayer {
        hideSpinnerAction = behavior
        return this
    }

    fun setShowFullScreenToggleBehavior(behavior: () -> Unit): ImaInlineVideoPlayer {
        showFullScreenToggleAction = behavior
        return this
    }

    fun setHideFullScreenToggleBehavior(behavior: () -> Unit): ImaInlineVideoPlayer {
        hideFullScreenToggleAction = behavior
        return this
    }

    fun configureVideoView() {
        imaVideoView?.addPlayerCallback(ConfigureVideoViewPlayerCallback())
        imaVideoView?.setOnSeekCompleteListener(ConfigureVideoViewSeekCompleteListener)
    }

    /**
     * After an ad completes, the content is loaded into the same view, so the ad path and the
     * no-ad path end the same way.
     */
    private val onAdCompleteAction: () -> Unit = {
        imaVideoView?.setVideoPath(mediaItem?.url)
    }

    /**
     * Does nothing until prerollConfig is set; loadPrerollConfigAndPlay() always sets it, either
     * to the fetched config or to a default one, before calling this.
     */
    fun play() {
        if (prerollConfig != null) {
            registerLoyaltyAnalytics()

            val adExtraData = Bundle()
            adExtraData.putString("ad unit id", prerollConfig?.ad_unit_id)
            adExtraData.putString("ad size", prerollConfig?.size)
            adExtraData.putString("channel", mediaItem?.ad_channel)
            adExtraData.putString("ad tag url", mediaItem?.ad_tag_url)

            // Get the channel's play interval
            var interval: Int? = Integer.valueOf(0)
            // The channel-specific interval wins; otherwise the default interval is used. A
            // channel key that maps to null yields a null interval, which below means an ad is
            // played.
            if (prerollConfig?.channel_interval != null) {
                if (prerollConfig?.channel_interval!!.containsKey(mediaItem?.ad_channel)) {
                    interval = prerollConfig?.channel_interval!!.get(mediaItem?.ad_channel)                             // Use the interval for the specific item's channel
                } else {
                    interval = prerollConfig?.default_interval                                   // Or use the default value
                }
            } else {
                interval = prerollConfig?.default_interval                                        // Or use the default value
            }

            DLog.v("Preroll", "Channel = " + prerollConfig?.persist_counter + " -- " + getPlaysSinceAd())
            DLog.v("Preroll", "Channel = " + mediaItem?.ad_channel + " with interval " + interval)

            // Example with persist_counter true, a grace period of 3 and an interval of 4: plays 0
            // to 2 give no ad, play 3 gives an ad, then 4 and 8 give ads and 5 does not. Without
            // persist_counter the grace period is ignored and the in-memory counter is used, so a
            // count of 0 gives 0 % 4 == 0 and an ad.
            var playAd: Boolean
            if (interval == null) {
                /*
                 * Without an interval the ad is played
                 */
                playAd = true
            } else if (interval == 0) {
                /*
                 * 0 indicates no ad
                 */
                playAd = false
            } else if (prerollConfig?.persist_counter!! && getPlaysSinceAd() < prerollConfig?.initial_grace_period!!) {
                /*
                 * If the person has used fewer videos than the initial grace period
                 */

                playAd = false
            } else if (prerollConfig?.persist_counter!!
                    && getPlaysSinceAd() == prerollConfig?.initial_grace_period!!) {
                /*
                 * If the person has just reached the initial grace period
                 */

                playAd = true
            } else if (getPlaysSinceAd() % interval == 0) {
                /*
                 * If the number of plays is the interval we should play an ad
                 */
                playAd = true
            } else {
                /*
                 * Otherwise we should not play an ad
                 */
                playAd = false
            }

            // Only the ad path hands the extra data to the controller; the content path bypasses
            // the controller entirely.
            if (playAd) {
                imaController?.setAdData(adExtraData)
                imaController?.play()
            } else {
                // play the video
                imaVideoView?.setVideoPath(mediaItem?.url)
            }
        }
    }

    /**
     * The config is fetched on the io scheduler but delivered on the main thread, so play()
     * touches the views there. The spinner is shown and isPlaying is set before the result
     * arrives.
     */
    fun loadPrerollConfigAndPlay() {
        showSpinnerAction()

        this.isPlaying = true

        subscription = AdService.getPrerollConfigObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        Action1 { prerollConfig ->
                            this.prerollConfig = prerollConfig

                            play()
                        },

                        Action1 { throwable ->
                            // Without pre-roll settings the video still plays, with empty ones.
                            DLog.v(TAG, "Error in loading preroll")
                            throwable.printStackTrace()
                            this.prerollConfig = PrerollConfig()
                            play()
                        },

                        Action0 { })
    }

    /**
     * Runs on content completion, from init() when a new item replaces a playing one, and from
     * outside callers. The saved position uses buildKey(), so it must be written before mediaItem
     * is cleared below.
     */
    fun stopVideoPlayBackAndReleaseResources(isVideoPlaybackComplete: Boolean) {
        DLog.v(TAG, "On destroy called for ImaInlineVideoPlayer +" + mediaItem?.id)

        // Save the current position if it was not completed
        if (imaController != null) {
            if (isVideoPlaybackComplete) {
                // Reset the last played position to 0
                PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(
                        buildKey(), 0).apply()
            } else {
                // A position of 0 is not written, so an earlier saved position is kept.
                if (imaController!!.currentPosition > 0) {
                    // Save the current position to disk
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(
                            buildKey(), imaController!!.currentPosition).apply()
                }
            }
        }

        // Both hooks are lateinit and must already have been set.
        hideFullScreenToggleAction()

        onPauseAction()

        // Report the aborted preroll
        if (imaController != null) {
            // An abort is reported only when the ad neither finished nor is in its
            // clicked-and-not-resumed state.
            if (!imaController!!.adFinishedPlaying && !imaController!!.adClickedAndNotResumed) {
                imaController!!.registerAnalyticsAction(AnalyticsAction.ActionType.AD_PREROLL_ABORT)
            }
        }

        // The thread is interrupted out of its sleep; clearing imaVideoView below also ends its
        // loop.
        stopReportThread()

        AdobeManager.trackHeartbeatVideoUnload()

        imaController?.pause()
        imaVideoView?.stopPlayback()

        // Cancelling here stops a config result that arrives after teardown from running play() on
        // cleared state.
        if (subscription != null) {
            subscription!!.unsubscribe()
        }

        // Nulling the view is what the progress thread, the seek listener and the callbacks check,
        // so they go quiet from here on.
        imaVideoView = null
        imaController = null
        imaVideoViewContainer = null

        context = null
        mediaItem = null

        this.isPlaying = false
    }

    fun isPlaying(): Boolean {
        return isPlaying
    }

    fun getPlayingMediaItemId(): String? {
        return mediaItem?.id
    }

    /**
     * With persist_counter the count comes from a private preferences file and survives restarts;
     * otherwise it is the static counter on ImaVideoPlayerActivity. prerollConfig must be set, and
     * context too when the counter is persisted, or a !! throws.
     */
    fun getPlaysSinceAd(): Int {
        var plays_since_ad = 0
        if (prerollConfig!!.persist_counter) {
            plays_since_ad = context?.getSharedPreferences("Video player preroll config pref file ", Context.MODE_PRIVATE)!!.getInt("Video player preroll played count", 0)
        } else {
            plays_since_ad = ImaVideoPlayerActivity.PLAYS_SINCE_AD
        }
        return plays_since_ad
    }

    /**
     * The static counter is always bumped. The persisted count is read and written back plus one,
     * synchronously through commit(): a stored 3 becomes 4.
     */
    fun incrementPlaysSinceAd() {
        ImaVideoPlayerActivity.PLAYS_SINCE_AD++

        if (prerollConfig!!.persist_counter) {
            val new_count = getPlaysSinceAd() + 1
            context?.getSharedPreferences("Video player preroll config pref file ", Context.MODE_PRIVATE)!!.edit().putInt("Video player preroll played count", new_count).commit()
        }
    }

    /**
     * Treats the end of the content as complete playback, so the saved position is reset to 0.
     */
    private class ContentCompleteListener : ImaVideoPlayer.OnContentCompleteListener {
        override fun onContentComplete() {
            stopVideoPlayBackAndReleaseResources(true)
        }
    }

    /**
     * Each seek re-aligns the progress thread's next quartile. On the first seek only, a saved
     * position is restored if it is positive and more than 10 seconds before the end. For example,
     * with a duration of 120000 ms a saved 115000 is not below 110000, so playback is not resumed.
     */
    private object ConfigureVideoViewSeekCompleteListener : MediaPlayer.OnSeekCompleteListener {
        override fun onSeekComplete(mp: MediaPlayer) {
            // Sometimes, just initializing the media player starts the seek to be complete when the seek to is 0
            // Initializing only should be done once, i.e, when the initial seek occurs
            if (imaVideoView != null && reportThread != null) {
                reportThread!!.onSeekComplete()

                if (initialSeek) {
                    initialSeek = false
                    if (context != null && mediaItem != null) {
                        val lastPos = PreferenceManager.getDefaultSharedPreferences(context).getInt(
                                buildKey(), 0)

                        if (lastPos > 0 && lastPos < imaVideoView!!.duration - 10000) {
                            imaVideoView!!.seekTo(lastPos)
                            hideSpinnerAction()
                            imaVideoView!!.start()
                        }
                    }
                }
            }
        }
    }

    /**
     * onPlay starts the progress thread only when none exists. Since the thread lives until
     * teardown, the plays-since-ad counter goes up once per playback.
     */
    private class ConfigureVideoViewPlayerCallback : VideoPlayerInterface.PlayerCallback {
        override fun onPlay() {
            if (imaVideoView != null) {
                // Start reporting progress once playback begins
                if (reportThread == null) {
                    startReportThread()
                }

                AdobeManager.updateHeartbeatPlaybackState(AdobeManager.HeartbeatPlayerState.PLAYING)
                // Whether this counts as a resume or a fresh play depends on the flag AdobeManager
                // keeps about an ad playing before the video.
                registerAnalyticsAction(if (AdobeManager.adWasPlayingBeforeVideo) AnalyticsAction.ActionType.VOD_RESUME else AnalyticsAction.ActionType.VOD_PLAY)

                showFullScreenToggleAction()
            }
        }

        override fun onPause() {
            if (imaVideoView != null && reportThread != null) {
                AdobeManager.updateHeartbeatPlaybackState(AdobeManager.HeartbeatPlayerState.PAUSED)
                registerAnalyticsAction(AnalyticsAction.ActionType.VOD_PAUSE)
            }
        }

        override fun onStop() {
            if (imaVideoView != null && reportThread != null) {
                AdobeManager.updateHeartbeatPlaybackState(AdobeManager.HeartbeatPlayerState.STOPPED)
                registerAnalyticsAction(AnalyticsAction.ActionType.VOD_STOP)
            }
        }

        override fun onBufferingStart() {
            if (imaVideoView != null && reportThread != null) {
                AdobeManager.updateHeartbeatPlaybackState(AdobeManager.HeartbeatPlayerState.BUFFERING)
                registerAnalyticsAction(AnalyticsAction.ActionType.VOD_BUFFER_BEGIN)
            }
        }

        override fun onBufferingEnd() {
            // The spinner is hidden even before the progress thread exists.
            hideSpinnerAction()

            if (imaVideoView != null && reportThread != null) {
                // Adobe tracking for playing and buffering states.
                AdobeManager.updateHeartbeatPlaybackState(if (imaVideoView!!.isPlaying)
                    AdobeManager.HeartbeatPlayerState.PLAYING
                else
                    AdobeManager.HeartbeatPlayerState.PAUSED)

                registerAnalyticsAction(AnalyticsAction.ActionType.VOD_BUFFER_END)
            }
        }

        override fun onVideoEnded() {
            if (imaVideoView != null && reportThread != null) {
                // Report the complete progress
                registerAnalyticsAction(AnalyticsAction.ActionType.VOD_COMPLETE)
            }
        }

        override fun onVideoError(message: String) {
            DLog.v(TAG, "On Video Error called in MyVideoPlayerCallback")
            DLog.v(TAG, "ERROR Message: " + message)
        }
    }

    /**
     * The key joins the title and the id. Without a media item it is empty, so callers use it only
     * while mediaItem is set.
     */
    private fun buildKey(): String {
        var key = ""
        if (ImaInlineVideoPlayer.mediaItem != null) {
            key = ImaInlineVideoPlayer.mediaItem!!.title + ImaInlineVideoPlayer.mediaItem!!.id
        }
        return key
    }

    /**
     * Events use the inline-video resource string and the current media id.
     */
    fun registerAnalyticsAction(type: AnalyticsAction.ActionType) {
        // Skipped without an analytics session, or once the context has been cleared.
        if (AnalyticsManager.hasCurrentSession()) {
            val ctx = ImaInlineVideoPlayer.context ?: return
            val event = AnalyticsManager.currentSession.getEvent(
                    type,
                    ctx.resources.getString(R.string.analytics_res_major_inline_video),
                    ImaInlineVideoPlayer.mediaItem?.id,
                    null, null)
            AnalyticsManager.registerAction(event)
        }
    }

    /**
     * Replaces any running thread and counts this playback toward the preroll interval before
     * starting the new thread.
     */
    private fun startReportThread() {
        if (ImaInlineVideoPlayer.reportThread != null) {
            stopReportThread()
        }
        incrementPlaysSinceAd()

        ImaInlineVideoPlayer.reportThread = ProgressReportingThread()
        ImaInlineVideoPlayer.reportThread!!.start()
    }

    private fun stopReportThread() {
        if (ImaInlineVideoPlayer.reportThread != null) {
            ImaInlineVideoPlayer.reportThread!!.interrupt()
            ImaInlineVideoPlayer.reportThread = null
        }
    }

    /**
     * Polls the shared view every 500 ms from its own thread. It emits each of the 25, 50 and 75
     * percent events at most once and pushes heartbeat time on each tick.
     */
    internal class ProgressReportingThread : Thread() {

        companion object {

            internal val updatePeriodMillis:Long = 500 // 0.5 seconds
        }

        /**
         * Step between reported percentages, giving 25, 50 and 75.
         */
        private val progress_report_increment = 25
        /**
         * Cleared while onSeekComplete recomputes the next target, so a tick in between does not
         * report against a half-updated value.
         */
        private var report: Boolean = false
        private var current_percent: Double = 0.0
        private var next_report_percent = 25
        /**
         * Records the percentages already sent, so each one is reported at most once per thread.
         */
        private var reportMap: HashMap<Int, Boolean>? = null

        init {
            report = true
        }

        /**
         * After a jump, the next target is moved past the current position. Seeking to 60% walks
         * 25 to 50 to 75, so 25 and 50 are never reported for that playback.
         */
        fun onSeekComplete() {
            if (ImaInlineVideoPlayer.imaVideoView != null) {
                report = false
                next_report_percent = 25
                current_percent = ImaInlineVideoPlayer.imaVideoView!!.currentPosition.toDouble() / ImaInlineVideoPlayer.imaVideoView!!.duration * 100
                while (current_percent > next_report_percent && current_percent < 100) {
                    next_report_percent += progress_report_increment
                }
                report = true

                AdobeManager.updateHeartbeatPlaybackTime(ImaInlineVideoPlayer.imaVideoView!!.currentPosition)
            }
        }

        /**
         * The loop ends when interrupted or when teardown nulls the view.
         */
        override fun run() {
            DLog.v(TAG, "ProgressReportingThread started")

            reportMap = HashMap()

            while (ImaInlineVideoPlayer.imaVideoView != null) {
                try {
                    sleep(updatePeriodMillis)
                } catch (e: InterruptedException) {
                    break
                }

                if (ImaInlineVideoPlayer.imaVideoView == null) {
                    break
                }

                var is_playing = false
                // Errors from the view, such as during teardown, are logged; current_percent keeps
                // its last value and is_playing stays false.
                try {
                    current_percent = ImaInlineVideoPlayer.imaVideoView!!.currentPosition.toDouble() / ImaInlineVideoPlayer.imaVideoView!!.duration * 100
                    is_playing = ImaInlineVideoPlayer.imaVideoView!!.isPlaying
                } catch (e: Exception) {
                    DLog.v(TAG, "EXCEPTION caught in ProgressReportingThread")
                    e.printStackTrace()
                }

                DLog.v(TAG, "Reporting thread setData: Is playing: " + is_playing + " current progress: " + current_percent + " next setData: " + next_report_percent)

                if (is_playing && report) {
                    // Strictly greater, and one step per tick. For example, 26.1% with a target of
                    // 25 reports VOD_25 and moves the target to 50, while exactly 25.0% waits for
                    // a later tick.
                    if (current_percent > next_report_percent && current_percent < 100) {
                        if (!reportMap!!.containsKey(next_report_percent)) {
                            DLog.v(TAG, "REPORT " + next_report_percent)
                            registerAnalyticsAction(getActionTypeFromPercent(next_report_percent))
                            reportMap!![next_report_percent] = true
                        }

                        // The target advances even when the percentage was already reported, so a
                        // duplicate is skipped rather than retried.
                        next_report_percent += progress_report_increment
                    }
                }

                ImaInlineVideoPlayer.imaVideoView?.let { AdobeManager.updateHeartbeatPlaybackTime(it.currentPosition) }
            }
        }
    }

    /**
     * Values other than 25, 50 and 75 map to VOD_BEGIN.
     */
    private fun getActionTypeFromPercent(percent: Int): AnalyticsAction.ActionType {
        when (percent) {
            25 -> return AnalyticsAction.ActionType.VOD_25
            50 -> return AnalyticsAction.ActionType.VOD_50
            75 -> return AnalyticsAction.ActionType.VOD_75
        }
        return AnalyticsAction.ActionType.VOD_BEGIN
    }

    /**
     * Compares resourceMajor with four string resources and reports the matching loyalty action
     * with the title and resourceMinor; an item that matches none reports nothing. It is called
     * from play() on each playback that has a config.
     */
    private fun registerLoyaltyAnalytics() {
        if (context != null) {
            val vodAnalyticsConst = context!!.resources.getString(R.string.analytics_res_major_video_vod)
            val liveVideoAnalyticsConst = context!!.resources.getString(R.string.analytics_res_major_live_media_video)
            val liveAngleAnalyticsConst = context!!.getString(R.string.analytics_res_major_video_live_play)
            val replayAnalyticsConst = context!!.getString(R.string.analytics_res_major_video_replay_play)

            if (mediaItem != null) {
                if (mediaItem!!.resourceMajor == vodAnalyticsConst) {
                    LoyaltyManager.reportAction(context,
                            LoyaltyManager.UserAction(LoyaltyManager.UserActionType.PLAY_VIDEO, mediaItem!!.title, mediaItem!!.resourceMinor))
                } else if (mediaItem!!.resourceMajor == liveVideoAnalyticsConst) {
                    LoyaltyManager.reportAction(context,
                            LoyaltyManager.UserAction(LoyaltyManager.UserActionType.LIVE_MEDIA, mediaItem!!.title, mediaItem!!.resourceMinor))
                } else if (mediaItem!!.resourceMajor == liveAngleAnalyticsConst) {
                    LoyaltyManager.reportAction(context,
                            LoyaltyManager.UserAction(LoyaltyManager.UserActionType.LIVE_ANGLE, mediaItem!!.title, mediaItem!!.resourceMinor))
                } else if (mediaItem!!.resourceMajor == replayAnalyticsConst) {
                    LoyaltyManager.reportAction(context,
                            LoyaltyManager.UserAction(LoyaltyManager.UserActionType.WATCH_REPLAY, mediaItem!!.title, mediaItem!!.resourceMinor))
                }
            }
        }
    }

    /**
     * Scans the running services and compares class names with RadioService; a missing
     * ActivityManager counts as not running.
     */
    private fun radioServiceIsRunning(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?

        if (am != null) {
            val rs = am.getRunningServices(Integer.MAX_VALUE)

            for (service in rs) {
                if (RadioService::class.java.name == service.service.className) {
                    return true
                }
            }
        }

        return false
    }
}
