/*
 * Drives a single inline audio clip inside a home feed list item, sharing one MediaPlayer and one
 * set of controller views across every caller. The caller inflates the controller with
 * inflateAudioControllerView, sets the spinner and pause lambdas, then calls init (new clip) or
 * maintainVHInlinePlayingState (a new view holder for a clip that is already playing). The first
 * play tap prepares the player asynchronously; onPrepared starts playback and seeks to a position
 * saved in default SharedPreferences under the clip's title plus id. A ProgressUpdateThread polls
 * the player and pushes scrubber progress to the UI thread, and scrubber callbacks turn that
 * progress into time labels, seeks and quartile analytics. Stopping saves or clears the position,
 * then releases the player under this object's monitor, which the polling thread also takes.
 */
package com.belravel.nba.mobile.home.recycler.inlineaudioplayer

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.squareup.picasso.Picasso
import com.belravel.common.android.analytics.AdobeManager
import com.belravel.common.android.analytics.AnalyticsManager
import com.belravel.common.android.model.MediaItem
import com.belravel.common.android.radio.RadioService
import com.belravel.common.android.ui.show
import com.belravel.common.android.util.DLog
import com.belravel.nba.mobile.media.MediaIconFactory
import com.belravel.nba.mobile.rewards.LoyaltyManager
import com.belravel.nba.mobile.util.config.Config
import com.belravel.nfl.titans.R

import java.io.IOException
import java.util.Formatter

/**
 * Being a Kotlin object, it holds state for one clip at a time, and a call to init for another
 * item overwrites the references to the previous one.
 */
