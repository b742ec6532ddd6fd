/*
 * Wraps the platform VideoView so that one list of PlayerCallback objects hears every playback
 * event. The constructor installs prepared, completion and error listeners that pass each event to
 * every registered callback. The start, pause and stopPlayback overrides add their own
 * notification after the base call. On preparation, the stored seek listener and a buffering info
 * listener are attached to the new MediaPlayer, onPrepared goes out, and then start runs, so
 * callbacks always hear onPlay right after onPrepared.
 */
package com.belravel.nba.mobile.video.ima;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * A video view that plays a path as soon as it is prepared and tells its callbacks about playing,
 * pausing, stopping, buffering, the end and errors.
 */
public class ImaVideoView extends VideoView implements VideoPlayerInterface
{
    /**
     * Duplicates are kept, so a callback added twice hears each event twice.
     */
    private final List<PlayerCallback> callbacks = new ArrayList<>();
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener;

    public ImaVideoView(Context context)
    {
        this(context, null);
    }

    public ImaVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOnPreparedListener(player -> {
            // The seek listener is read only here, so one set after preparation takes effect at
            // the next prepare.
            player.setOnSeekCompleteListener(seekCompleteListener);
            player.setOnInfoListener((mp, what, extra) -> {
                // Each dispatch walks a copy, so a callback that adds another during an event does
                // not disturb the loop; the new one hears only later events.
                for (PlayerCallback callback : new ArrayList<>(callbacks))
                {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
                        callback.onBufferingStart();
                    else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
                        callback.onBufferingEnd();
                }
                // False tells the MediaPlayer that the info was not handled here.
                return false;
            });
            for (PlayerCallback callback : new ArrayList<>(callbacks))
                callback.onPrepared();
            // Playback begins on its own once prepared, through the override below, so onPlay
            // follows onPrepared.
            start();
        });
        setOnCompletionListener(player -> {
            for (PlayerCallback callback : new ArrayList<>(callbacks))
            {
                // Each callback gets onVideoEnded and then onCompleted before the next callback
                // hears either.
                callback.onVideoEnded();
                callback.onCompleted();
            }
        });
        setOnErrorListener((player, what, extra) -> {
            for (PlayerCallback callback : new ArrayList<>(callbacks))
            {
                // For example, what 1 and extra -1004 give "error 1 (-1004)".
                callback.onVideoError("error " + what + " (" + extra + ")");
                callback.onError();
            }
            // True marks the error as handled, so the MediaPlayer does not also call the
            // completion listener and VideoView shows no error dialog of its own.
            return true;
        });
    }

    public void addPlayerCallback(PlayerCallback callback)
    {
        callbacks.add(callback);
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener)
    {
        seekCompleteListener = listener;
    }

    @Override
    public void start()
    {
        super.start();
        for (PlayerCallback callback : new ArrayList<>(callbacks))
            callback.onPlay();
    }

    @Override
    public void pause()
    {
        super.pause();
        for (PlayerCallback callback : new ArrayList<>(callbacks))
            callback.onPause();
    }

    @Override
    public void stopPlayback()
    {
        super.stopPlayback();
        for (PlayerCallback callback : new ArrayList<>(callbacks))
            callback.onStop();
    }
}
