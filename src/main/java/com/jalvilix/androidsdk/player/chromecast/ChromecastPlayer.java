/*
 * Plays a Playable on a connected Cast device through the Cast framework's RemoteMediaClient.
 * prepare2 resets the player and builds a MediaInfo whose custom data carries a payload made from
 * the playable's "upload_id" and "seekTo" extras. It then posts a Load message to a main-looper
 * Handler. The handler looks up the current cast session's client, attaches a one-shot status
 * listener and the shared progress listener, and loads the media with autoplay from the saved
 * position. Progress callbacks keep playPosition current, and close writes it back into the
 * playable's "seekTo" extra so a later prepare2 of the same playable resumes there.
 */
package com.jalvilix.androidsdk.player.chromecast;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.player.MediaPlayerAbstraction;
import com.jalvilix.androidsdk.player.playlist.Playable;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.UtilitiyChromecastFunctions;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Chromecast video player.
 */
public class ChromecastPlayer extends MediaPlayerAbstraction {
    private static final String TAG = "JalvilixChromecastPlayer";

    /**
     * Held weakly so the player does not keep the context alive; each load step reads it again
     * with get().
     */
    private final WeakReference<Context> contextRef;

    /**
     * Client of the cast session used by the last successful load, and null until then; close uses
     * it to detach the progress listener.
     */
    private RemoteMediaClient remoteMediaClient;
    // One progress listener, moved to each load's client and taken off at close.
    private final ProgressListenerImpl progressListener = new ProgressListenerImpl();

    private Playable currentPlayable;
    private String customPayloadName;

    // Extra data passed into the custom data payload.
    private JSONObject extraPayload;

    /**
     * Latest progress in milliseconds from the Cast progress callback; reset sets it to zero and
     * close copies it into the playable's extras.
     */
    private long playPosition;

    /**
     * Handler on the main looper that runs the load, so the Cast calls happen on the main thread
     * whichever thread calls prepare2.
     */
    private Handler handler;

    /**
     * Creates a Chromecast player for the given context.
     *
     * @param context Context.
     */
    public ChromecastPlayer(Context context) {
        this.contextRef = new WeakReference<>(context);

        // The handler is created here so it exists before any prepare2 call posts to it.
        initHandler();
        startEventThread();
    }

    @Override
    public synchronized void close() {
        // Saves the last reported position as "seekTo" so that preparing this playable again
        // starts the load at the same point; for example, progress of 42000 ms becomes a seekTo of
        // 42000.
        if (currentPlayable != null) {
            currentPlayable.getExtraInfo()
                           .putLong("seekTo", playPosition);
        }
        if (remoteMediaClient != null) {
            // Detaching the listener stops the client from writing into this player after close.
            remoteMediaClient.removeProgressListener(progressListener);
        }

        super.close();
    }

    @Override
    public synchronized void reset() {
        // Clears the per-playable state; prepare2 calls this before it sets the new playable.
        currentPlayable = null;
        playPosition = 0;

        super.reset();
    }

    /**
     * Sets the name passed into the chromecast custom payload.
     */
    public void setCustomPayloadName(String customPayloadName) {
        this.customPayloadName = customPayloadName;
    }

    public void setExtraPayload(JSONObject extraPayload) {
        this.extraPayload = extraPayload;
    }

    @Override
    public boolean prepare2(Playable playable) {
        if (isClosed()) {
            AnvtLog.e(TAG, ChromecastPlayer.class + " is called after being closed.");
            return false;
        }

        // reset sets playPosition to zero, so a position reported for the previous media cannot be
        // saved against the new playable.
        reset();

        currentPlayable = playable;

        JSONObject customPayload;

        // Payload with a custom name
        if (customPayloadName != null && customPayloadName.length() > 0) {
            customPayload = UtilitiyChromecastFunctions
                    .getChromecastCustomPayload(JalvilixConfig.getInstance().anvack,
                                                            playable.getExtraInfo().getString("upload_id"),
                                                            (int) playable.getExtraInfo().getLong("seekTo"),
                                                            this.extraPayload,
                                                            this.customPayloadName);

        }
        // Payload without a custom name
        else {
            customPayload = UtilitiyChromecastFunctions
                    .getChromecastCustomPayload(JalvilixConfig.getInstance().anvack,
                                                            playable.getExtraInfo().getString("upload_id"),
                                                            (int) playable.getExtraInfo().getLong("seekTo"),
                                                            this.extraPayload, null);
        }

        setState(PlayerState.Idle, "prepare()");

        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);

        // The stream type follows isVod, buffered for on-demand and live otherwise. The content
        // type is the format's MIME type; for example, M3U8 gives "application/x-mpegurl".
        MediaInfo mediaInfo = new MediaInfo.Builder("http://127.0.0.1/index.html")
                .setStreamType(
                        (playable.isVod() ?
                         MediaInfo.STREAM_TYPE_BUFFERED :
                         MediaInfo.STREAM_TYPE_LIVE)
                              )
                .setContentType(playable.getFormat()
                                        .getMimeType())
                .setMetadata(movieMetadata)
                .setCustomData(customPayload)
                .build();