object InlineAudioPlayer : InlineAudioManager, BackgroundAudioStateHandler, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener,
    MediaPlayer.OnInfoListener {

    private val TAG = "InlineAudioPlayer"


    /**
     * Scrubber progress is treated as parts of this value: progress 2500 on a 200000 ms clip means
     * 50000 ms.
     */
    private val PROGRESS_MAX = 10000.0

    private const val MILLIS_PER_SEC = 1000

    /**
     * Created by setUpMediaPlayer and set back to null only after release; the progress thread
     * keeps looping only while this is non-null.
     */
    private var player: MediaPlayer? = null
    private var scrubber: SeekBar? = null
    private var timeElapsed: TextView? = null
    private var timeRemaining: TextView? = null
    private var audioBGImage: ImageView? = null

    private var playButton: Button? = null
    private var mediaItem: MediaItem? = null
    private var context: Context? = null
    /**
     * Set to true by play and continueInlineAudioPlayBack and cleared only when resources are
     * released, so a paused clip still counts as playing for the stop and detach checks.
     */
    private var isPlaying = false
    /**
     * Lateinit, so it must be set through its setter before any play, error, info or seek callback
     * runs, or the access throws.
     */
    private lateinit var showSpinnerAction: () -> Unit
    private lateinit var hideSpinnerAction: () -> Unit
    private var activity: FragmentActivity? = null
    /**
     * Records a user pause, so continueInlineAudioPlayBack shows the play icon instead of
     * restarting progress updates.
     */
    private var isPaused = false
    private var audioControllerContainer: ViewGroup? = null
    private var analyticsMajor = ""
    private var inlineAudioAnalyticsKey = ""
    private lateinit var onPauseAction: () -> Unit
    /**
     * While true, the progress thread leaves the scrubber alone, so a drag in progress is not
     * overwritten.
     */
    internal var userSeeking = false
    /**
     * False until onPrepared; playPauseAction uses it to choose between starting the player and
     * preparing it.
     */
    private var prepared = false
    internal var canSeek = false
    internal var start: Long = 0 /* time at which the media player was set up, for debugging */

    /**
     * Last user-dragged value, applied as a seek only when the touch ends.
     */
    private var targetProgress = 0 /* the progress value used when seeking */
    /**
     * Fraction from the previous progress change, used to detect when a quartile boundary is first
     * crossed.
     */
    private var last_percent = 0.0

    private var updateThread: ProgressUpdateThread? = null

    /**
     * Opens an analytics page view, stores its key for the later endPageView, reports a loyalty
     * listen action, resets state and builds a fresh MediaPlayer without preparing it.
     */
    override fun init(context: Context, mediaItem: MediaItem): InlineAudioManager {
        this.mediaItem = mediaItem
        this.context = context
        // The context field has to be set first because radioServiceIsRunning reads it; a running
        // RadioService is stopped before the inline clip is set up.
        if (radioServiceIsRunning()) {
            context.stopService(Intent(context, RadioService::class.java))
        }

        var ast =
            AnalyticsManager.startPageView(
                context.resources.getString(R.string.analytics_res_major_inline_audio),
                mediaItem.id,
                null,
                null
            )
        inlineAudioAnalyticsKey = ast
        if (AdobeManager.ADOBE_ENABLED) AdobeManager.trackPageView(
            context.resources.getString(R.string.analytics_res_major_inline_audio),
            null,
            null
        )
        DLog.v(TAG, "Page view started")

        LoyaltyManager.reportAction(
            context, LoyaltyManager.UserAction(
                LoyaltyManager.UserActionType.LISTEN_POD,
                mediaItem.title,
                mediaItem.id
            )
        )
        // canSeek copies prepared, so both start false until onPrepared.
        prepared = false
        isPaused = false
        userSeeking = false
        canSeek = prepared
        start = System.currentTimeMillis()
        // The views come from inflateAudioControllerView and are used with !!, so the inflate call
        // has to come earlier.
        setUpAudioControllerViews()
        setUpMediaPlayer()
        return this
    }

    /**
     * Rebinds an already prepared, playing player to a new view holder: it opens a new page view
     * but neither stops the radio nor reports a loyalty action, and the player field must still be
     * non-null.
     */
    override fun maintainVHInlinePlayingState(context: Context, mediaItem: MediaItem): InlineAudioManager{
        this.mediaItem = mediaItem
        this.context = context
        val ast =
            AnalyticsManager.startPageView(
                context.resources.getString(R.string.analytics_res_major_inline_audio),
                mediaItem.id,
                null,
                null
            )
        inlineAudioAnalyticsKey = ast


        if (AdobeManager.ADOBE_ENABLED) AdobeManager.trackPageView(
            context.resources.getString(R.string.analytics_res_major_inline_audio),
            null,
            null
        )
        DLog.v(TAG, "Page view started")

        setUpAudioControllerViews()
        reuseMediaPlayer()
        return this
    }

    /**
     * On success prepareAsync returns at once and playback begins later in onPrepared; the spinner
     * shown here is hidden there or in onError.
     */
    private fun initAudioPlayer() {
        try {
            showSpinnerAction.invoke()
            // With no player nothing is prepared; in CANNED mode the player is reset and loaded
            // through a context Uri, otherwise it is loaded by URL string.
            player?.let {
                DLog.v(TAG, "Trying url: " + mediaItem!!.url)
                if (Config.CANNED) {
                    player!!.reset()
                    player!!.setDataSource(context!!, Uri.parse(mediaItem!!.url))
                } else {
                    player!!.setDataSource(mediaItem!!.url)
                }
                player!!.prepareAsync()
            }

        } catch (e: IllegalArgumentException) {
            DLog.e("Error setting data source", e)
        } catch (e: IllegalStateException) {
            DLog.e("Error setting data source", e)
        } catch (e: IOException) {
            DLog.e("Error setting data source", e)
        }
    }

    /**
     * Keeps references to the inflated child views in the singleton's fields, which
     * setUpAudioControllerViews and the playback callbacks use later.
     */
    override fun inflateAudioControllerView(inflater: LayoutInflater, container: ViewGroup): View {
        val audioControllerView =
            inflater.inflate(R.layout.layout_inline_audio, container, false)
        audioControllerContainer = audioControllerView.findViewById<LinearLayout>(com.belravel.nba.mobileapp.R.id.audio_player_background)
        audioBGImage = audioControllerView.findViewById<ImageView>(com.belravel.nba.mobileapp.R.id.audio_background)
        playButton = audioControllerView.findViewById<Button>(com.belravel.nba.mobileapp.R.id.audio_button_play)
        scrubber = audioControllerView.findViewById<SeekBar>(com.belravel.nba.mobileapp.R.id.audio_scrubber)
        timeElapsed = audioControllerView.findViewById<TextView>(com.belravel.nba.mobileapp.R.id.audio_time_elapsed)
        timeRemaining = audioControllerView.findViewById<TextView>(com.belravel.nba.mobileapp.R.id.audio_time_remaining)
        return audioControllerView
    }

    private fun setUpAudioControllerViews() {
        playButton!!.setOnClickListener { playPauseAction() }
        // Uses the thumbnail through Picasso when a non-blank URL exists, and otherwise a generic
        // audio bitmap.
        if (!mediaItem!!.thumbUrl.isNullOrBlank()) {
            Picasso.get().load(mediaItem!!.thumbUrl).into(audioBGImage)
        } else {
            audioBGImage!!.setImageBitmap(
                MediaIconFactory.getGenericBitmap(
                    context,
                    MediaItem.Type.AUDIO
                )
            )

        }

    }

    /**
     * This object is registered for every player callback, so each event is routed to the
     * overrides below.
     */
    private fun setUpMediaPlayer(): InlineAudioPlayer {
        player = MediaPlayer()
        player!!.setOnErrorListener(this)
        player!!.setOnPreparedListener(this)
        player!!.setOnSeekCompleteListener(this)
        player!!.setOnCompletionListener(this)
        player!!.setOnInfoListener(this)
        player!!.setOnBufferingUpdateListener { _, _ -> }
        return this
    }
    /**
     * Re-registers listeners and marks the player prepared and seekable without calling prepare,
     * then shows the pause icon and controller and restarts progress polling, as for a clip that
     * is already running.
     */
    private fun reuseMediaPlayer(): InlineAudioPlayer {
        player!!.setOnErrorListener(this)
        player!!.setOnPreparedListener(this)
        player!!.setOnSeekCompleteListener(this)
        player!!.setOnCompletionListener(this)
        player!!.setOnInfoListener(this)
        player!!.setOnBufferingUpdateListener { _, _ -> }
        prepared = true
        canSeek = true
        playButton!!.setBackgroundResource(R.drawable.audio_pause_state)
        audioControllerContainer!!.show()
        startUpdateThread()
        scrubber?.setOnSeekBarChangeListener(this)

        AnalyticsManager.registerAction("POD_IMP", "", analyticsMajor, mediaItem!!.id)
        return this
    }

    /**
     * These setters return this, so they can be chained before init.
     */
    override fun setOnPauseBehavior(behavior: () -> Unit): InlineAudioManager {
        onPauseAction = behavior
        return this
    }

    override fun setShowSpinnerAction(behavior: () -> Unit): InlineAudioManager {
        showSpinnerAction = behavior
        return this
    }

    override fun setHideSpinnerAction(behavior: () -> Unit): InlineAudioManager {
        hideSpinnerAction = behavior
        return this
    }

    override fun setParentActivity(parent: FragmentActivity?): InlineAudioManager {
        activity = parent
        return this
    }

    /**
     * Goes through the toggle, so the result depends on the player state: it starts or prepares a
     * stopped clip, and pauses one that is already running.
     */
    override fun play() {
        isPlaying = true
        playPauseAction()
    }

    /**
     *Continues to play the audio for the background audio player.
     */
    override fun continueInlineAudioPlayBack() {
        isPlaying = true
        // If the clip was not paused, polling restarts; if it was, only the play icon and its
        // accessibility text are restored.
        if (!isPaused) {
            startUpdateThread()
        }else{
            playButton!!.setBackgroundResource(R.drawable.audio_play_state)
            playButton!!.contentDescription = context!!.getString(R.string.acc_audio_activity_play)
        }
    }
    /**
     * Play Pause the audio
     */
    internal fun playPauseAction() {
        // Three cases: if the player is running it pauses; if it is prepared it resumes; otherwise
        // it starts the first asynchronous prepare.
        if (player!!.isPlaying) {
            playButton!!.setBackgroundResource(R.drawable.audio_play_state)
            playButton!!.contentDescription = context!!.getString(R.string.acc_audio_activity_play)
            player!!.pause()
            isPaused = true
            AdobeManager.trackAudioHeartbeatPause()
            stopUpdateThread()

        } else if (prepared) {
            playButton!!.setBackgroundResource(R.drawable.audio_pause_state)
            playButton!!.contentDescription = context!!.getString(R.string.acc_audio_actiivty_pause)
            player!!.start()
            isPaused = false

            AdobeManager.trackAudioHeartbeatPlay()
            startUpdateThread()
        } else {
            initAudioPlayer()
        }

    }

    //.... MediaPlayer Errors
    override fun onError(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
        // Returning true marks the error as handled; returning false lets MediaPlayer go on to
        // call onCompletion, which releases everything.
        hideSpinnerAction!!.invoke()
        DLog.v(TAG, "Error: what: $what extra: $extra")
        // This code is swallowed, with no popup and no release.
        if (what == -38) {
            DLog.v(TAG, "Found error -38.  Not showing popup.")
            return true
        }
        // The unknown error paired with the unsupported extra is also swallowed.
        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
            DLog.v(TAG, "Found error 1, -1010.  Not showing popup.")
            return true
        }
        return false
    }

    ////MediaPlayer Prepared
    override fun onPrepared(mediaPlayer: MediaPlayer) {
        DLog.v(
            TAG,
            "Calling onPrepared():  : " + mediaPlayer.hashCode() + " : " + (System.currentTimeMillis() - start) + " : " + Thread.currentThread()
        )
        // Once prepared, the clip becomes seekable, load is reported with the duration, and the
        // pause icon is shown.
        prepared = true
        canSeek = true
        AdobeManager.trackAudioHeartbeatLoad(analyticsMajor, mediaItem!!.title, mediaItem!!.CMSId, player!!.duration)
        playButton!!.setBackgroundResource(R.drawable.audio_pause_state)
        // With no saved position, the labels start as 00:00 and minus the full length, for example
        // "-01:35" for 95000 ms; otherwise onProgressChanged fills them in once the scrubber
        // moves.
        val lastseekedDuration = PreferenceManager.getDefaultSharedPreferences(context)
            .getInt(buildKey(), 0)
        if (lastseekedDuration == 0) {
            timeElapsed!!.text = timeText(0)
            timeRemaining!!.text = "-" + timeText(player!!.duration)
        }
        // Playback starts first, then seeks to the saved position (0 when none); onSeekComplete
        // hides the spinner again.
        player!!.start()
        hideSpinnerAction.invoke()
        audioControllerContainer!!.show()
        startUpdateThread()
        // The scrubber listener is attached only after prepare, so drags before that are not
        // handled here.
        scrubber?.setOnSeekBarChangeListener(this)
        player!!.seekTo(
            PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(buildKey(), 0)
        )
        AnalyticsManager.registerAction("POD_IMP", "", analyticsMajor, mediaItem!!.id)
        AdobeManager.trackAudioHeartbeatPlay()

    }

    /**
     * Ends the seek started in onStopTrackingTouch or onPrepared.
     */
    override fun onSeekComplete(mediaPlayer: MediaPlayer) {
        canSeek = true
        hideSpinnerAction.invoke()
    }

    /**
     * The pause behavior lets the caller restore its card, and release with true resets the saved
     * position to 0, so the next play starts from the beginning.
     */
    override fun onCompletion(mediaPlayer: MediaPlayer) {
        DLog.v("Calling onComplete()")
        AnalyticsManager.registerAction("POD_100", "", analyticsMajor, mediaItem!!.id)
        AdobeManager.trackAudioHeartbeatComplete()
        // The card shows again in place of the controller, whose player is released below; a tap
        // on the card starts the clip anew.
        onPauseAction()
        stopAudioPlayBackAndReleaseResources(true)
    }


    ///... SeekBar Change Listener
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // A user drag is only recorded when seeking is allowed; otherwise the scrubber snaps back
        // to the player's actual position.
        if (fromUser) {
            if (canSeek) {
                targetProgress = progress
            } else {
                // If we've not finished preparing, don't move the scrubber
                // since we haven't actually sought anywhere
                scrubber!!.progress = (player!!.currentPosition.toDouble() / player!!.duration * PROGRESS_MAX).toInt()
            }
        }

        // Runs for both user and thread changes, so the labels follow the scrubber either way.
        updatePlaybackTimes(progress)
        // Example: progress 5000 gives 0.5; if the last value was 0.3, POD_50 is sent once, and
        // later changes above 0.5 do not send it again.
        val percent = progress / PROGRESS_MAX
        if (percent >= 0.25 && last_percent < 0.25) {
            AnalyticsManager.registerAction("POD_25", "", analyticsMajor, mediaItem!!.id)
        } else if (percent >= 0.5 && last_percent < 0.5) {
            AnalyticsManager.registerAction("POD_50", "", analyticsMajor, mediaItem!!.id)
        } else if (percent >= 0.75 && last_percent < 0.75) {
            AnalyticsManager.registerAction("POD_75", "", analyticsMajor, mediaItem!!.id)
        }
        last_percent = percent
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        userSeeking = true
        AdobeManager.trackAudioHeartbeatSeekStart()
    }

    /**
     * Converts the drag target to milliseconds, for example 2500 / 10000 × 200000 = 50000, and
     * shows the spinner until onSeekComplete.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        userSeeking = false
        val pos = (targetProgress.toDouble() / PROGRESS_MAX * player!!.duration).toInt()
        player!!.seekTo(pos)
        AdobeManager.trackAudioHeartbeatSeekEnd()
        showSpinnerAction!!.invoke()
    }

    private fun updatePlaybackTimes(progress: Int) {
        // Both values are whole seconds, so elapsed plus remaining equals the duration's whole
        // seconds: progress 2500 on 200000 ms gives "00:50" and "-02:30".
        val elapsedSeconds = (progress.toDouble()/ PROGRESS_MAX * player!!.duration / MILLIS_PER_SEC).toInt()
        val remainingSeconds = player!!.duration / MILLIS_PER_SEC - elapsedSeconds
        timeElapsed!!.text = timeText(elapsedSeconds * MILLIS_PER_SEC)
        val remainingText = timeText(remainingSeconds * MILLIS_PER_SEC)
        timeRemaining!!.text = "-$remainingText"
    }

    /**
     * Formats milliseconds as minutes and seconds; minutes do not wrap at 60, so 3725000 ms gives
     * "62:05".
     */
    private fun timeText(mss: Int): String {
        val formatBuilder = StringBuilder()
        val formatter = Formatter(formatBuilder)

        val totalSeconds = mss / MILLIS_PER_SEC
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60
        return formatter.format("%02d:%02d", minutes, seconds).toString()
    }

    /**
     * Buffering start and end only toggle the spinner and heartbeats, and every branch returns
     * false.
     */
    override fun onInfo(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            //Buffering started. Show loading and track heart beat
            showSpinnerAction.invoke()
            AdobeManager.trackAudioHeartbeatBufferStart()
            return false
        }
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            //Buffering is completed. Hide loading and track heart beat
            hideSpinnerAction.invoke()
            AdobeManager.trackAudioHeartbeatBufferEnd()
            return false
        }
        return false
    }

    /**
     * Releases only when a clip is marked playing, keeping its current position for later.
     */
    override fun stopCurrentAudioPlayBackIfExists() {
        if (isPlaying) {
            stopAudioPlayBackAndReleaseResources(false)
        }
    }

    /**
     * Runs the full teardown: it saves or clears the position, ends polling and analytics,
     * releases the player and drops every reference, so later use needs a new inflate and init.
     */
    private fun stopAudioPlayBackAndReleaseResources(isAudioPlaybackComplete: Boolean) {
        run {
            DLog.v(TAG, "On destroy called for Media item +" + mediaItem!!.id)
            player?.apply {
                if (isAudioPlaybackComplete) {
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putInt(buildKey(), 0).apply()
                } else {
                    // A zero position is not written, so any earlier saved value for this key
                    // stays.
                    if (this.currentPosition > 0) {
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putInt(buildKey(), player!!.currentPosition)
                            .apply()
                    }
                }

            }
            activity?.runOnUiThread { }
            stopUpdateThread()
            AdobeManager.trackAudioHeartbeatUnload()
            AnalyticsManager.endPageView(inlineAudioAnalyticsKey)
            DLog.v(TAG, "Page view ended")
            // release() runs after the position is saved, because currentPosition cannot be read
            // once the player is released.
            // Under the lock, so the progress thread never reads a released player.
            synchronized(this@InlineAudioPlayer) {
                if (player != null) {
                    player!!.release()
                    player = null
                }
            }
            // With mediaItem null, buildKey and the analytics calls cannot be used until init runs
            // again.
            scrubber = null
            timeElapsed = null
            timeRemaining = null
            audioBGImage = null
            mediaItem = null
            context = null
            isPlaying = false
            activity = null
            audioControllerContainer = null
        }
    }


    /**
     * Used when a view holder detaches mid-play: the player keeps playing, and isPlaying and
     * mediaItem are kept so maintainVHInlinePlayingState can reattach; only views and polling are
     * dropped.
     */
    private fun continueAudioPlayBackAndReleaseResources() {
        onPauseAction()
        stopUpdateThread()

        AnalyticsManager.endPageView(inlineAudioAnalyticsKey)
        DLog.v(TAG, "Page view ended")
        scrubber = null
        timeElapsed = null
        timeRemaining = null
        audioBGImage = null
        activity = null
        audioControllerContainer = null
    }

    override fun stopAudioPlayBack() {
        if(isPlaying){
            stopAudioPlayBackAndReleaseResources(false)
        }
    }

    override fun isPlaying(): Boolean {
        return isPlaying
    }

    /**
     * An empty string means no clip is bound.
     */
    override fun getPlayingMediaItemId(): String {
        return mediaItem?.id  ?: ""
    }

    /**
     * The key is the title followed by the id, so the same clip resumes where it stopped.
     */
    private fun buildKey(): String {
        return mediaItem!!.title + mediaItem!!.id
    }

    override fun handleViewHolderDetachedAction(mediaItemId: String) {
        // Acts only when the detached holder's non-empty id matches the bound clip.
        if (isPlaying() && mediaItemId.isNotEmpty()  && getPlayingMediaItemId() == mediaItemId) {
            continueAudioPlayBackAndReleaseResources()
        }
    }


    /**
     * Interrupts any running poller first, so this field tracks only the newest thread.
     */
    private fun startUpdateThread() {
        if (null != updateThread) {
            stopUpdateThread()
        }
        updateThread = ProgressUpdateThread()
        updateThread!!.start()
    }

    private fun stopUpdateThread() {
        if (null != updateThread) {
            updateThread!!.interrupt()
            updateThread = null
        }
    }

    /**
     * This class is used to get the current media player progress for seek bar update.
     */
    internal class ProgressUpdateThread : Thread() {

        /**
         * Every 500 ms, reads the position under the object's monitor and posts the scrubber
         * update to the UI thread; it exits when interrupted during sleep or when the player is
         * gone.
         */
        override fun run() {

            while (player != null) {

                try {
                    // An interrupt that arrives outside sleep leaves the thread's flag set, so the
                    // next sleep throws at once and the loop ends.
                    sleep(updatePeriodMillis)
                } catch (e: InterruptedException) {
                    return
                }

                // Read under the lock that the release takes, so the player cannot go in between.
                val position: Int
                val progress = synchronized(InlineAudioPlayer) {
                    // The release takes the same monitor, so the player is either still whole here
                    // or already null, and null ends the thread.
                    val current = player ?: return
                    position = current.currentPosition
                    (position.toDouble() / current.duration * PROGRESS_MAX).toInt()
                }
                // With no activity the scrubber is not updated, but the heartbeat time is still
                // sent.
                activity?.runOnUiThread {
                    if (!userSeeking) {
                        scrubber?.progress = progress
                    }
                }
                // The heartbeat receives the position in milliseconds.
                AdobeManager.updateAudioHeartbeatTime(position)
            }
        }

        companion object {
            /**
             * Period to update the current progress, in milliseconds
             */
            const val updatePeriodMillis = 500L
        }

    }

    /**
     * Compares each running service's class name with RadioService; a null context or
     * ActivityManager gives false.
     */
    private fun radioServiceIsRunning(): Boolean {
        context?.let {
            (it.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?)?.let {
                // Loop through the running services
                for (service in it.getRunningServices(Integer.MAX_VALUE)) {
                    if (RadioService::class.java.name == service.service.className)
                        return true
                }
            }
        }
        return false
    }

}
