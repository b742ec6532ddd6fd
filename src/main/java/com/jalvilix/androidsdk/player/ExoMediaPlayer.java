/*
 * Wraps an ExoPlayer SimpleExoPlayer behind the MediaPlayerAbstraction API and turns its callbacks
 * into SDK video and internal events. For non-MP4 formats, prepare2 first fetches the playlist on
 * the calling thread, records a session ID, may resolve a DASH Location and may build an ad-stream
 * tracker. prepare3 then builds the player, DRM and media source in a task posted to the main
 * looper. The first READY state moves Idle to Ready, and start2 moves Ready to Playing. Public
 * methods and the posted tasks synchronize on this instance, and off-main reads of the player go
 * through FutureTasks bounded by TIMEOUT_SECONDS. onPeriodicUpdate polls the position for load
 * timeouts, buffering, stalls and long live pauses, while ID3 frames, event messages and HLS
 * playlist data flow through publishJalvilixMetadata.
 */
package com.jalvilix.androidsdk.player;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.View;

import com.jalvilix.androidsdk.analytics.AnalyticsConstants;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.player.hls.AdPlaybackListener;
import com.jalvilix.androidsdk.player.hls.HlsParser;
import com.jalvilix.androidsdk.player.hls.MasterPlaylist;
import com.jalvilix.androidsdk.player.playlist.Playable;
import com.jalvilix.androidsdk.player.playlist.PlaylistMetadataExtractor;
import com.jalvilix.androidsdk.util.ANVUtilityFunctions;
import com.jalvilix.androidsdk.util.JalvilixAsyncUtil;
import com.jalvilix.androidsdk.util.JalvilixNetwork;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.AnvtProfiler;
import com.jalvilix.androidsdk.util.VastAd;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderException;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;
import com.google.android.exoplayer2.metadata.id3.GeobFrame;
import com.google.android.exoplayer2.metadata.id3.PrivFrame;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.SubtitleDecoderException;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.XmlPullParserUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * New media player engine implementation wrapper
 */
@SuppressWarnings("unchecked")
public class ExoMediaPlayer extends MediaPlayerAbstraction {
	private static final String LOG_TAG = ExoMediaPlayer.class.getSimpleName();
	/**
	 * Upper bound used by queryPositionMs, isPlayingAd and queryDurationMs when they wait on the
	 * main looper. When it runs out they fall back to 0 or false instead of blocking the polling
	 * thread.
	 */
	private static final int TIMEOUT_SECONDS = 3;

    /**
     * The ordinal of each constant is sent as "err_what" by handlePlayerError2, so reordering or
     * inserting constants changes the numbers clients receive: ExcessiveBuffering is 0 and
     * NetworkError is 8.
     */
    public enum ErrorType {
        ExcessiveBuffering,
        RendererInitError,
        DecoderInitError,
        SourceError,
        RuntimeError,
        LoadError,
        UnsupportedTrackError,
        DrmError,
        NetworkError
    }

    /**
     * Weak so the player does not pin the context. prepare3, publishPlaylistMetadata and
     * onVideoSizeChanged call get() and use the result directly, so the context must stay
     * reachable while playback runs.
     */
    private final WeakReference<Context>	contextRef;
	private final JalvilixSurfaceView 		surfaceView;										// Main view for player
	/**
	 * Created with the no-argument Handler constructor, which binds to the looper of the
	 * constructing thread. The constructor must therefore run on a thread that has a Looper. Media
	 * source and DRM listeners are delivered through this handler.
	 */
	private final Handler 					mainHandler;
	/**
	 * Prefix for caption tracks that carry no language; onTracksChanged appends a running count,
	 * giving "UnknownCC1", "UnknownCC2" and so on.
	 */
	private final String					defaultCcLanguage;
	/**
	 * Built inside the main-looper task of prepare3 and set to null by releasePlayer. Code reading
	 * it must handle null between a reset and the next prepare.
	 */
	private SimpleExoPlayer					player;
	private PlayerEventListener				playerListener;
	private TextOutput						textOutput						= null;
    private MetadataOutput                  metadataOutput                  = null;
    private Playable                        playable;
	private DefaultBandwidthMeter 			bandwidthMeter;
	private DefaultTrackSelector			trackSelector;
    private DataSource.Factory				dataSourceFactory;
    private final ExoMediaDrm.Provider
											drmProvider  					= FrameworkMediaDrm.DEFAULT_PROVIDER;
    /**
     * Acquired in prepare3 only when the playable carries licence data, and released in reset.
     */
    private ExoMediaDrm
    										drm								= null;
	/**
	 * When non-null, the stream carries tracked ad breaks. getDuration, getPosition, seekTo and
	 * getPlaybackSpeed then go through the tracker, and the playhead comes from onSegmentProgress
	 * instead of the player timeline.
	 */
	private com.jalvilix.androidsdk.player.hls.StreamTracker adPlayback;
    /**
     * Replaced with a fresh StreamInfo by every reset. Metadata handlers and ad callbacks write
     * CDN, session, stream ID and cue data into it.
     */
    private StreamInfo						streamInfo;
    /**
     * URL of the first prepare2 after a reset. Live seekTo rebuilds the stream from it, so a
     * restart never builds on a URL that prepare2 already rewrote.
     */
    private URL								originalUrl;
	/**
	 * Seek target in milliseconds that could not be applied yet; -1 means none. onPlayerReady
	 * replays positive values once the player reaches Ready.
	 */
	private long							pendingSeekMs					= -1;
    /**
     * Last positive bitrate seen by either bitrate listener, or -1 after reset. start2 republishes
     * it because the listeners stay silent while the state is Idle.
     */
    private long							lastBitrate;
    /**
     * Ad-tracker playhead in milliseconds written by onSegmentProgress; getPosition returns it
     * whenever adPlayback is set.
     */
    private long							lastPlayheadMs;
    /**
     * Previous polled position used by onPeriodicUpdate to detect buffering and stalls.
     * resumeFromSuspend reseeds it with the current position.
     */
    private long							lastPositionMs;
    /**
     * Decoded video size from onVideoSizeChanged, or -1 after reset until the first size event
     * arrives.
     */
    private int								videoWidth;
    private int								videoHeight;
	/**
	 * Fitted display size computed in onVideoSizeChanged: the largest box inside the view that
	 * keeps the video aspect ratio.
	 */
	private int								viewWidth;
	private int								viewHeight;
    /**
     * FIFO of stream-info payloads that arrive while the state is Idle. prepare3 creates it,
     * start2 drains it via flushPendingMetadata, and releasePlayer nulls it. While it is null,
     * payloads are applied at once instead of queued.
     */
    private ArrayList<JSONObject>			pendingMetadata;
    /**
     * True from the end of the prepare3 task until onPlayerReady, onPlaybackEnded or the load
     * timeout in onPeriodicUpdate clears it. Together with prepareStartMs it drives the "Player
     * loading for too long" error.
     */
    private boolean							loadPending						= false;
    private long							prepareStartMs					= -1;
    /**
     * Wall-clock time of the last successful pause2, or -1. shouldSuspend measures the pause
     * length from it.
     */
    private long							pauseTimeMs						= -1;
    /**
     * Set by pause2 only when the playable is live, so VOD pauses are never suspended.
     */
    private boolean							canSuspend						= false;
    private boolean							suspended						= false;
    /**
     * Filled in by prepare2 from the playlist query parameter "i" or the JSON "session_id", and
     * attached to VIDEO_PREPARED when non-empty.
     */
    private String							sessionId						= "";

    /**
     * Class constructor
     *
     * @param context				Application context
     * @param surface				Main view containing video surface
     */
	public ExoMediaPlayer(Context context, JalvilixSurfaceView surface) {
		// The context is kept weakly, while the surface view is held strongly for the lifetime of
		// this object.
		contextRef = new WeakReference<Context>(context);										// Save the main application context
        surfaceView = surface;

		// Bound to the looper of the thread running the constructor, which receives the media
		// source and DRM callbacks set up in prepare3.
		mainHandler = new Handler();
        defaultCcLanguage = "UnknownCC";

        // Manually set the default cookie manager
        CookieHandler.setDefault(new CookieManager());

		// One bandwidth meter is shared by the content data sources and the DRM licence requests,
		// so both feed the same bandwidth estimate.
		bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();

		// Adaptive selection takes its quality increase and decrease windows from config. It keeps
		// 15000 ms of buffered media after a discard and treats 0.75 of the measured bandwidth as
		// usable.
		final AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(
				JalvilixConfig.getInstance().video.minDurationForQualityIncreaseMs,
				JalvilixConfig.getInstance().video.maxDurationForQualityDecreaseMs,
				15000,
				0.75f
		);
		// This selector is handed to every player built in prepare3, and onTracksChanged uses it
		// to force caption overrides.
		trackSelector = new DefaultTrackSelector(context, videoTrackSelectionFactory);
        // Built once here and reused by every media source factory. close() clears it.
        dataSourceFactory = createDataSourceFactory(context, bandwidthMeter);

        startEventThread();
	}

    /**
     * Method to return current playback position in milliseconds
     *
     * @return Long				Value representing playback position in milliseconds
     */
	private Long queryPositionMs() {
        // The player is read on the main looper, and the caller blocks for up to TIMEOUT_SECONDS.
        // On timeout, interruption or failure, 0 is returned. On the main thread itself the
        // player is read directly, since a posted task could not run until this call returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the value is read directly, because a posted task could not run
            // while this thread is blocked in get().
            return getPlayerPosition();
        }
        // The method reference is used as a Callable, so get() returns the Long produced by
        // getPlayerPosition.
        FutureTask futureTask = new FutureTask(this::getPlayerPosition);
        new Handler(Looper.getMainLooper()).post(futureTask);

        Long result = 0L;
        try {
            // If the wait times out, the posted task is not cancelled. It may still run later on
            // the main looper, and its result is then discarded.
            result = (Long)futureTask.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            AnvtLog.e(LOG_TAG, "Error getting player position: " + e.getLocalizedMessage());
        }

