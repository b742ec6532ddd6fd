/*
 * Plays one video at a time in a VrVideoView and turns the view's callbacks and a polled playhead
 * into SDK events. prepare2 resets the player and starts an asynchronous load in Idle,
 * onLoadSuccess moves to Ready, and start2 tells the view to play. The inherited event thread's
 * onPeriodicUpdate then moves Ready to Playing once the position reaches 40 ms, publishes playhead
 * updates and detects buffering and stalls. pause2 and resume2 switch between Playing and Paused,
 * and stop2, completion and errors go back to Idle. A seek asked for after prepare2 but before
 * loading finishes is kept in pendingSeekMs and applied on load.
 */
package com.jalvilix.androidsdk.player;

import android.net.Uri;
import android.os.Bundle;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.analytics.AnalyticsConstants.PlayerEvent;
import com.jalvilix.androidsdk.player.playlist.Playable;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.google.vr.sdk.widgets.video.VrVideoEventListener;
import com.google.vr.sdk.widgets.video.VrVideoView;

import java.io.IOException;
import java.util.EnumSet;

import org.json.JSONObject;

import static com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoEvent.*;

/**
 * Media player backed by a VrVideoView.
 **/
public class VrMediaPlayer extends MediaPlayerAbstraction {
	private static final String TAG = "c";

	private VrVideoView videoView;
	/**
	 * Position seen on the previous poll; 0 counts as no sample yet.
	 */
	private long        lastPositionMs;
	/**
	 * Set by prepare2 and cleared by reset; getDuration returns 0 while it is null.
	 */
	private Playable    playable;
	/**
	 * Milliseconds to seek to once loading finishes; -1 means no seek is pending. reset() clears
	 * it, so a seek made for one video never moves the next.
	 */
	private long        pendingSeekMs;

	/**
	 * Polling starts at once; until a video reaches Ready each poll returns early because the
	 * state is Idle.
	 */
	public VrMediaPlayer(VrVideoView vrVideoView) {
		videoView = vrVideoView;
		videoView.setInfoButtonEnabled(false);
		videoView.setEventListener(new VrEventListener());
		startEventThread();
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		// Checked after the super call, which does nothing in PlayerLifecycle.
		if (isClosed()) {
			AnvtLog.e(TAG, VrMediaPlayer.class + " is called after being closed.");
			return;
		}

		// Only drawing is affected; state2 is not changed.
		videoView.resumeRendering();
	}

	@Override
	public synchronized void onPause() {
		super.onPause();
		if (isClosed()) {
			AnvtLog.e(TAG, VrMediaPlayer.class + " is called after being closed.");
			return;
		}

		videoView.pauseRendering();
	}

	@Override
	public synchronized void reset() {
		if (isClosed()) {
			AnvtLog.e(TAG, VrMediaPlayer.class + " is called after being closed.");
			return;
		}

		// Drops the video and any pending seek before the shared reset moves the state back to
		// Idle.
		playable = null;
		pendingSeekMs = -1;
		super.reset();
	}