        Bundle messageParams = new Bundle();
        messageParams.putParcelable("mediaInfo", mediaInfo);
        // Bundle.getLong returns 0 when "seekTo" was never set, so a fresh playable loads from the
        // start.
        messageParams.putLong("seekTo",
                              playable.getExtraInfo()
                                      .getLong("seekTo", 0));

        // The load is posted rather than run inline. The message's what is the MessageType
        // ordinal, which handleMessage matches.
        handler.obtainMessage(MessageType.Load.ordinal(), messageParams)
               .sendToTarget();

        return true;
    }

    @Override
    public boolean start2() {
        return false;
    }

    @Override
    public boolean pause2() {
        return false;
    }

    @Override
    public boolean resume2() {
        return false;
    }

    @Override
    public boolean stop2() {
        return false;
    }

    @Override
    public double getPlaybackSpeed(double speed) {
        return 0;
    }

    @Override
    public boolean setVolume(float volume) {
        return false;
    }

    @Override
    public boolean mute() {
        return false;
    }

    @Override
    public boolean unmute() {
        return false;
    }

    @Override
    public boolean seekTo(long position) {
        return false;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public long getPosition() {
        return 0;
    }

    @Override
    public JSONObject getMediaInfo() {
        return null;
    }

    @Override
    public void onPeriodicUpdate() {

    }

    private void initHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Drops loads that were posted before close but handled after it.
                if (isClosed()) {
                    AnvtLog.e(TAG, getClass() + " is called after being closed.");
                    return;
                }

                int messageOrdinal = msg.what;
                Bundle messageData = (Bundle) ((msg.obj == null) ? null : msg.obj);

                if (MessageType.Load.matchesOrdinal(messageOrdinal)) {
                    // CastContext, SessionManager, cast session and client are checked in turn. If
                    // one is missing, the code logs which level failed and abandons the load
                    // without changing remoteMediaClient.
                    if (CastContext.getSharedInstance(contextRef.get()) == null) {
                        AnvtLog.e(TAG, "load() is failed, CastContext is not available");
                        return;
                    }

                    if (CastContext.getSharedInstance(contextRef.get())
                                   .getSessionManager() == null) {
                        AnvtLog.e(TAG, "load() is failed, SessionManager is not available");
                        return;
                    }

                    if (CastContext.getSharedInstance(contextRef.get())
                                   .getSessionManager()
                                   .getCurrentCastSession() == null) {
                        AnvtLog.e(TAG, "load() is failed, CastSession is not available");
                        return;
                    }

                    if (CastContext.getSharedInstance(contextRef.get())
                                   .getSessionManager()
                                   .getCurrentCastSession()
                                   .getRemoteMediaClient() == null) {
                        AnvtLog.e(TAG, "load() is failed, RemoteMediaClient is not available");
                        return;
                    }

                    // Removes the listener from the previous client first, so a session change
                    // does not leave an old client still updating playPosition.
                    if (remoteMediaClient != null) {
                        remoteMediaClient.removeProgressListener(progressListener);
                    }
                    remoteMediaClient = CastContext.getSharedInstance(contextRef.get())
                                                   .getSessionManager()
                                                   .getCurrentCastSession()
                                                   .getRemoteMediaClient();
                    // A new status listener is added on every load; it removes itself after its
                    // first update.
                    remoteMediaClient.addListener(new MediaListener());
                    // Progress is reported about every 100 ms, which sets how often playPosition
                    // can change.
                    remoteMediaClient.addProgressListener(progressListener, 100L);

                    // Autoplay starts playback once the media is loaded, at the "seekTo" position
                    // carried in the message.
                    MediaLoadOptions options = new MediaLoadOptions.Builder()
                                                                           .setAutoplay(true)
                                                                           .setPlayPosition(messageData.getLong(
                                                                                   "seekTo")).build();
                    MediaInfo mediaInfo = messageData.getParcelable("mediaInfo");
                    remoteMediaClient.load(mediaInfo, options);
                }
            }
        };
    }

    private enum MessageType {
        Load;

        /**
         * Matches Message.what, which prepare2 sets to this ordinal.
         */
        public boolean matchesOrdinal(int ordinal) {
            return ordinal() == ordinal;
        }
    }

    private class MediaListener implements RemoteMediaClient.Listener {
        @Override
        public void onStatusUpdated() {
            // The listener removes itself on its first update, so the listeners added on each load
            // do not pile up on the client.
            remoteMediaClient.removeListener(this);
        }

        @Override
        public void onMetadataUpdated() {

        }

        @Override
        public void onQueueStatusUpdated() {

        }

        @Override
        public void onPreloadStatusUpdated() {

        }

        @Override
        public void onSendingRemoteMediaRequest() {

        }

        @Override
        public void onAdBreakStatusUpdated() {

        }
    }

    private class ProgressListenerImpl implements RemoteMediaClient.ProgressListener {
        @Override
        public void onProgressUpdated(long progressMs, long durationMs) {
            // Keeps only the latest position; durationMs is not used.
            playPosition = progressMs;
        }
    }
}