        return result;
	}

    /**
     * Method to check if advertisement is currently playing
     *
     * @return Boolean			Value indicating if ad is playing
     */
    private boolean isPlayingAd() {
        // This method does not take the instance lock, so main-thread tasks needing the lock
        // can run while it waits on the main looper.
        FutureTask futureTask = new FutureTask(this::queryIsPlayingAd);
        // Always posts and waits, even when called on the main thread.
        new Handler(Looper.getMainLooper()).post(futureTask);

        // False is the fallback on timeout or failure, so onPeriodicUpdate then treats the moment
        // as content and may publish a playhead.
        Boolean result = false;
        try {
            result = (Boolean) futureTask.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            AnvtLog.e(LOG_TAG, "Error in isPlayingAd: " + e.getLocalizedMessage());
        }

        return result;
    }

    /**
     * Method to hide surface view
     */
    private void hideVideoSurface() {
        // Hide jalvilix surface view and drop the track selector
        surfaceView.setVisibility(View.INVISIBLE);
        // With the selector gone, onTracksChanged returns at once for any later track change. Runs
        // on the main looper after close().
        trackSelector = null;
    }

    /**
     * Method to get duration
     *
     * @return Long 			Value representing duration of the player in milliseconds
     */
    private Long getPlayerDuration() {
        // 0 when no player exists. Otherwise the ExoPlayer value is returned as is, including
        // C.TIME_UNSET while the duration is unknown.
        Long duration = 0L;
        if (player != null) {
            duration = player.getDuration();
        }
        return duration;
    }

    /**
     * Method to return current playback position in milliseconds
     *
     * @return Long				Value representing playback position in milliseconds
     */
    private Long getPlayerPosition() {
        // 0 when no player exists, so callers cannot tell a released player from a playhead at the
        // start.
        Long position = 0L;
        if (player != null) {
            position = player.getCurrentPosition();
        }
        return position;
    }

    /**
     * Method to perform check to see if current playback position is within advertisement
     *
     * @return Boolean			Value indicating if player is currently playing advertisement
     */
    private Boolean queryIsPlayingAd() {
        // Asks the player whether its own timeline is in an ad, as with ads inserted by
        // AdsMediaSource. Breaks from the stream tracker are not covered.
        Boolean result = false;
        if (player != null) {
            result = player.isPlayingAd();
        }

        return result;
    }

    /**
     * Method to perform pausing operation on player
     */
    private void pausePlayer() {
        // Pause on player thread
        player.setPlayWhenReady(false);
        // Runs on the main looper after pause2 has already returned true. Until this task runs,
        // the state still reads Playing.
        setState(PlayerState.Paused, "pause()");
        JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_PAUSED, null);
        JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.UPDATE_PLAY_PAUSE_ICON, null);
    }

    /**
     * Method call to perform tasks to release all player resources
     */
    private void releasePlayer() {
        // The surface listener is detached first so surface callbacks cannot reach a player that
        // is about to be released.
        surfaceView.setSurfaceChangeListener(null);
        if (player != null) {
            player.clearVideoSurface();
            player.removeListener(playerListener);
            player.removeTextOutput(textOutput);
            player.removeMetadataOutput(metadataOutput);
            // Listeners and outputs are removed before release, so none of them fire again for
            // this player instance.
            player.release();
            textOutput = null;
            metadataOutput = null;
        }
        // The player is nulled even when it was already null, so reset is harmless to repeat.
        player = null;
        playerListener = null;
        // With the queue gone, publishJalvilixMetadata applies stream-info payloads immediately
        // instead of holding them.
        pendingMetadata = null;
    }

    /**
     * Method to perform resume operation on the player
     */
    private void resumePlayer() {
        // Resume on player thread
        player.setPlayWhenReady(true);
    }

    /**
     * Method to perform start operation on the player
     */
    private void startPlayer() {
        // Start player playback
        player.setPlayWhenReady(true);
    }

    /**
     * Method to perform stop operation on the player
     */
    private void stopPlayer() {
        // Stop on player thread
        player.stop();
    }

    /**
     * Method to perform volume operation on the player
     */
    private void applyVolume() {
        // Unmute on player thread
        player.setVolume(volume);
    }

	/**
	 * Method to indicate playback has ended
	 */
	private void onPlaybackEnded() {
		// Handle exit if closed
		if (isClosed()) {			// Handle sdk closing
			// Playback end can arrive from ExoPlayer after close(); the event is dropped here.
			AnvtLog.e(LOG_TAG, ExoMediaPlayer.class + " is called after being closed.");
			return;
		}

		// Avoid duplicate publish of state ended...
		if (state2 == PlayerState.Idle) {
			// stop2 and handlePlayerError2 already move to Idle. This check stops a later
			// STATE_ENDED from publishing a second VIDEO_ENDED after a stop.
			AnvtLog.e(LOG_TAG, "onStateEnded() is ignored since we are in Idle state.");
			return;
		}

		// Update state and publish event
		loadPending = false;
		// loadPending is cleared just above so the load timeout in onPeriodicUpdate cannot fire
		// once playback has ended.
		setState(PlayerState.Idle, "onStateEnded()");
		JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_ENDED, null);
		JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.UPDATE_PLAY_PAUSE_ICON, null);
	}

	/**
	 * Method to indicate playback is ready
	 */
    	private void onPlayerReady() {
		// Handle exit if closed
		if (isClosed()) {			// Handle sdk closing
			AnvtLog.e(LOG_TAG, ExoMediaPlayer.class + " is called after being closed.");
			return;
		}

        // Ensure correct player state
        if (state2 != PlayerState.Idle) {
            // Only the first readiness after a prepare proceeds. Later READY transitions, such as
            // after a rebuffer, return here without touching the state.
            AnvtLog.w(LOG_TAG, "MediaPlayerAbstraction::onStateReady() but state is not MediaPlayerState.Idle! It was " + state2);
            return;
        }

        // Attempt to acquire surface holder and ensure valid surface
        SurfaceHolder holder = surfaceView.getHolder();
        if (holder == null || holder.getSurface() == null) {
            // The state stays Idle and loadPending stays true. If the surface never arrives,
            // onPeriodicUpdate later reports ExcessiveBuffering.
            setState(PlayerState.Idle, "onStateReady()");
            AnvtLog.e(LOG_TAG, "MediaPlayerAbstraction::onPrepared() failed due to invalid SurfaceHolder");
            return;
        }
        if (!holder.getSurface().isValid()) {
            // A surface that exists but is not yet valid is only logged. Preparation continues,
            // and SurfaceCallback re-attaches the surface once it is created.
            AnvtLog.w(LOG_TAG, "MediaPlayerAbstraction::onPrepared() SurfaceHolder is invalid");
        }

        // Update state and handle any playback seeks
        loadPending = false;
        // The state must be Ready before the replay below, because seekTo only acts in Ready,
        // Playing or Paused. Otherwise it would store the target again.
        setState(PlayerState.Ready, "onStateReady()");
        // Only positive targets are replayed here, so both -1 and a request for position 0 skip
        // the seek.
        if (pendingSeekMs > 0L) {
            seekTo(pendingSeekMs);
            pendingSeekMs = -1L;
        }

        // Set the video surface for video playback
        player.setVideoSurface(holder.getSurface());
        // With ads enabled the video surface stays hidden. start2, when ads are off, and
        // setAdsEnabled(false) show it again.
        if (adsEnabled) {
            setSurfaceVisibilityOnMain(View.INVISIBLE);
        }

        // publish the ready event with optional cdn info
        Bundle args = null;
        // args stays null unless a CDN provider or a session ID is known, and the event is then
        // published without extras.
        if (streamInfo.cdnProvider != null && streamInfo.cdnProvider.length() > 0) {
            args = new Bundle();
            args.putString("cdn", streamInfo.cdnProvider);
        }
        // sessionId can be null when the playlist URL lacked the "i" query parameter, hence the
        // null check.
        if (sessionId != null && !sessionId.isEmpty()) {
		if (args == null) {
			args = new Bundle();
		}
            args.putString("sessionId", sessionId);
        }

        // VIDEO_PREPARED is the signal clients wait for before calling start2, which requires the
        // Ready state set above.
        JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_PREPARED, args);
    }

    /**
     * Keeps the player attached to the surface of surfaceView as the view creates and destroys its
     * surface. Registered in prepare3 and removed by releasePlayer.
     */
    private class SurfaceCallback implements JalvilixSurfaceView.SurfaceChangeListener {

        /**
         * Shared by the create and destroy callbacks. It does nothing once the SDK is closed or
         * before a player exists.
         */
        private void updateVideoSurface(SurfaceHolder holder) {
            // Handle exit if closed
            if (isClosed()) {			// Handle sdk closing
                AnvtLog.e(LOG_TAG, SurfaceCallback.class + " is called after being closed.");
                return;
            }

            AnvtLog.d(LOG_TAG, "updateVideoSurface");

            if (player != null) {
                // A null holder detaches the video. Otherwise the surface is read from
                // surfaceView's own holder rather than from the argument.
                if (holder == null) {
                    player.clearVideoSurface();
                } else {
                    player.setVideoSurface(surfaceView.getHolder().getSurface());
                }
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            updateVideoSurface(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            updateVideoSurface(holder);
        }

        /**
         * Size changes need no action because the surface object stays the same.
         */
        @Override
        public void onSurfaceChanged(SurfaceHolder holder) {}

    }

    /**
     * Requires this.playable to be set, which prepare2 does just before calling. Returns true as
     * soon as the setup task is posted, so preparation errors surface later as events rather than
     * as a false return.
     */
    private boolean prepare3() {
		// Handle exit if closed
		if (isClosed()) {			// Handle sdk closing
			AnvtLog.e(LOG_TAG, ExoMediaPlayer.class + " is called after being closed.");
			return false;
		}

        String url = playable.getCurrentPlayURL().toString();
        Playable.FormatType format = playable.getFormat();
        // An unknown format fails before any state change or posting.
        if (format == null) {
            AnvtLog.e(LOG_TAG, "Unsupported video format at " + url);
            return false;
        }

        // The state is set to Idle and a new queue is created before posting. Metadata arriving
        // during startup is therefore queued rather than lost.
        setState(PlayerState.Idle, "prepare()");
        pendingMetadata = new ArrayList<>();
        // The task synchronizes on this instance. When called from the synchronized prepare2, it
        // cannot run until prepare2 has returned and released the lock.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (ExoMediaPlayer.this) {
                    // Handle exit if closed
                    if (isClosed()) {			// Handle sdk closing
                        AnvtLog.e(LOG_TAG, getClass() + " is called after being closed.");
                        return;
                    }

                    DefaultDrmSessionManager drmSessionManager = null;
                    // DRM is set up only when licence information with a non-null f2 is present.
                    // f2 is passed as the licence URL to HttpMediaDrmCallback.
                    if (playable.getLicenseInformation() != null && playable.getLicenseInformation().f2 != null) {
                        // Acquires the platform MediaDrm for the Widevine scheme UUID; reset
                        // releases it later.
                        drm = drmProvider.acquireExoMediaDrm(C.WIDEVINE_UUID);

                        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(playable.getLicenseInformation().f2, new DefaultHttpDataSourceFactory(
                                JalvilixNetwork.getDefaultUserAgent(), bandwidthMeter));
                        DefaultDrmSessionManager.Builder builder = new DefaultDrmSessionManager.Builder();
                        // Multi-session mode lets the manager open separate DRM sessions, for
                        // example for different keys across periods.
                        builder.setMultiSession(true);
                        // Optional step: provide property strings for DRM constraints, if requested
                        Map<String, String> propertyStrings = JalvilixConfig.getInstance().video.drmPropertyStrings;
                        // Configured property strings are written onto the drm instance before it
                        // is wrapped, so the sessions opened later inherit them.
                        if (propertyStrings != null && !propertyStrings.isEmpty()) {
                            AnvtLog.d(LOG_TAG, "Found Media DRM Property Strings");
                            Iterator it = propertyStrings.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry<String, String> propertyPair = (Map.Entry)it.next();
                                String key = propertyPair.getKey();
                                String val = propertyPair.getValue();
                                AnvtLog.d(LOG_TAG, "Added MediaDRM property. key: " + key + " value: " + val);
                                drm.setPropertyString(propertyPair.getKey(), propertyPair.getValue());
                            }
                        }
                        // For one specific device and model pair, the security level is forced to
                        // "L3" before the session manager is built.
                        if (Build.DEVICE.equals("fugu") && Build.MODEL.equals("Nexus Player")) {
                            drm.setPropertyString("securityLevel", "L3");
                        }
                        // AppManagedProvider hands this already configured drm instance to the
                        // manager, instead of letting it acquire a new instance without the
                        // properties.
                        builder.setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, new ExoMediaDrm.AppManagedProvider(drm));
                        // drmCallback performs the licence requests over HTTP with the default
                        // user agent and the shared bandwidth meter.
                        drmSessionManager = builder.build(drmCallback);
                    }
        // Use the exo player configuration to initialize the player.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                        15000,
                        50000,
                        1000,
                        2500)
                .createDefaultLoadControl();

        // The load control just built keeps between 15000 and 50000 ms buffered, starts playback
        // once 1000 ms is buffered and resumes after a rebuffer at 2500 ms. The renderer factory
        // and the player both dereference contextRef.get().
        DefaultRenderersFactory rendererFactory = new DefaultRenderersFactory(contextRef.get());
        player = new SimpleExoPlayer.Builder(contextRef.get(), rendererFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();
        player.setThrowsWhenUsingWrongThread(false); // as ExoPlayer 2.11 did: off-thread calls are only logged
        // playerListener is kept in a field so releasePlayer can remove this exact instance.
        playerListener = new PlayerEventListener();
        player.addListener(playerListener);

        // Add the analytics tracker
        player.addAnalyticsListener(new AnalyticsTracker());

        // For Display Caption
        textOutput = new CaptionTextOutput();
        // textOutput and metadataOutput are stored for the same reason, and are nulled by
        // releasePlayer after removal.
        player.addTextOutput(textOutput);

        //For Metadata
        metadataOutput = new MetadataListener();
        player.addMetadataOutput(metadataOutput);

        // The surface listener is registered only now, when a player exists for it to attach.
        surfaceView.setSurfaceChangeListener(new SurfaceCallback());

        Uri uri = Uri.parse(url);
        AnvtLog.d(LOG_TAG, "lastRequestedPlayURL: " + url);

        surfaceView.requestFocus();
        // Clearing here means the surface is attached only by onPlayerReady or SurfaceCallback for
        // this new session.
        player.clearVideoSurface(); // Ensure we don't have any leftover video surface when doing a full prepare

        // The switch has no default case. For any other format, no source is prepared while
        // playWhenReady and loadPending are still set, so onPeriodicUpdate's load timeout is what
        // ends that attempt.
        MediaSourceFactory mediaSourceFactory = null;
        switch (format) {
            case M3U8:
                mediaSourceFactory = new HlsMediaSource.Factory(dataSourceFactory);
                break;
            case DASH:
                mediaSourceFactory = new DashMediaSource.Factory(dataSourceFactory);
                break;
            case MP4:
                // MP4 uses progressive extraction with the default extractors, such as MP4 or TS
                // containers.
                mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory());
                break;
        }

        if (mediaSourceFactory != null) {
            // The DRM manager must be set on the factory before createMediaSource so the new
            // source picks it up.
            if (drmSessionManager != null) {
                mediaSourceFactory.setDrmSessionManager(drmSessionManager);
            }

            // Build a media source for the player
            MediaSource source = mediaSourceFactory.createMediaSource(uri);
            // DRM session errors reach handlePlayerError2 as DrmError through DrmEventHandler,
            // delivered on mainHandler.
            if (drmSessionManager != null) source.addDrmEventListener(mainHandler, new DrmEventHandler());

            // Add a listener for progressive load errors
            if (format == Playable.FormatType.MP4) {
                // Progressive load errors become fatal LoadError reports. HLS and DASH load errors
                // are only logged by MediaSourceLoadListener, which also tracks bitrate.
                source.addEventListener(mainHandler, new ProgressiveLoadErrorListener());
            } else {
                source.addEventListener(mainHandler, new MediaSourceLoadListener());
            }

            // Start profiling the prepare step
            AnvtProfiler.startMethodTracking("mediaPlayer.prepare");

            // When both ad references are set, the loader is bound to this player and the content
            // source is wrapped in AdsMediaSource. The content URI serves as the ads ID, and ad
            // media sources are built from the shared data source factory.
            if (adsLoader != null && adViewProvider != null) {
                adsLoader.get().setPlayer(player);
                source = new AdsMediaSource(source, new DataSpec(Uri.EMPTY), uri, new DefaultMediaSourceFactory(dataSourceFactory), adsLoader.get(), adViewProvider.get());
            }

            // Prepare the player
            player.prepare(source);

        }


        // Start playback as soon as the player is ready
        player.setPlayWhenReady(true);
        // The surface is made visible here; onPlayerReady may hide it again when ads are enabled.
        surfaceView.setVisibility(View.VISIBLE);

        // Save now so we can throw an error if the player stalls for too long
        prepareStartMs = System.currentTimeMillis();
        // prepareStartMs is recorded just before loadPending is set, so the timeout check never
        // reads a stale start time.
        loadPending = true;
    }
}
});
        // True means only that setup was scheduled. The state stays Idle until the first
        // STATE_READY.
        return true;
}

    /**
     * Only acts on a suspended live session with a player. Returns false otherwise so resume2 can
     * report failure.
     */
    private boolean resumeFromSuspend() {
        if (suspended && canSuspend && player != null) {
            // The work is posted and synchronized like prepare3. The return value below does not
            // wait for it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    synchronized (ExoMediaPlayer.this) {
                        // Handle exit if closed
                        if (isClosed()) {			// Handle sdk closing
                            AnvtLog.e(LOG_TAG, getClass() + " is called after being closed.");
                            return;
                        }

                        // Update player play status
                        JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.UPDATE_PLAY_PAUSE_ICON, null);

                        // Request a new video session
                        Bundle b = new Bundle();
                        // An empty bundle asks listeners to start a new video session, since the
                        // stopped stream counts as a break in the old one.
                        JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.REQUEST_RESTART_VIDEO_SESSION, b);

                        // Assume buffering
                        buffering = true;
                        // Buffering is assumed and the position baseline is reseeded, so
                        // onPeriodicUpdate ends buffering once the position moves away from this
                        // value.
                        lastPositionMs = player.getCurrentPosition();
                        suspended = false;
                        // Clearing pauseTimeMs with suspended means the next pause measures a
                        // fresh interval.
                        pauseTimeMs = -1;
                    }
                }
            });

            AnvtLog.d(LOG_TAG, "Media Player playback resumed");

            return true;
        } else {
            return false;
        }
    }

    /**
     * A null playable counts as not live, so pause2 leaves canSuspend false.
     */
    private boolean isLiveStream() {
        return playable != null && !playable.isVod();
    }

    private void suspendPlayback() {
        // suspended is set on the caller thread before posting. A second call before the stop runs
        // therefore does nothing.
        if (!suspended && canSuspend) {
            AnvtLog.d(LOG_TAG, "Media Player playback suspended");

            suspended = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    synchronized (ExoMediaPlayer.this) {
                        // Handle exit if closed
                        if (isClosed()) {			// Handle sdk closing
                            AnvtLog.e(LOG_TAG, getClass() + " is called after being closed.");
                            return;
                        }

                        // Stop the player
                        player.stop();
                    }
                }
            });

        }
    }

    private boolean shouldSuspend() {
        if ((state2 == PlayerState.Paused) && canSuspend && !suspended) {
            // Example: paused at pauseTimeMs = 1000000 and checked at 1095000 gives 95000 ms,
            // which is over 90000, so playback is suspended and true is returned.
            long pauseDurationMs = System.currentTimeMillis() - pauseTimeMs;
            if (pauseDurationMs > 90000) {
                // If we've been paused for 90 seconds, suspend playback.
                suspendPlayback();
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

	/**
	 * Called from start2 after the state becomes Playing. publishJalvilixMetadata then applies
	 * each payload instead of queuing it again.
	 */
	private void flushPendingMetadata() {

	    if (pendingMetadata != null) {
            AnvtLog.d(LOG_TAG, "flushPendingJalvilixMetadata: " + pendingMetadata.size());
            while (!pendingMetadata.isEmpty()) {
                // Payloads are removed from the head, so they are applied in the order they
                // arrived.
                JSONObject metadata = pendingMetadata.remove(0);
                publishJalvilixMetadata(metadata);
            }
        }
	}

	/**
	 * Getter method for our associated Playable object (represents current video to be played)
	 *
	 * @return                      Playable object, holding URL to current video
	 */
    private synchronized Playable getPlayable() {
        // Synchronized so publishJalvilixMetadata, which may run on an executor thread, reads
        // playable under the instance lock.
        return playable;
    }

    /**
     * Method to return the duration of the current media in milliseconds
     *
     * @return Long				Value representing duration in milliseconds
     */
    private Long queryDurationMs() {
		// This follows the same pattern as queryPositionMs. It returns 0 if the main
		// looper does not answer within TIMEOUT_SECONDS.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return getPlayerDuration();
		}
		// Same main-looper hand-off as queryPositionMs, with getPlayerDuration as the Callable.
		FutureTask futureTask = new FutureTask(this::getPlayerDuration);
		new Handler(Looper.getMainLooper()).post(futureTask);

		Long result = 0L;
		try {
			result = (Long)futureTask.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
		} catch (ExecutionException | InterruptedException | TimeoutException e) {
			AnvtLog.e(LOG_TAG, "Error getting player duration: " + e.getLocalizedMessage());
		}
		return result;
	}

    /**
     * Method to reset the state of our media player
     * Members are re-initialized to their original state, with cleanup done on those requiring it
     *
     */
    @Override
    public void reset() {
        // Handle exit if closed
        if (isClosed()) {			// Handle sdk closing
            AnvtLog.e(LOG_TAG, ExoMediaPlayer.class + " is called after being closed.");
            return;
        }

        // The player is released later on the main looper, while the fields below reset at once on
        // the calling thread. A prepare3 posted after this runs after the release.
        new Handler(Looper.getMainLooper()).post(this::releasePlayer);

        playable		= null;
        streamInfo		= new StreamInfo();
        adPlayback		= null;
        // -1 marks these values as unknown until new events arrive. getMediaInfo reports -1 until
        // the first size event.
        lastBitrate		= -1;
        lastPlayheadMs	= -1;
        lastPositionMs	= -1;
        videoWidth		= -1;
        videoHeight		= -1;
        canSuspend		= false;
        suspended		= false;
        pauseTimeMs		= -1;
        // Clearing originalUrl lets the next prepare2 capture its URL afresh.
        originalUrl		= null;
        if (drm != null) {
            // Releases the DRM instance acquired in prepare3 for the previous session.
            drm.release();
        }
        super.reset();
    }

    /**
     * Method to return length of media being played
     *
     * @return              Long value of milliseconds, representing length of current video
     */
    @Override
    public synchronized long getDuration() {
        // Handle exit if closed
        if (isClosed()) {			// Handle sdk closing
            AnvtLog.e(LOG_TAG, ExoMediaPlayer.class + " is called after being closed.");
            return 0;
        }

        // No player or playable yet means no duration, so 0 is returned without waiting on the
        // main looper.
        if (player == null || playable == null) {
            return 0;
        }
        if (adPlayback != null) {
            // The tracker reports seconds, so 12.5 becomes 12500 ms. The tracker's duration is
            // preferred over the player's whenever it exists.
            return (long)(adPlayback.getDuration() * 1000);
        }
        // The player is asked only in active states. The answer may take up to TIMEOUT_SECONDS
        // while this method holds the instance lock.
        if (EnumSet.of(PlayerState.Ready, PlayerState.Playing, PlayerState.Paused).contains(state2)) {
            return queryDurationMs();
        }
        return 0;
    }

    /**
     * Method to return current playback position in milliseconds
     *
     * @return          Long value representing playback position in milliseconds
     */
    @Override
	public synchronized long getPosition() {
		// Handle exit if closed
		if (isClosed()) {															// Handle sdk closing
			AnvtLog.e(LOG_TAG, ExoMediaPlayer.class + " is called after being closed.");
			return 0;
        }

        // Decide on which position to return based upon state and playback mode
        if (state2 == PlayerState.Idle) {
            return 0;
        } else if (adPlayback != null) {
            // With stream-tracked ads, the position is the last value set by onSegmentProgress
            // rather than the player timeline.
            return lastPlayheadMs;
        }
        return queryPositionMs();
	}

	/**
     * Method to return MediaPlayer information
     *
     * @return          JSONObject holding the video and view dimensions
     */
	@Override
	public JSONObject getMediaInfo() {
        // Values are -1 until the first onVideoSizeChanged after a reset. The view dimensions are
        // the fitted box, not the raw view size.
        JSONObject reportData = new JSONObject();
        try {
            reportData.put("width", videoWidth);
            reportData.put("height", videoHeight);
			reportData.put("viewWidth", viewWidth);
			reportData.put("viewHeight", viewHeight);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return reportData;
    }

    /**
     * Method to mute audio output from the player
     */
    @Override
    public synchronized boolean mute() {
        if (isClosed()) {
            AnvtLog.e(LOG_TAG, ExoMediaPlayer.class + " is called after being closed.");
            return false;
        }

        // Mute changes only the player's level, not the stored volume. unmute can therefore
        // restore the previous value by reapplying volume.
        if (player == null) {
            return false;
        }
        try {
            // Called on the caller's thread; prepare3 configured the player not to throw on
            // wrong-thread access.
            player.setVolume(0f);
            JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_MUTED, null);
            return true;
        } catch (IllegalStateException ex) {
            AnvtLog.e(LOG_TAG, "mute has failed: " + ex);
            return false;
        }
    }

    /**
     * Method to pause the player
     */
    @Override
    public synchronized boolean pause2() {
        // Handle exit if closed
        if (isClosed()) {			// Handle sdk closing
            AnvtLog.e(LOG_TAG, ExoMediaPlayer.class + " is called after being closed.");
            return false;
        }

        // Pausing is allowed only from Playing. Ready, Paused and Idle return false.
        if (state2 == PlayerState.Playing) {
            // Enable suspend if we're playing live TV
            canSuspend = isLiveStream();
            // The pause time is recorded here, on the caller thread, before the posted pause runs.
            pauseTimeMs = System.currentTimeMillis();
            // Pause on player thread
            new Handler(Looper.getMainLooper()).post(this::pausePlayer);
            // True is returned before pausePlayer runs, so the Paused state and VIDEO_PAUSED
            // follow slightly later.
            return true;
        } else {
            AnvtLog.e(LOG_TAG, "Pause video has failed for the current state: " + state2);
            return false;
        }
    }

    /**
     * Implementation specific funciton that is called from a thread that is used to check
     * the status of the player. In this function we look for possible problems with playback,
     * for instance buffering (stalled playback).
     */

    @Override
    public void onPeriodicUpdate() {
        // Handle exit if closed
        if (isClosed()) {			// Handle sdk closing
            AnvtLog.e(LOG_TAG, ExoMediaPlayer.class + " is called after being closed.");
            return;
        }

        // Throw an error if we're not pending load completion
        if (state2 == PlayerState.Idle) {
            // Example: with a configured threshold of 20000 ms, a prepare started at 0 that has
            // not reached Ready by 20001 ms produces ExcessiveBuffering once. loadPending is
            // cleared first, so the error fires a single time.
            if (loadPending && System.currentTimeMillis() - prepareStartMs > JalvilixConfig.getInstance().video.playerLoadThresholdMs) {
                loadPending = false;
                handlePlayerError2(new Exception("Player loading for too long"), ErrorType.ExcessiveBuffering);
            }
            // Idle ends the poll here, whether or not a load is pending.
            return;
        } else if (player == null) {
            AnvtLog.e(LOG_TAG, "Media Player unavailable. Trying to access getCurrentPosition(). Returning.");
            return;
        }

        // Check to see if we've been paused too long
        if (shouldSuspend()) {
            // After a suspend, the player is being stopped, so position checks are skipped for
            // this poll.
            return;
        }

        // May block this polling thread for up to TIMEOUT_SECONDS, and yields 0 on timeout.
        long ts = queryPositionMs();

        // Prevent begin or end flash from EXO LOAD Error for dead channels
        if (ts == -1) {
            return;
        }

        // Detect buffering or player hang
        if (lastPositionMs == 0) {
        	// Save position
            lastPositionMs = ts;
            // A baseline of 0 is treated as unset: the first poll only records the position and
            // resets the counter.
            samePositionCount = 0;
        } else {
        	// Check for buffering
        	// Start buffering
            if (lastPositionMs == ts && !buffering && state2 == PlayerState.Playing) {
                // Five consecutive polls with the same position while Playing and not already
                // buffering start a buffering period. The fifth identical reading publishes
                // VIDEO_BUFFERING_STARTED.
                if (++samePositionCount >= 5) {
                    buffering = true;
                    samePositionCount = 0;
	                JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_BUFFERING_STARTED, new Bundle());
                }
            }
            // End buffering
	        else if (buffering && lastPositionMs != ts) {
                // Any movement of the position ends an open buffering period at once.
                samePositionCount = 0;
                buffering = false;
                JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_BUFFERING_COMPLETED, new Bundle());
            } else {
                // Every other case clears the counter, so only consecutive identical readings
                // count toward buffering.
                samePositionCount = 0;
            }

            // Player hang detection
            if (state2 == PlayerState.Playing && lastPositionMs == ts) {
                // Hang detection counts unchanged positions: the error fires once stallPollCount
                // exceeds playerStallThresholdMs / SLEEP_INTERVAL_MS. With a 10000 ms threshold, that is 51
                // consecutive unchanged polls while Playing. The counter resets only once the
                // position moves again.
                if (++stallPollCount > JalvilixConfig.getInstance().video.playerStallThresholdMs / SLEEP_INTERVAL_MS) {
                    stallPollCount = 0;
                    // The stall error stops the player and moves to Idle, so the playhead is not
                    // published for this poll.
                    handlePlayerError2(new Exception("Stalled too long"), ErrorType.ExcessiveBuffering);
                    return;
                }
            } else if (lastPositionMs != ts && stallPollCount > 0) {
                // The stall counter restarts only when the position moves, not on pauses or state
                // changes.
                AnvtLog.e(LOG_TAG, "Err count reset");
                stallPollCount = 0;
            }

            // Save position
            lastPositionMs = ts;
        }

        // Check for local ad playback
        if (!isPlayingAd()) {
            // The tracker update is synchronized here, while isPlayingAd above ran outside the
            // lock so main-looper tasks needing the lock could finish.
            synchronized (this) {
                if (adPlayback != null && state2 == PlayerState.Playing) {
                    // Update position
                    adPlayback.updatePosition((double) ts / 1000.0);
                }
            }

            // Publish position if not buffering
            if (state2 == PlayerState.Playing && !buffering) {
                // Do not use the player timeline if we are using local ad playback
                if (adPlayback != null) {
                    // With a stream tracker, onSegmentProgress publishes the playhead, so the
                    // player timeline is not published as well.
                    return;
                }

                Bundle b = new Bundle();
                // "ts" and "position" carry the same value. Duration is fetched again through the
                // main looper, which may add another wait.
                b.putLong("ts", ts);
                b.putLong("position", ts);
                b.putLong("duration", queryDurationMs());
                JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_PLAYHEAD, b);
            }
        } else {
            AnvtLog.d(LOG_TAG, "Playing client-side ad...");
        }
    }

    /**
     * Method to restart (resume) player output
     *
     * @return          Boolean value indicating if operation was successful or not
     */
    @Override
    public synchronized boolean resume2() {
		// Handle exit if closed
		if (isClosed()) {			// Handle sdk closing
			AnvtLog.e(LOG_TAG, ExoMediaPlayer.class + " is called after being closed.");
			return false;
		}

        // A live pause longer than 90 s is suspended first, through shouldSuspend, and then
        // resumed through resumeFromSuspend.
        if (suspended || shouldSuspend()) {
            return resumeFromSuspend();
        } else {
            if (state2 == PlayerState.Ready) {
                // A prepared but never started session is resumed by starting it.
                return start2();
            } else if (state2 == PlayerState.Paused) {
                // Resume on player thread
                new Handler(Looper.getMainLooper()).post(this::resumePlayer);
                // The state and events change now, while the player resumes when the posted task
                // runs.
                setState(PlayerState.Playing, "resume()");
                JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_RESUMED, null);
                JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.UPDATE_PLAY_PAUSE_ICON, null);
                return true;
            } else {
                AnvtLog.e(LOG_TAG, "Resume video has failed for the current state: " + state2);
                return false;
            }
        }
    }

    /**
     * Method to start player output
     *
     * @return          Boolean value indicating if operation was successful or not
     */
    @Override
    public synchronized boolean start2() {
        // Handle exit if closed
        if (isClosed()) {			// Handle sdk closing
            AnvtLog.e(LOG_TAG, ExoMediaPlayer.class + " is called after being closed.");
            return false;
        }

        if (state2 == PlayerState.Ready) {
            // Show the video again if it's been hidden
            if (surfaceView.getVisibility() != View.VISIBLE) {
                // A hidden surface is revealed only when ads are off; with ads enabled it stays
                // hidden.
                if (!adsEnabled) {
                    setSurfaceVisibilityOnMain(View.VISIBLE);
                }
            }

            // Start playback on player thread
            new Handler(Looper.getMainLooper()).post(this::startPlayer);
            Bundle args = new Bundle();

            // The duration is sent as a double and is 0 if the main looper does not answer in
            // time.
            args.putDouble("duration", queryDurationMs());
            JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_STARTED, args);
            // Playing is set before flushing so the queued stream-info payloads are applied rather
            // than queued again.
            setState(PlayerState.Playing, "start()");
            flushPendingMetadata();

            // Content start is announced here only for plain streams. With a tracker,
            // onPositionUpdate announces each chapter instead.
            if (adPlayback == null && !playable.isAd()) {
                JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.STREAMINFO_CONTENT_STARTED, null);
            }

            // Bitrates seen while Idle were stored silently by the listeners; this publishes the
            // latest one now that playback has started.
            if (lastBitrate > 0) {
                Bundle b = new Bundle();
                b.putInt("bitrate", (int) lastBitrate);
                JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_BITRATE_CHANGED, b);
            }

            // Handle seeking if requested
            if (pendingSeekMs != -1L) {
                // A black screen is requested before the seek so the frame at the old position is
                // not shown.
                JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.SHOW_BLACK_SCREEN, new Bundle());
                player.seekTo(pendingSeekMs);
            }

            return true;
        } else {
            AnvtLog.e(LOG_TAG, "Start video has failed for the current state: " + state2);
            return false;
        }
    }

    /**
     * Method to stop player output
     *
     * @return          Boolean value indicating if operation was successful or not
     */
    @Override
    public boolean stop2() {
		// Handle exit if closed
		if (isClosed()) {			// Handle sdk closing
			AnvtLog.e(LOG_TAG, ExoMediaPlayer.class + " is called after being closed.");
			return false;
		}

        // Only active states can stop. Stop is not synchronized, unlike most other public methods.
        if (EnumSet.of(PlayerState.Ready, PlayerState.Playing, PlayerState.Paused).contains(state2)) {
            // Stop on player thread
            new Handler(Looper.getMainLooper()).post(this::stopPlayer);
            // Idle is set immediately, so a later STATE_ENDED from the player is ignored by
            // onPlaybackEnded.
            setState(PlayerState.Idle, "stop()");

			Bundle args = new Bundle();
			// "isStopped" separates a requested stop from a natural end, which publishes
			// VIDEO_ENDED without extras.
			args.putBoolean("isStopped", true);
			JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_ENDED, args);
            JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.UPDATE_PLAY_PAUSE_ICON, null);
            return true;
        } else {
            AnvtLog.d(LOG_TAG, "Stop is ignored. Current state: " + state2);
            return false;
        }
    }

    /**
     * Method to unmute audio output from the player
     *
     * @return          Boolean value indicating if operation was successful or not
     */

    @Override
    public synchronized boolean unmute() {
        // Handle exit if closed
        if (isClosed()) {			// Handle sdk closing
            AnvtLog.e(LOG_TAG, ExoMediaPlayer.class + " is called after being closed.");
            return false;
        }

        if (player == null) {
            return false;
        }
        try {
            // Reapplies the stored volume on the main looper, which restores the level from the
            // last setVolume call rather than a fixed level.
            new Handler(Looper.getMainLooper()).post(this::applyVolume);
            JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_UNMUTED, null);
            return true;
        } catch (IllegalStateException ex) {
            AnvtLog.e(LOG_TAG, "unmute has failed: " + ex);
            return false;
        }
    }

    /**
     * Method used to close the MediaPlayer (clean up and release resources)
     */
	@Override
	protected void close() {
	    // stop2 and reset each return early when isClosed() is true, so they are called before
	    // super.close().
	    stop2();
	    reset();
		super.close();

        // The factory and meter are dropped after the player release has been posted. A prepare3
        // after close returns at its closed check and never uses them.
        bandwidthMeter = null;
        dataSourceFactory = null;

		// Hiding the surface and dropping the track selector run on the main looper.
		new Handler(Looper.getMainLooper()).post(this::hideVideoSurface);
	}

    /**
     * Method used to define custom handling of error events
     *
     * @param ex                        ExoMediaPlayer exception indicating why error occured
     * @param error                     Enum representing the error
     */
    private void handlePlayerError2(Exception ex, ErrorType error) {
        // Handle exit if closed
        if (isClosed()) {			// Handle sdk closing
            AnvtLog.e(LOG_TAG, ExoMediaPlayer.class + " is called after being closed.");
            return;
        }

        // Ignore multiple errors
        if (inError) {
            // Ignore multiple errors
            AnvtLog.e(LOG_TAG, "Ignoring error as we are already in error state!");
            // Once inError is set, later errors are only logged. Calls from several listeners
            // therefore yield a single VIDEO_PLAYBACK_ERROR.
            return;
        }

        // Dump error
        Thread.dumpStack();
        // The stack is dumped both where the error was raised and where it was handled, to aid
        // debugging.
        ex.printStackTrace();

        // Set error state and reset stats
        inError = true;
        if (player != null) {
            // The player is stopped on whatever thread reported the error, which may be the
            // polling thread.
            player.stop();
        }
        setState(PlayerState.Idle, "handlePlayerError()");

        // Pass error to client app
        Bundle args = new Bundle();
        // err_what is the ErrorType ordinal, for example 3 for SourceError, and err_extra is
        // always -1 here.
        args.putInt("err_what", error.ordinal());
        args.putInt("err_extra", -1);
        args.putString("errorType", "PlayerError:" + error);
        args.putString("message", ex.getMessage());
        // Every error is marked as retryable.
        args.putBoolean("canRetry", true);

        JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_PLAYBACK_ERROR, args);
    }

    /**
     * Builds the stream tracker from the JSON "breaks" data. On a JSON error, adPlayback keeps its
     * previous value and false makes prepare2 stop.
     */
    private boolean initAdPlayback(JSONObject ret) {
        HlsParser p = new HlsParser();
        try {
            adPlayback = new com.jalvilix.androidsdk.player.hls.StreamTracker(p.parseAdInterstitials(ret), new StreamEventListener());
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Selects a variant from the master playlist text, downloads it and builds the tracker from
     * that variant. Any missing step returns false so prepare2 stops.
     */
    private boolean initVastAdPlayback(String url, String masterData) {
        MasterPlaylist master = new MasterPlaylist();

        // Parse master
        master.parse(url, masterData);

        // Select variant
        String variantUrl = master.selectVariantUrl();
        // No usable variant in the master means no tracker can be built.
        if (variantUrl == null) {
            return false;
        }

        // Download variant
        String variantData = JalvilixAsyncUtil.asyncWget(variantUrl, 10000);
        // A failed or timed-out download of the variant also aborts.
        if (variantData == null) {
            return false;
        }

        // Parse variant
        HlsParser p = new HlsParser();
        HlsParser.Playlist data = p.parse2(variantData);

        // The VAST metadata URL found in the variant is recorded on the stream info before
        // tracking starts.
        streamInfo.setVastMetaUrl(data.getVastMetaUrl(), false);
        // Both tracker paths share one StreamEventListener type, which receives the tracker's ad
        // and chapter callbacks.
        adPlayback = new com.jalvilix.androidsdk.player.hls.StreamTracker(data, new StreamEventListener());
        return true;
    }

    /**
     * Wrapper class that implements the Player.EventListener interface to receive the
     * ExoPlayer events.
     */
    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Source, renderer and unexpected errors are mapped to ErrorType values. Other types
            // reach no case and are not reported.
            switch (error.type) {
                case ExoPlaybackException.TYPE_SOURCE:
                    handlePlayerError2(error, ErrorType.SourceError);
                    break;
                case ExoPlaybackException.TYPE_RENDERER:
                    Exception ex2 = error.getRendererException();
                    // Decoder-related renderer failures become DecoderInitError, and other
                    // renderer failures become RendererInitError.
                    if (ex2 instanceof MediaCodecRenderer.DecoderInitializationException ||
                            ex2 instanceof DecoderException ||
                            ex2 instanceof SubtitleDecoderException) {
                        handlePlayerError2(error, ErrorType.DecoderInitError);
                    } else {
                        handlePlayerError2(error, ErrorType.RendererInitError);
                    }
                    break;
                case ExoPlaybackException.TYPE_UNEXPECTED:
                    handlePlayerError2(error, ErrorType.RuntimeError);
                    break;
            }
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            // Only HLS with a manifest gets playlist metadata. The cast to HlsManifest is inside
            // the try, so a failed cast is only logged.
            Object manifest = player.getCurrentManifest();
            if (playable != null && playable.getFormat() == Playable.FormatType.M3U8 && manifest != null) {
                try {
                    HlsMediaPlaylist mainPlaylist = ((HlsManifest) manifest).mediaPlaylist;
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    // Each timeline change starts a new single-thread executor, so the playlist
                    // download runs off the main looper.
                    executor.execute(() -> publishPlaylistMetadata(mainPlaylist));
                } catch (Exception ex) {
                    AnvtLog.w(LOG_TAG, String.format("Failed to retrieve Jalvilix Stream Metadata: %s", ex.getLocalizedMessage()));
                }
            }
        }

        /**
         * Runs on the executor thread. The properties are wrapped under
         * "jalvilixStreamMetadataJSON" so publishJalvilixMetadata applies its CDN and session
         * rules.
         */
        private void publishPlaylistMetadata(HlsMediaPlaylist playlist) {
            try {
                PlaylistMetadataExtractor metadataExtractor = new PlaylistMetadataExtractor(contextRef.get());
                JSONObject properties = metadataExtractor.downloadAndParse(playlist.baseUri).toJson();
                // An empty property set is not published.
                if (properties.length() > 0) {
                    AnvtLog.d(LOG_TAG, "Publishing Jalvilix metadata...");
                    JSONObject metadataObj = new JSONObject()
                            .put("jalvilixStreamMetadataJSON", properties);
                    publishJalvilixMetadata(metadataObj);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_READY:
                    // Only the first readiness after a prepare stops the profiler started in
                    // prepare3 and moves the state to Ready.
                    if (state2 == PlayerState.Idle) {
                        AnvtProfiler.stopMethodTracking("mediaPlayer.prepare");
                        onPlayerReady();
                    }
                    break;
                case Player.STATE_ENDED:
                    // Playback end goes through onPlaybackEnded, which ignores it when already
                    // Idle.
                    onPlaybackEnded();
                    break;
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray groups, TrackSelectionArray trackSelections) {
            // After close() clears the selector, track changes are ignored.
            if (trackSelector == null) {
                return;
            }
            MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (trackInfo == null) {
                return;
            }
            // Both checks can fire, but handlePlayerError2 ignores the second one because inError
            // is already set.
            if (trackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                handlePlayerError2(new Exception("Unsupported video track type"), ErrorType.UnsupportedTrackError);
            }
            if (trackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                handlePlayerError2(new Exception("Unsupported audio track type"), ErrorType.UnsupportedTrackError);
            }

            // For every text renderer with track groups, an override selecting track 0 of group 0
            // is applied. Captions from the first text group are therefore always selected.
            for (int i = 0; i < trackInfo.getRendererCount(); i++) {
                if (player.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                    DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(0, 0);
                    TrackGroupArray tga = trackInfo.getTrackGroups(i);
                    if (tga.length > 0) {
                        trackSelector.setParameters(trackSelector.buildUponParameters().setSelectionOverride(i, trackInfo.getTrackGroups(i), override));
                    }
                }
            }

            // The caption language list is rebuilt from scratch on each track change.
            tracks.clear();
            // Example: handled text tracks labelled none, "en" and none in that order produce
            // "UnknownCC1", "en", "UnknownCC2".
            int unlabeledCcCount = 0;
            for (int i = 0; i < trackInfo.getRendererCount(); i++) {
                if (player.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                    TrackGroupArray trackGroups = trackInfo.getTrackGroups(i);
                    if (trackGroups.length != 0) {
                        int trackGroupIndex = 0;
                        while (trackGroupIndex < trackGroups.length) {
                            TrackGroup trackGroup = trackGroups.get(trackGroupIndex);
                            for (int j = 0; j < trackGroup.length; j++) {
                                Format trackFormat = trackGroup.getFormat(j);
                                // Only tracks the renderer reports as FORMAT_HANDLED are listed,
                                // so captions the device cannot render are left out.
                                if (trackInfo.getTrackSupport(i, trackGroupIndex, j) == RendererCapabilities.FORMAT_HANDLED) {
                                    String language = trackFormat.language;
                                    if (language != null && !language.isEmpty()) {
                                        tracks.add(trackFormat.language);
                                    } else {
                                        unlabeledCcCount++;
                                        tracks.add(defaultCcLanguage + unlabeledCcCount);
                                    }
                                }
                            }
                            trackGroupIndex++;
                        }
                    }
                }
            }
            AnvtLog.d(LOG_TAG, "ClosedCaptionLanguageList is ready!");
        }
    }

    /**
     * Receives callbacks from the stream tracker built by prepare2. They mark the playable as ad
     * or content, publish ad pod, ad and chapter events, forward tracking URLs and seek the player
     * between blocks.
     */
    private class StreamEventListener implements AdPlaybackListener {

        /**
         * Event for smart xml
         */
        @Override
        public void onAdEvent(double ts, JSONObject ev) {

            // If the we are playing DASH stream
            if(playable!= null && playable.getFormat() == Playable.FormatType.DASH)
            {
                // Process player references in events
                AnvtLog.d("ANVDASH" , "onStreamStarted");

                // Applies to DASH only. The first entry of the "tracking" array is checked for a
                // "videoView" type, and a missing array throws and is logged.
                try {
                    JSONObject jsonObject = ev.getJSONArray("tracking").optJSONObject(0);
                    if(jsonObject != null && jsonObject.length() != 0)
                    {

                        if(jsonObject.optString("type").equalsIgnoreCase("videoView"))
                        {
                            Bundle bundle = new Bundle();
                            bundle.putString("type",jsonObject.getString("type") );
                            bundle.putString("url",jsonObject.getString("url"));
                            // The type and URL of the view beacon are forwarded for the smart XML
                            // event.
                            JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.EVENT_SMART_XML, bundle);
                        }
                    }
                    else
                        AnvtLog.e("ANVDASH","Tracking Array is empty. No tracking beacons found. . . ");
                } catch (JSONException e) {
                    AnvtLog.e(LOG_TAG,"Unable to parse video view json");
                }
            }
        }

        /**
         * This event is fired with the playback data of a VAST ad.
         */
        @Override
        public void onAdPlaybackData(JSONObject jsonAd, int adPodIndex, int numAds, double adPodContentTS, double adPodDuration, String type, double durations[], int adIndex, double adDuration) {
            AnvtLog.d("ANVHLS", "Vast ad started. podInx:" + adPodIndex + " numAds:" + numAds + " contentTs:" + adPodContentTS + " totDur: " + adPodDuration + " type:" + type + " adIndex:" + adIndex + " adDur:" + adDuration);
            // The VAST ad JSON is annotated with pod position, ad counts and durations and then
            // stored as a cue on the stream info.
            try {
                jsonAd.put("contentTS", adPodContentTS);
                jsonAd.put("adPodIndex", adPodIndex);
                jsonAd.put("type", type);
                jsonAd.put("realNumAds", numAds);
                jsonAd.put("pod_duration", adPodDuration);

                JSONArray jsonArray = new JSONArray();
                // The durations array is copied value by value into JSON as "realDurations".
                for (double i : durations) {
                    jsonArray.put(i);
                }

                jsonAd.put("realDurations", jsonArray);
                jsonAd.put("realAdIndex", adIndex);
                jsonAd.put("duration", adDuration);
                jsonAd.put("pod_duration", adPodDuration);
            } catch (JSONException e) {
                AnvtLog.e(LOG_TAG,"Unable to cast vast str to json");
                // If annotation fails, no cue is added for this ad.
                return;
            }

            streamInfo.addCue(jsonAd);
        }

        /**
         * This event is fired when an ad break is loaded
         */
        @Override
        public void onAdBreakLoaded(int seq, int numAds, double adPodDuration, double durations[], String type, double contentTs, JSONArray tracking) {

            // For non-DASH streams, nothing happens here, including the ad pod event below.
            if(playable.getFormat() != Playable.FormatType.DASH)
                return;

            // Process player references in events
            try {
                if(tracking != null) {
                    for (int index = 0; index < tracking.length(); index++) {
                        JSONObject jsonObject = tracking.getJSONObject(index);
                        if (jsonObject.optString("type", null) != null) {
                            // Each "breakStart" entry becomes a ping request carrying its URL.
                            if (jsonObject.optString("type").equalsIgnoreCase("breakStart")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("url", jsonObject.getString("url"));
                                bundle.putString("reason", "AdBreak-slot impression");
                                JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.EVENT_PING_REQUEST, bundle);
                            }
                        }
                    }
                }
            } catch(JSONException e) {
                e.printStackTrace();
                AnvtLog.e(LOG_TAG, "SmartXML parsing has failed.");
            }

            // Pods with no ads are logged nowhere and publish no event.
            if (numAds > 0) {
                StringBuilder builder = new StringBuilder();
                builder.append('[');
                for (int index = 0; index < durations.length; index++) {
                    // Example: durations {15.0, 30.5} are logged as "[15.00 | 30.50 ]". The
                    // English locale keeps the decimal point fixed.
                    builder.append(String.format(Locale.ENGLISH, "%.2f ", durations[index]));
                    if (index < durations.length - 1) {
                        builder.append("| ");
                    }
                }
                builder.append(']');
                AnvtLog.d("ANVDASH", "AdPodStarted: AdPodIndex:" + seq + " numAds:" + numAds + " type: " + type + " adPodDuration: " + adPodDuration + " durations:" + builder.toString());

                Bundle bundle = new Bundle();
                bundle.putDouble("duration", adPodDuration);
                bundle.putInt("numOfAds", numAds);
                bundle.putInt("adPodIndex", seq);
                bundle.putDoubleArray("durations", durations);
                bundle.putString("type", type);
                bundle.putDouble("contentTS", contentTs);
                JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.STREAMINFO_ADPOD_STARTED, bundle);
            }
        }

        /**
         * This event is fired when we are about to play an ad with the index and vast response.
         */
        @Override
        public void onAdResponse(int seq, double duration, JSONObject adInfo) {
            // The playable is marked as an ad before the DASH check, so HLS streams also get the
            // flag.
            playable.setAd(true);

            if(playable.getFormat() != Playable.FormatType.DASH)
                return;

            AnvtLog.d("ANVDASH", "AdStarted: AdIndex:" + seq + "  dur:" + duration + " adInfo: " + adInfo);

            Bundle vastAd = new Bundle();

            String adJson;
            VastAd vAd = null;
            try {
                // Parse incoming vast ad json string.
                JSONObject jsonObject = new JSONObject(adInfo.getString("adJson"));
                jsonObject.put("duration", (int) duration);
                vastAd.putString("adid", jsonObject.optString("ad_id", ""));
                vastAd.putString("adTitle", jsonObject.optString("ad_title", ""));
                adJson = jsonObject.toString();
                vastAd.putString("vast", adJson);
                // vAd stays null if parsing failed, which skips the icon and verification fields
                // below.
                vAd = new VastAd(jsonObject);
            } catch(JSONException e) {
                AnvtLog.e(LOG_TAG, "Could not export Ad Json Object from string.");
                e.printStackTrace();
            }
            // The incoming ad event is published even when parsing failed, carrying whichever keys
            // were set.
            JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.EVENT_INCOMING_VAST_AD, vastAd);

            ArrayList<String> clickTrackingArray = new ArrayList<String>();
            ArrayList<String> expandTrackingArray = new ArrayList<String>();
            ArrayList<String> collapseTrackingArray = new ArrayList<String>();
            String clickThroughUrl = "";
            try {
                // Parse incoming videoclick event json string.
                JSONArray jsonArray = adInfo.getJSONArray("tracking");
                // Entries are sorted by case-insensitive type. Several ClickThrough entries leave
                // the last URL.
                for(int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(index);
                    String strType = jsonObject.getString("type");

                    if(strType.equalsIgnoreCase("ClickTracking"))
                        clickTrackingArray.add(jsonObject.optString("url"));
                    else if(jsonObject.getString("type").equalsIgnoreCase("expand"))
                        expandTrackingArray.add(jsonObject.optString("url"));
                    else if(jsonObject.getString("type").equalsIgnoreCase("collapse"))
                        collapseTrackingArray.add(jsonObject.optString("url"));
                    else if(jsonObject.getString("type").equalsIgnoreCase("ClickThrough"))
                        clickThroughUrl = jsonObject.optString("url");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AnvtLog.e(LOG_TAG,"Error fetching ad tracking URLs");
            }

            Bundle b = new Bundle();
            // seq is sent incremented by one, so seq 0 is reported as 1.
            b.putInt("seq", seq + 1);
            b.putDouble("duration", duration);
            b.putString("clickThroughURL", clickThroughUrl);
            b.putStringArrayList("clickTrackingURL", clickTrackingArray);
            b.putStringArrayList("expand", expandTrackingArray);
            b.putStringArrayList("collapse", collapseTrackingArray);
            // Ads without a type default to "midroll".
            b.putString("type", adInfo.optString("type", "midroll"));
            if (vAd != null) {
                JSONArray jsonArray = vAd.getAdVerifications();
                JSONArray companions = vAd.getCompanionAds();
                // Missing verifications or companions are sent as the JSON text "[]" instead of
                // being left out.
                b.putString("verifications", (jsonArray != null) ? jsonArray.toString() : "[]");
                b.putString("companions", (companions != null) ? companions.toString() : "[]");

                b.putString("iconImageURL", vAd.getIconImageUrl());
                b.putString("iconClickThroughURL", vAd.getIconClickThroughUrl());
                // The casts require these getters to return ArrayList instances.
                b.putStringArrayList("iconClickTrackingURLs", (ArrayList<String>)vAd.getIconClickTrackingUrls());
                b.putStringArrayList("iconViewTrackingURLs", (ArrayList<String>)vAd.getIconViewTrackingUrls());
            }
            JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.STREAMINFO_AD_STARTED, b);
        }

        /**
         * This event is fired when an ad has ended.
         */
        @Override
        public void onStateChanged(int state) {
            AnvtLog.d("ANVHLS", "Ad ended. " + state);
            // Clears the ad flag that onAdResponse set.
            playable.setAd(false);
        }

        /**
         * Event for smart xml
         */
        @Override
        public void onTrackingReceived(JSONArray jsonArray) {
            // The log line is written before the DASH check, so it also appears for non-DASH
            // streams.
            AnvtLog.d("ANVDASH", "AdPod ended");

            if(playable.getFormat() != Playable.FormatType.DASH)
                return;

            // Process player references in events
            try {
                if(jsonArray != null) {
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(index);
                        if (jsonObject.optString("type", null) != null) {
                            // Each "breakEnd" entry is forwarded with its URL as an ad pod end
                            // event.
                            if(jsonObject.optString("type").equalsIgnoreCase("breakEnd")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("url", jsonObject.getString("url"));
                                bundle.putString("reason", "AdBreak-end impression");
                                JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.EVENT_AD_POD_END, bundle);
                            }
                        }
                    }
                }
            } catch(JSONException e) {
                e.printStackTrace();
                AnvtLog.e(LOG_TAG, "SmartXML parsing has failed.");
            }
        }

        /**
         * This event is fired when a content chapter starts.
         */
        @Override
        public void onPositionUpdate(int chapter, double duration, double startTime) {
            // Marks the playable as content and announces the chapter with its index, duration and
            // start, each truncated to int.
            playable.setAd(false);

            AnvtLog.d("ANVHLS", "Chapter started: index:" + chapter + " dur:" + duration);
            Bundle b = new Bundle();
            b.putInt("blockdur", (int) duration);
            b.putInt("block", chapter);
            b.putInt("blockStartTime", (int) startTime);

            JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.STREAMINFO_CONTENT_STARTED, b);
            // Chapter details are cleared for the new chapter.
            streamInfo.chapterInfo = new JSONObject();
        }

        /**
         * This event is fired when a chapter ends and tells whether it ended gracefully.
         */
        @Override
        public void onFlagChanged(int chapter, boolean graceful) {
            AnvtLog.d("ANVHLS", "Chapter ended: block " + chapter + " isGraceful: " + graceful);
        }


        /**
         * This event is fired when the player needs to seek from one block to another
         */
        @Override
        public void onAdPodStatus(double seekPos, int fromBlockIndex, int toBlockIndex) {
            AnvtLog.d("ANVHLS", "Player needs to seek to " + seekPos + " from: " + fromBlockIndex + " to " + toBlockIndex);
            Bundle b = new Bundle();
            b.putInt("fromBlockIndex", fromBlockIndex);
            b.putInt("toBlockIndex", toBlockIndex);
            // Block indexes and target are published with the seek start event before the seek is
            // posted.
            b.putDouble("seekPos", seekPos);

            // Trigger the Seek start event
            JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.EVENT_SEEK_STARTED, b);
            // Seek the media player on the main thread
            new Handler(Looper.getMainLooper()).post(() -> seekPlayer(seekPos));
        }

        private void seekPlayer(double seekPos) {
            // The target is in seconds and is converted here: 12.345 becomes 12345 ms.
            player.seekTo((long)(seekPos * 1000.0));
        }

        @Override
        public void onDurationsUpdated(double[] times, double[] durations) {
            AnvtLog.d(LOG_TAG, "Ad List: ");
            // Requires times to be at least as long as durations, since both are read by the same
            // index.
            for (int i = 0; i < durations.length; ++i) {
                AnvtLog.d(LOG_TAG, "\t " + durations[i] + "\t " + times[i]);
            }
            Bundle b = new Bundle();
            b.putDoubleArray("adlist", durations);
            JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.STREAMINFO_ADPOD_LIST, b);
        }

        @Override
        public void onSegmentProgress(double ts, double duration, double originalTs, int adIndex, int numAds) {
            // Seconds are converted to milliseconds: ts 63.2 gives 63200.
            long ots = (long) (originalTs * 1000.0);
            long tsLong = (long) (ts * 1000.0);

            Bundle b = new Bundle();
            b.putLong("ts", tsLong);
            b.putLong("ots", ots);
            b.putLong("position", tsLong);
            b.putLong("duration", (long)(duration * 1000.0));
            // Saved so getPosition returns the tracker playhead while adPlayback is set.
            lastPlayheadMs = tsLong;
            JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_PLAYHEAD, b);
        }

    }

    /**
     * Wrapper class that implements the methods under MediaSourceEventListener,
     */
    private class MediaSourceLoadListener implements MediaSourceEventListener {

        @Override
        public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            AnvtLog.i(LOG_TAG, "Load started.");
        }

        @Override
        public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
            // Load errors are only logged for HLS and DASH sources.
            AnvtLog.e(LOG_TAG, "Load error.");
        }

        @Override
        public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
            AnvtLog.e(LOG_TAG, "Upstream discarded.");
        }

        @Override
        public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
            // Only video or default track formats with a positive bitrate different from the last
            // one count. The value is stored even while Idle.
            if (mediaLoadData.trackFormat != null && (mediaLoadData.trackType == C.TRACK_TYPE_VIDEO || mediaLoadData.trackType == C.TRACK_TYPE_DEFAULT) && (lastBitrate != mediaLoadData.trackFormat.bitrate && mediaLoadData.trackFormat.bitrate > 0)) {
                lastBitrate = mediaLoadData.trackFormat.bitrate;
                // The event is published only in active states; start2 republishes a value stored
                // earlier.
                if (EnumSet.of(PlayerState.Ready, PlayerState.Playing, PlayerState.Paused).contains(state2)) {
                    Bundle b = new Bundle();
                    b.putInt("bitrate", mediaLoadData.trackFormat.bitrate);
                    JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_BITRATE_CHANGED, b);
                }
            }
        }
    }

    /**
     * Wrapper class that implements the methods under MediaSourceEventListener,
     * specifically for progressive load errors
     */
    private class ProgressiveLoadErrorListener implements MediaSourceEventListener{

        @Override
        public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
            // Every progressive load error, including canceled loads, is reported as a fatal
            // LoadError.
            handlePlayerError2(error, ErrorType.LoadError);
        }

    }

    /**
     * Wrapper class that implements the AnalyticsListener interface. We use this class
     * for tracking bitrate and video size changes.
     */
    private class AnalyticsTracker implements AnalyticsListener {

        @Override
        public void onDecoderInputFormatChanged(EventTime eventTime, int trackType, Format format) {
            // No track type is checked here, so any decoder format with a new positive bitrate
            // updates lastBitrate.
            if (format != null && (lastBitrate != format.bitrate && format.bitrate > 0)) {
                lastBitrate = format.bitrate;
                // While Idle, the bitrate is stored without publishing; start2 sends it later.
                if (!EnumSet.of(PlayerState.Ready, PlayerState.Playing, PlayerState.Paused).contains(state2)) {
                    return;
                }

                Bundle b = new Bundle();
                b.putInt("bitrate", format.bitrate);
                JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_BITRATE_CHANGED, b);
            }
        }

        @Override
        public void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // Handle exit if sdk is closed
            if (isClosed()) {			// Handle sdk closing
                AnvtLog.e(LOG_TAG, AnalyticsTracker.class + " is called after being closed.");
                return;
            }

            videoWidth = width;
            videoHeight = height;
            // Screen metrics cap the measured view size below.
            DisplayMetrics displayMetrics = contextRef.get().getResources().getDisplayMetrics();

            // Clamp view to screen size
            viewWidth = Math.min(surfaceView.getMeasuredWidth(), displayMetrics.widthPixels);
            viewHeight = Math.min(surfaceView.getMeasuredHeight(), displayMetrics.heightPixels);

            // Use measured view dimensions to calculate resulting size
            double aspectRatio = (double)videoWidth/(double)videoHeight;
            // Candidate 1 fills the view height and derives the width from the video aspect ratio.
            int    heightCandidate1 = viewHeight;
            int    widthCandidate1  = (int)(aspectRatio * (double)viewHeight);
            // Candidate 2 fills the view width and derives the height from the inverse ratio.
            int    widthCandidate2  = viewWidth;
            int    heightCandidate2 = (int)(((double)videoHeight/(double)videoWidth) * (double)viewWidth);
            Rect   footprintResult1 = new Rect(0, 0, widthCandidate1, heightCandidate1);
            Rect   footprintResult2 = new Rect(0, 0, widthCandidate2, heightCandidate2);

            // Example, landscape view 1920x1200 with 1280x720 video: candidate 1 is 2133x1200 and
            // too wide, so 1920x1080 is used. Example, portrait view 1080x1920 with 1920x1080
            // video: candidate 2 is 1080x607 and fits, so it is used.
            if (viewWidth > viewHeight) {
                if (footprintResult1.width() <= viewWidth) {
                    viewWidth = widthCandidate1;
                    viewHeight = heightCandidate1;
                } else {
                    viewWidth = widthCandidate2;
                    viewHeight = heightCandidate2;
                }
            } else {
                if (footprintResult2.height() <= viewHeight) {
                    viewWidth = widthCandidate2;
                    viewHeight = heightCandidate2;
                } else {
                    viewWidth = widthCandidate1;
                    viewHeight = heightCandidate1;
                }
            }

            Bundle b = new Bundle();
            b.putInt("width", videoWidth);
            b.putInt("height", videoHeight);
            b.putInt("viewWidth", viewWidth);
            b.putInt("viewHeight", viewHeight);
            AnvtLog.d(LOG_TAG, "VideoSizeTest:: VIDEOVIEW_SIZE_CHANGED: " + width + " | " + height);
            // Both the decoded size and the fitted view size are published together.
            JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEOVIEW_SIZE_CHANGED, b);
        }
    }

    /**
     * Wrapper class that implements the DefaultDrmSessionEventListener, which consists of a collection of
     * methods that account for various DRM session events.
     */
    private class DrmEventHandler implements DrmSessionEventListener {

        @Override
        public void onDrmKeysLoaded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
            // Do nothing.
        }

        @Override
        public void onDrmSessionManagerError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, Exception e) {
            // DRM session errors are the only DRM events acted on; key loads, restores and
            // removals are ignored.
            handlePlayerError2(e, ErrorType.DrmError);
        }


        @Override
        public void onDrmKeysRestored(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
            // Do nothing.
        }

        @Override
        public void onDrmKeysRemoved(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
            // Do nothing.
        }

    }

    /**
     * Implementation of TextOutput interface, used for handling closed captioning
     * and sending the caption text to the caption textbox
     */
    private static class CaptionTextOutput implements TextOutput {
        @Override
        public void onCues(List<Cue> cues) {
            // Example: cues "Hello" and "World" become "Hello\nWorld", and the trailing newline is
            // cut by substring. An empty list clears the caption box.
            if (cues.size() > 0) {
                StringBuilder text = new StringBuilder();
                for (Cue cue : cues) {
                    text.append(cue.text);
                    text.append('\n');
                }
                Bundle bundle = new Bundle();
                bundle.putString("caption", text.substring(0, text.length() - 1));
                // Captions from this output are always flagged as not CEA-608.
                bundle.putBoolean("is608", false);
                JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.REQUEST_CC_PRINT_TO_TEXTBOX, bundle);
            } else {
                JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.REQUEST_CC_CLEAR_FROM_TEXTBOX, null);
            }
        }

    }

    private class MetadataListener implements MetadataOutput {

        @Override
        public void onMetadata(Metadata metadata) {

            // Handle exit if closed
            if (isClosed()) {			// Handle sdk closing
                AnvtLog.e(LOG_TAG, MetadataListener.class + " is called after being closed.");
                return;
            }

            // We need a playable to handle metadata
            if (playable == null) {
                // Metadata is dropped while no playable is set, for example between reset and
                // prepare.
                return;
            }

            for (int index = 0; index < metadata.length(); index++) {
                final Metadata.Entry entry = metadata.get(index);
                // PRIV frames publish only the owner string's bytes as timed metadata.
                if (entry instanceof PrivFrame) {
                    PrivFrame frame = (PrivFrame) entry;
                    publishTimedMetadata(frame.owner.getBytes());
                } else if (entry instanceof GeobFrame && adPlayback == null) {
                    GeobFrame frame = (GeobFrame) entry;
                    try {
                        // The frame bytes are decoded with the platform default charset before
                        // JSON parsing.
                        JSONObject metadataObject = new JSONObject(new String(frame.data));
                        metadataObject = ANVUtilityFunctions.parseANVMetadata(metadataObject);
                        publishJalvilixMetadata(metadataObject);
                    } catch (JSONException ex) {
                        // Data that is not JSON is passed on raw as timed metadata.
                        publishTimedMetadata(frame.data);
                    }
                } else if (entry instanceof EventMessage && adPlayback == null) {
                    // Handle event message metadata
                    EventMessage frame = (EventMessage) entry;
                    try {
                        JSONObject metadataObject = new JSONObject(new String(frame.messageData));
                        metadataObject = ANVUtilityFunctions.parseANVMetadata(metadataObject);
                        publishJalvilixMetadata(metadataObject);
                    } catch (JSONException ex) {
                        publishTimedMetadata(frame.messageData);
                    }
                }
            }
        }
    }

    private void publishJalvilixMetadata(JSONObject payload) {
        // Calls getPosition for the log line. It takes the instance lock and may wait on the main
        // looper.
        AnvtLog.d(LOG_TAG, "time:" + getPosition() + " publishJalvilixMetadata: " + payload);

        Playable p = getPlayable();
        if (p == null) {
            return;
        }

        if (payload.has("jalvilixStreamInfo")) {
            // Stream-info payloads are queued while Idle with a live queue, and
            // flushPendingMetadata replays them after start2 sets Playing.
            if (state2 == PlayerState.Idle && pendingMetadata != null) {
                pendingMetadata.add(payload);
                return;
            }

            // A missing value counts as "master". Only "ad", in any case, marks the playable as an
            // ad.
            String streamInfoType = payload.optString("jalvilixStreamInfo", "master");
            p.setAd(streamInfoType.equalsIgnoreCase("ad"));

            streamInfo.updateStreamInfo(streamInfoType, payload);
        }

        // Jalvilix stream cue
        if (payload.has("jalvilixStreamCue")) {
            try {
                // The cue arrives as a JSON string inside the payload; it defaults to type
                // "midroll" before being stored.
                JSONObject cue = new JSONObject(payload.getString("jalvilixStreamCue"));
                cue.put("type", cue.optString("type", "midroll"));
                streamInfo.addCue(cue);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        // Jalvilix stream id
        if (payload.has("jalvilixStreamId")) {
            String newStreamId = payload.optString("jalvilixStreamId", streamInfo.streamId);
            // EVENT_STREAM_CHANGED fires only when the ID differs from the stored one, ignoring
            // case.
            if (!streamInfo.streamId.equalsIgnoreCase(newStreamId)) {
                streamInfo.streamId = payload.optString("jalvilixStreamId", streamInfo.streamId);
                JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.EVENT_STREAM_CHANGED, new Bundle());
            }
        }

        // Raw timed metadata
        if (payload.has("jalvilixTimedMetadata")) {
            try {
                // The embedded string is republished as raw timed metadata bytes.
                publishTimedMetadata(payload.getString("jalvilixTimedMetadata").getBytes());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (payload.has("jalvilixStreamMetadataJSON")) {
            Bundle b = new Bundle();
            // Jalvilix metadata
            JSONObject metadataJson = payload.optJSONObject("jalvilixStreamMetadataJSON");
            if (metadataJson != null) {
                if (metadataJson.has("jalvilixCDNProvider")) {
                    String newCdnProvider = metadataJson.optString("jalvilixCDNProvider", streamInfo.cdnProvider);
                    // Requires streamInfo.cdnProvider and sessionId to be non-null, since
                    // equalsIgnoreCase is called on them.
                    if (!streamInfo.cdnProvider.equalsIgnoreCase(newCdnProvider)) {
                        streamInfo.cdnProvider = metadataJson.optString("jalvilixCDNProvider", streamInfo.cdnProvider);
                        b.putString("jalvilixCDNProvider", streamInfo.cdnProvider);
                    }
                }
                if (metadataJson.has("jalvilixSessionID")) {
                    String newSessionId = metadataJson.optString("jalvilixSessionID", streamInfo.sessionId);
                    if (!streamInfo.sessionId.equalsIgnoreCase(newSessionId)) {
                        streamInfo.sessionId = metadataJson.optString("jalvilixSessionID", streamInfo.sessionId);
                        b.putString("jalvilixSessionID", streamInfo.sessionId);
                    }
                }
            }

            // One event carries every changed value. If nothing changed, nothing is published.
            if (b.size() > 0) {
                JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.EVENT_JALVILIX_STREAM_METADATA_CHANGED, b);
            }
        }
    }

    /**
     * For each URL, downloads the DASH manifest and returns the URL from its Location element, or
     * the input URL when none is found. prepare2 runs it and waits for the result.
     */
    private static class DashManifestResolver extends AsyncTask<URL, Void, URL[]> {

        @Override
        protected URL[] doInBackground(URL... urls) {
            // Starting from a copy means entries without a Location keep their original URL.
            URL[] resolvedRurls = urls.clone();
            InputStreamReader manifestStreamReader = null;
            XmlPullParser manifestXmlParser = null;
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                for (int i = 0; i < urls.length; i++) {
                    manifestXmlParser = factory.newPullParser();
                    URL url = new URL(urls[i].toString());
                    manifestStreamReader = new InputStreamReader(url.openConnection().getInputStream());
                    manifestXmlParser.setInput(manifestStreamReader);
                    // Moves to the first event, so a manifest whose first tag is not MPD is left
                    // unresolved.
                    manifestXmlParser.next();

                    if (XmlPullParserUtil.isStartTag(manifestXmlParser, "MPD")) {
                        while (true) {
                            manifestXmlParser.next();
                            if (XmlPullParserUtil.isStartTag(manifestXmlParser, "Location")) {
                                final URL resolvedUrl = new URL(manifestXmlParser.nextText());
                                // With several Location elements, the last one read wins.
                                resolvedRurls[i] = resolvedUrl;
                            }

                            if (XmlPullParserUtil.isEndTag(manifestXmlParser, "MPD")) {
                                break;
                            }
                        }
                    }
                }

            } catch (XmlPullParserException | IOException ex) {
                // An error stops processing of the remaining URLs, but the entries resolved so far
                // are still returned.
                ex.printStackTrace();
            } finally {
                if (manifestStreamReader != null) {
                    try {
                        manifestStreamReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return resolvedRurls;
        }

    }

    @Override
    public double getPlaybackSpeed(double position) {
        // Returns -1 when there is no tracker. Otherwise it returns what the tracker's
        // getStartTime gives for position.
        if (adPlayback == null) return -1;
        return adPlayback.getStartTime(position);
    }

    @Override
	public void setAdsEnabled(boolean value) {
	    // Disabling ads while Ready with a hidden surface shows it again, before the base class
	    // records the new value.
	    if (state2 == PlayerState.Ready) {
	    	if ((surfaceView.getVisibility() != View.VISIBLE) && !value) {
	    		setSurfaceVisibilityOnMain(View.VISIBLE);
			}
	    }

	    super.setAdsEnabled(value);
	}

    /**
     * Method to start new playback session
     *
     * @param playable          Object that holds URL to video to play
     * @return                  Indicator of succesfull playback initialization
     */
	@Override
	public synchronized boolean prepare2(Playable playable) {
		if (isClosed()) {																		// Handle sdk closing
			AnvtLog.e(LOG_TAG, ExoMediaPlayer.class + " is called after being closed.");
			return false;
        }

		// A buffering period still open from the last session is closed before reset clears state.
		if (buffering) {
		    JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_BUFFERING_COMPLETED, new Bundle());
        }

        // Force cleanup
        reset();

        URL url = playable.getCurrentPlayURL();
        // originalUrl is captured when null and cleared by reset. RestartTV seeks rebuild from
        // the URL given to the latest prepare, not from a resolved one.
        if (originalUrl == null) {
            // Captured only while null, so a RestartTV call to prepare2 keeps the URL from the
            // first prepare.
            originalUrl = url;
        }

        if (url == null) {
            AnvtLog.e(LOG_TAG, "Invalid Play URL");
            return false;
        }

        boolean success = true;
        // MP4 skips the playlist download, session lookup and ad tracking below.
        if (playable.getFormat() != Playable.FormatType.MP4) {
            String stringUrl = url.toString();

            // Example: live with seekTo 90000 ms gives 90, appended as "&ts_play_at=90" when the
            // URL already has a query, or "?ts_play_at=90" when it does not.
            if (!playable.isVod() && playable.getExtraInfo().getLong("seekTo") > 0) {
                // RestartTV seeking
                long seekToSecs = playable.getExtraInfo().getLong("seekTo") / 1000;
                AnvtLog.d(LOG_TAG, "Starting stream at " + seekToSecs);
                if (stringUrl.indexOf('?') != -1) {
                    stringUrl += "&ts_play_at=" + seekToSecs;
                } else {
                    stringUrl += "?ts_play_at=" + seekToSecs;
                }
            }

            // Download the playlist to extract the session ID from it
            String playlist = JalvilixAsyncUtil.asyncWget(stringUrl, 10000);
            // No master playlist means no session can start, so the failure is reported as
            // NetworkError.
            if (playlist == null) {
                handlePlayerError2(new Exception("Couldn't get master file"), ErrorType.NetworkError);
                return false;
            }

            // Attempt to parse the Jalvilix playable JSON data for the session ID
            JSONObject playlistAsJson = null;
            try {
                // For an M3U8 body, the session ID is the "i" query parameter of the first line
                // that starts with "http". It is null if that parameter is absent.
                if (playlist.startsWith("#EXTM3U")) {
                    // Attempt to parse regular session ID
                    String[] lines = playlist.split("\n");
                    for (int i = 0; i < lines.length; ++i) {
                        if (lines[i].startsWith("http")) {
                            Uri parsedPlayableUrl = Uri.parse(lines[i]);
                            sessionId = parsedPlayableUrl.getQueryParameter("i");
                            break;
                        }
                    }
                } else {
                    // Attempt to parse Jalvilix playable JSON data
                    playlistAsJson = new JSONObject(playlist);

                    // A JSON body with "master_m3u8" redirects to that URL, takes "session_id" and
                    // downloads the real playlist.
                    String m3u8Url = playlistAsJson.optString("master_m3u8", null);
                    if (m3u8Url != null) {
                        stringUrl = m3u8Url;
                        sessionId = playlistAsJson.optString("session_id");
                        playlist = JalvilixAsyncUtil.asyncWget(stringUrl, 10000);
                    }
                }
            } catch (JSONException e) {
                // Not JSON data; keep the playlist as it is
            }

            // If we're playing a DASH manifest, resolve it
            if (playable.getFormat() == Playable.FormatType.DASH) {
                try {
                    DashManifestResolver resolver = new DashManifestResolver();
                    // get() blocks this thread until the resolver finishes. On failure, the
                    // unresolved URL is kept.
                    URL dashResolvedUrl = resolver.execute(new URL(stringUrl)).get()[0];
                    stringUrl = dashResolvedUrl.toString();
                } catch (InterruptedException | ExecutionException | MalformedURLException e) {
                    e.printStackTrace();
                }
            }

            //update the currentPlayUrl
            try {
                // Storing the rewritten URL makes prepare3 play the redirected, resolved or
                // ts_play_at URL.
                playable.setCurrentPlayUrl(new URL(stringUrl));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // VOD with the advanced experience builds a tracker. DASH JSON with "breaks" uses
            // initAdPlayback, and every other case parses the playlist with initVastAdPlayback.
            if (playable.isVod() && JalvilixConfig.getInstance().video.isAdvancedVodExperienceEnabled) {
                // Use the ad breaks of the JSON data for DASH, otherwise track the ads of the HLS variant
                success = playlistAsJson != null && playlistAsJson.has("breaks")
                        && playable.getFormat() == Playable.FormatType.DASH
                        ? initAdPlayback(playlistAsJson) : initVastAdPlayback(stringUrl, playlist);
            }

        }

        // A failed tracker setup stops here, before playable is stored or the player is built.
        if (!success) {
            return false;
        }

        // playable is stored only now, because prepare3 reads it for the URL and format.
        this.playable = playable;
        return prepare3();
    }

    /**
     * Method to perform tasks on the main thread post from secondary thread
     *
     * @param visibility        View visibility options - Invisible, Visible, Gone
     */
    private void setSurfaceVisibilityOnMain(final int visibility) {
		// Lets code on other threads change surface visibility, since views must be touched on the
		// main thread.
		new Handler(Looper.getMainLooper()).post(() -> setSurfaceVisibility(visibility));
	}

	/**
	 * Method to scrub a video to a certain position
	 *
	 * @param position      Time offset within current video to seek to
	 * @return	Boolean value indicating success of request
	 */
    @Override
    public synchronized boolean seekTo(long position) {
        // Ensure sdk is operational
        if (isClosed()) {
            AnvtLog.e(LOG_TAG, ExoMediaPlayer.class + " is called after being closed.");
            return false;
        }

        // Restart the stream at the requested position if we are playing live content, otherwise let the media player seek
        if (playable != null && !playable.isVod()) {
            AnvtLog.d(LOG_TAG, "RestartTV: Trying to seek to " + position);

            // Using restartTV
            String stringUrl = originalUrl.toString();

            // position is in ms. prepare2 divides by 1000 to give seconds for ts_play_at, so
            // 5000 becomes 5.
            playable.getExtraInfo().putLong("seekTo", position);
            URL url;
            try {
                url = new URL(stringUrl);
                // The play URL is reset to originalUrl so the previous ts_play_at is not appended
                // twice.
                playable.setCurrentPlayUrl(url);
            } catch (MalformedURLException e) {
                AnvtLog.e(LOG_TAG, "RestartTV seeking has failed.");
                e.printStackTrace();
                return false;
            }

            // Start the stream again
            prepare2(playable);
            // Returns true once prepare2 has been called, whatever it returned.
            return true;
        }

		// Stored first so that a seek requested before Ready is replayed by onPlayerReady.
		pendingSeekMs = position;

		try {
			if (EnumSet.of(PlayerState.Ready, PlayerState.Playing, PlayerState.Paused).contains(state2)) {
				// Seek to position in current source
				if (adPlayback != null) {
					// The tracker takes seconds, so 5000 ms is passed as 5.0.
					adPlayback.seekTo((double)position / 1000.0);
				} else {
				    player.seekTo(position);
				}
				// Cleared after a direct seek so onPlayerReady does not repeat it.
				pendingSeekMs = -1L;
				return true;
			}
		} catch (IllegalStateException ex) {
			return false;
		}

		// Outside the active states the target stays pending and false is returned.
		AnvtLog.e(LOG_TAG, "Seek video has failed. state: " + state2);
		return false;
	}

    /**
     * Method to set output volume of the player
     *
     * @param volume        Float value indicating what level to set output volume to
     * @return			 Boolean value indicating success of request
     */
    @Override
    public synchronized boolean setVolume(float volume) {
        // Ensure sdk is operational
        if (isClosed()) {
            AnvtLog.e(LOG_TAG, ExoMediaPlayer.class + " is called after being closed.");
            return false;
        }

        // Stored even without a player, so a later unmute applies it.
        this.volume = volume;
        if (player == null) {
            return false;
        }

        try {
            player.setVolume(volume);
            Bundle b = new Bundle();
            b.putFloat("volume", volume);
            JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_VOLUME_CHANGED, b);
            return true;
        } catch (IllegalStateException ex) {
            AnvtLog.e(LOG_TAG, "mute has failed: " + ex);
            return false;
        }
    }

    private static DataSource.Factory createDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter) {
		// HTTP requests use the proxy user agent, 8000 ms connect and read timeouts, and allow
		// redirects between HTTP and HTTPS.
		DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(JalvilixNetwork.proxyServerUserAgent, bandwidthMeter, 8000, 8000, true);
		// The default factory serves local file, asset and content URIs itself and sends network
		// URIs to the HTTP factory.
		return new DefaultDataSourceFactory(context, bandwidthMeter, httpDataSourceFactory);
    }

    private void setSurfaceVisibility(int visibility) {
        if (surfaceView != null) {
	        surfaceView.setVisibility(visibility);
        }
	}

	/**
	 * Method to publish timed metadata
	 * @param rawData 		Data to publish
	 */
    private void publishTimedMetadata(byte[] rawData) {
        // Timed metadata is dropped when no player exists. The timestamp is the player position at
        // publish time, in milliseconds.
        if (player != null) {
            Bundle b = new Bundle();
            b.putByteArray("metadata", rawData);
            b.putLong("timestamp", player.getCurrentPosition());
            JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.EVENT_NEW_METADATA, b);
        }
    }

}