	/*=============================================================================================
	 *							Public operations
	 *=============================================================================================*/
	@Override
	public synchronized boolean prepare2(Playable playable) {
		if (isClosed()) {
			AnvtLog.e(TAG, VrMediaPlayer.class + " is called after being closed.");
			return false;
		}

		// This clears pendingSeekMs, so a seek must come after prepare2 to apply to this video.
		reset();
		this.playable = playable;

		// A null playable or play URL throws here, since both are dereferenced before the format
		// check.
		String playURL = playable.getCurrentPlayURL().toString();
		Playable.FormatType format = playable.getFormat();
		// A rejected format returns false with playable already set and the state left at Idle.
		if (format == null || format == Playable.FormatType.NULL) {
			AnvtLog.e(TAG, "Unsupported video format at " + playURL);
			return false;
		}

		VrVideoView.Options options = new VrVideoView.Options();
		// Only M3U8 changes the input format; other formats keep the default options.
		if (format == Playable.FormatType.M3U8) {
			options.inputFormat = 2;
		}

		Uri uri = Uri.parse(playURL);
		AnvtLog.d(TAG, "lastRequestedPlayURL: " + playURL);
		try {
			// Loading is asynchronous; its outcome arrives later through onLoadSuccess or
			// onLoadError.
			videoView.loadVideo(uri, options);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// state2 is already Idle from reset(); this call records the transition for prepare().
		setState(PlayerState.Idle, "prepare()");
		return true;
	}

	/*=============================================================================================
	 *							Player state info
	 *=============================================================================================*/
	@Override
	public synchronized long getDuration() {
		if (isClosed()) {
			AnvtLog.e(TAG, VrMediaPlayer.class + " is called after being closed.");
			return 0;
		}

		if (videoView == null || playable == null)
			return 0;
		// The view's duration is used only after onLoadSuccess has left Idle.
		if (EnumSet.of(PlayerState.Ready, PlayerState.Playing, PlayerState.Paused).contains(state2))
			return videoView.getDuration();
		return 0; // Loading in these states - not valid
	}

	@Override
	public synchronized long getPosition() {
		if (isClosed()) {
			AnvtLog.e(TAG, VrMediaPlayer.class + " is called after being closed.");
			return 0;
		}

		// Idle returns 0 whether the video is loading, stopped, ended or failed.
		if (state2 == PlayerState.Idle)
			return 0; // Loading in these states - not valid
		return videoView.getCurrentPosition();
	}

	@Override
	public double getPlaybackSpeed(double defaultVal) {
		// Always -1; defaultVal is ignored.
		return -1;
	}

	@Override
	public JSONObject getMediaInfo() {
		JSONObject mediaInfo = new JSONObject();
		return mediaInfo;
	}

	/*=============================================================================================
	 *							Operation control
	 *=============================================================================================*/
	private class VrEventListener extends VrVideoEventListener {
		/**
		 * Called when the user taps the video view.
		 */
		@Override
		public void onClick() {
			if (isClosed()) {
				AnvtLog.e(TAG, "onClick is called after being closed.");
				return;
			}
			JalvilixSDK.publishVideoEvent(VIDEOVIEW_TABBED, null);
		}

		/**
		 * Called by video widget on the UI thread at the beginning of each frame.
		 */
		@Override
		public void onNewFrame() {
		}

		/**
		 * Called by video widget on the UI thread when it's done loading the video.
		 */
		@Override
		public void onLoadSuccess() {
			if (isClosed()) {
				AnvtLog.e(TAG, VrEventListener.class + " is called after being closed.");
				return;
			}
			// Only the first success after prepare2 counts; if the state already left Idle, no
			// VIDEO_PREPARED is sent.
			if (state2 != PlayerState.Idle) {
				AnvtLog.w(TAG, "MediaPlayerAbstraction::onLoadSuccess() but state is not MediaPlayerState.Idle! It was " + state2);
				return;
			}
			setState(PlayerState.Ready, "onLoadSuccess()");
			// Must follow setState(Ready), since seekTo refuses in Idle. Example: seekTo(30000)
			// during loading stores 30000, which is applied here and then cleared.
			if (pendingSeekMs >= 0) {
				seekTo(pendingSeekMs);
				pendingSeekMs = -1;
			}
			JalvilixSDK.publishVideoEvent(VIDEO_PREPARED, null);
		}

		/**
		 * Called by video widget on the UI thread on any asynchronous error.
		 */
		@Override
		public void onLoadError(String errorMessage) {
			// Goes through reportError, so only the first error is published until reset clears
			// inError.
			reportError(errorMessage, ExoMediaPlayer.ErrorType.LoadError.ordinal());
		}

		/**
		 * Called by video widget on the UI thread when the current media has reached its end.
		 */
		@Override
		public void onCompletion() {
			if (isClosed()) {
				AnvtLog.e(TAG, VrEventListener.class + " is called after being closed.");
				return;
			}
			// Dropping completion in Idle keeps a video that was already stopped or failed from
			// sending VIDEO_ENDED again.
			if (state2 == PlayerState.Idle) {
				AnvtLog.e(TAG, "onCompletion() is ignored since we are in Idle state.");
				return;
			}
			setState(PlayerState.Idle, "onCompletion()");
			JalvilixSDK.publishVideoEvent(VIDEO_ENDED, null);
			JalvilixSDK.publishInternalEvent(PlayerEvent.UPDATE_PLAY_PAUSE_ICON, null);
		}
	}

	@Override
	public synchronized boolean start2() {
		if (isClosed()) {
			AnvtLog.e(TAG, VrMediaPlayer.class + " is called after being closed.");
			return false;
		}

		// Only Ready can start; Paused needs resume2, and Playing returns false.
		if (state2 == PlayerState.Ready) {
			// state2 stays Ready here; the poll switches it to Playing once the position reaches
			// 40 ms.
			videoView.playVideo();
			// A seek still pending at start is done here after a black-screen event; pendingSeekMs
			// is left as is.
			if (pendingSeekMs != -1) {
				JalvilixSDK.publishInternalEvent(PlayerEvent.SHOW_BLACK_SCREEN, new Bundle());
				videoView.seekTo(pendingSeekMs);
			}
		} else {
			AnvtLog.e(TAG, "Start video has failed for the current state: " + state2);
			return false;
		}
		return true;
	}

	@Override
	public synchronized boolean stop2() {
		if (isClosed()) {
			AnvtLog.e(TAG, VrMediaPlayer.class + " is called after being closed.");
			return false;
		}

		// Stopping outside these states returns false with a debug log, so a second stop publishes
		// nothing.
		if (!EnumSet.of(PlayerState.Ready, PlayerState.Playing, PlayerState.Paused)
			.contains(state2)) {
			AnvtLog.d(TAG, "Stop is ignored. Current state: " + state2);
			return false;
		}

		// The view is only paused, but the state becomes Idle, so playing again needs prepare2 and
		// a new load.
		videoView.pauseVideo();
		setState(PlayerState.Idle, "stop()");
		Bundle eventData = new Bundle();
		// isStopped tells listeners this end came from stop2; a natural end sends VIDEO_ENDED with
		// null data.
		eventData.putBoolean("isStopped", true);
		JalvilixSDK.publishVideoEvent(VIDEO_ENDED, eventData);
		JalvilixSDK.publishInternalEvent(PlayerEvent.UPDATE_PLAY_PAUSE_ICON, null);
		return true;
	}

	@Override
	public synchronized boolean pause2() {
		if (isClosed()) {
			AnvtLog.e(TAG, VrMediaPlayer.class + " is called after being closed.");
			return false;
		}

		if (state2 == PlayerState.Playing) {
			videoView.pauseVideo();
		} else {
			AnvtLog.e(TAG, "Pause video has failed for the current state: " + state2);
			return false;
		}
		// Reached only from Playing; a refused pause leaves the state unchanged.
		setState(PlayerState.Paused, "pause()");
		JalvilixSDK.publishVideoEvent(VIDEO_PAUSED, null);
		JalvilixSDK.publishInternalEvent(PlayerEvent.UPDATE_PLAY_PAUSE_ICON, null);
		return true;
	}

	@Override
	public synchronized boolean resume2() {
		if (isClosed()) {
			AnvtLog.e(TAG, VrMediaPlayer.class + " is called after being closed.");
			return false;
		}

		if (state2 == PlayerState.Paused) {
			videoView.playVideo();
		} else {
			AnvtLog.e(TAG, "Resume video has failed for the current state: " + state2);
			return false;
		}
		setState(PlayerState.Playing, "resume()");
		JalvilixSDK.publishVideoEvent(VIDEO_RESUMED, null);
		JalvilixSDK.publishInternalEvent(PlayerEvent.UPDATE_PLAY_PAUSE_ICON, null);
		return true;
	}

	@Override
	public synchronized boolean seekTo(long mSecs) {
		if (isClosed()) {
			AnvtLog.e(TAG, VrMediaPlayer.class + " is called after being closed.");
			return false;
		}

		// Stored first so a seek refused in Idle stays pending for onLoadSuccess; a successful
		// seek clears it below.
		pendingSeekMs = mSecs;
		try {
			if (EnumSet.of(PlayerState.Ready, PlayerState.Playing, PlayerState.Paused)
				.contains(state2)) {
				videoView.seekTo(mSecs);
				pendingSeekMs = -1;
			} else {
				AnvtLog.e(TAG, "Seek video has failed. state: " + state2);
				return false;
			}
		} catch (IllegalStateException e) {
			// pendingSeekMs still holds the target when the view throws.
			return false;
		}
		return true;
	}

	@Override
	public synchronized boolean setVolume(float volume) {
		if (isClosed()) {
			AnvtLog.e(TAG, VrMediaPlayer.class + " is called after being closed.");
			return false;
		}

		// Stored so unmute can restore this level after mute.
		this.volume = volume;
		videoView.setVolume(volume);
		return true;
	}

	@Override
	public synchronized boolean mute() {
		if (isClosed()) {
			AnvtLog.e(TAG, VrMediaPlayer.class + " is called after being closed.");
			return false;
		}

		// Only the view goes silent; volume keeps the level unmute restores.
		videoView.setVolume(0.0F);
		return true;
	}

	@Override
	public synchronized boolean unmute() {
		if (isClosed()) {
			AnvtLog.e(TAG, VrMediaPlayer.class + " is called after being closed.");
			return false;
		}

		videoView.setVolume(volume);
		return true;
	}

	/*=============================================================================================
	 *							Event launcher
	 *=============================================================================================*/
	@Override
	public synchronized void onPeriodicUpdate() {
		if (isClosed()) {
			AnvtLog.e(TAG, VrMediaPlayer.class + " is called after being closed.");
			return;
		}

		// Counters keep their values through Idle until reset clears them.
		if (state2 == PlayerState.Idle)
			return;

		long tick = videoView.getCurrentPosition();
		// A -1 position skips this poll without touching any counter.
		if (tick == -1)
			return;

		// The first nonzero sample only seeds lastPositionMs; a position of exactly 0 keeps
		// counting as unseeded.
		if (lastPositionMs == 0) {
			lastPositionMs = tick;
			samePositionCount = 0;
		} else {
			// Taken together these conditions count a poll only when Playing, not yet buffering
			// and the position is unchanged.
			if (state2 != PlayerState.Paused && lastPositionMs == tick && !buffering &&
					(state2 == PlayerState.Playing || state2 == PlayerState.Paused)) {

				// Same position indefinitely - we are buffering
				samePositionCount++;
				// Five polls at 200 ms is about one second; the count then restarts, and buffering
				// is reported once until the position moves.
				if (samePositionCount >= 5) { // Number of polls at the same position before buffering is reported
					buffering = true;
					samePositionCount = 0;
					Bundle data = new Bundle();
					JalvilixSDK.publishVideoEvent(VIDEO_BUFFERING_STARTED, data);
				}
			} else if (buffering && lastPositionMs != tick) {
				samePositionCount = 0;
				buffering = false;
				Bundle data = new Bundle();
				JalvilixSDK.publishVideoEvent(VIDEO_BUFFERING_COMPLETED, data);
			} else {
				// Any other poll breaks the run of frozen positions.
				samePositionCount = 0;
			}

			// Only Playing counts here, so a long pause with a frozen position does not reach the
			// stall error.
			if (state2 == PlayerState.Playing && lastPositionMs == tick) {
				// Same position indefinitely, and playing - this is stalling
				stallPollCount++;
				// Integer division sets the limit: a 10000 ms threshold allows 10000 / 200 = 50
				// frozen polls, and the 51st reports the error. This count also grows while
				// buffering.
				if (stallPollCount > JalvilixConfig.getInstance().video.playerStallThresholdMs / SLEEP_INTERVAL_MS) {
					reportError("Stalled too long", -4);
					// Returns before lastPositionMs is updated and without a playhead event;
					// reportError has already set Idle.
					return;
				}
			} else if (lastPositionMs != tick && stallPollCount > 0) {
				AnvtLog.e(TAG, "Err count reset");
				stallPollCount = 0;
			}
			lastPositionMs = tick;
		}

		// Example: a tick of 200 with pendingSeekMs at -1 switches Ready to Playing on this poll,
		// including the poll that seeded lastPositionMs.
		if (state2 == PlayerState.Ready && tick >= 40) {
			if (pendingSeekMs < 0) {
				setState(PlayerState.Playing, "start()");
				JalvilixSDK.publishInternalEvent(PlayerEvent.UPDATE_PLAY_PAUSE_ICON, null);
			}
		} else if (state2 == PlayerState.Playing && !buffering) {
			Bundle data = new Bundle();
			data.putLong("ts", tick);
			data.putLong("position", tick);
			data.putLong("duration", videoView.getDuration());
			JalvilixSDK.publishVideoEvent(VIDEO_PLAYHEAD, data);
		}
	}

	private void reportError(String message, int respCode) {
		// Later errors are logged and dropped until reset clears inError.
		if (inError) {
			AnvtLog.e(TAG, "Ignoring error as we are already in error state!");
			return;
		}
		inError = true;
		// The view is paused and the state set to Idle before the event is published.
		if (videoView != null)
			videoView.pauseVideo();
		setState(PlayerState.Idle, "fireError()");

		Bundle data = new Bundle();
		data.putInt("err_what", respCode);
		data.putInt("err_extra", -1);
		data.putString("message", message);
		// Every error here is marked retryable, with err_extra fixed at -1.
		data.putBoolean("canRetry", true);
		JalvilixSDK.publishVideoEvent(VIDEO_PLAYBACK_ERROR, data);
	}
}
