/*
 * Foreground service that plays one stream at a time. Callers set the static url and streamName
 * before starting it. Each start command releases any earlier player, marks buffering and prepares
 * a new MediaPlayer asynchronously. onPrepared starts playback and switches the flags to playing,
 * and any error stops the service. onDestroy then resets every flag and streamId and reports the
 * stop reason to the listeners. State lives in static fields, so screens read it without binding.
 */
package com.belravel.common.android.radio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the radio stream at {@link #url} in the foreground (platform MediaPlayer) and tells its
 * listeners when buffering starts, playing starts and playback stops.
 */
public class RadioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener
{
    /**
     * Volatile, so any thread reads the latest write. Each flag is written on its own, not as one
     * atomic state.
     */
    public static volatile boolean RUNNING, BUFFERING, PLAYING;
    public static String url, streamName;
    /** The id of the stream that was started last, "" while none plays. */
    public static String streamId = "";

    public enum RadioStoppageReason { STOPPED, ERROR }

    public interface RadioServiceListener
    {
        void onStopped(RadioStoppageReason reason);

        void onStarted();

        void onBufferingStarted();
    }

    /**
     * Every access goes through a static synchronized method, so the class lock guards this list.
     */
    private static final List<RadioServiceListener> listeners = new ArrayList<>();
    private static final String CHANNEL = "radio";
    private MediaPlayer player;
    /**
     * Reported to listeners on destroy. It starts as STOPPED and only onError changes it.
     */
    private RadioStoppageReason stoppage = RadioStoppageReason.STOPPED;

    public static synchronized void addRadioListener(RadioServiceListener listener)
    {
        // Null and duplicate listeners are ignored, so each registered listener gets one call per
        // event.
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public static synchronized void removeRadioListener(RadioServiceListener listener)
    {
        listeners.remove(listener);
    }

    public static synchronized void clearRadioListeners()
    {
        listeners.clear();
    }

    public static synchronized boolean isRegisteredListener(RadioServiceListener listener)
    {
        return listeners.contains(listener);
    }

    private static synchronized List<RadioServiceListener> listeners()
    {
        // Copy taken under the lock. Callbacks iterate it, so a listener can add or remove itself
        // during a callback without a ConcurrentModificationException.
        return new ArrayList<>(listeners);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder b;
        // From API 26 a notification needs a channel; creating a channel that already exists
        // leaves it unchanged, so this runs on every start.
        if (Build.VERSION.SDK_INT >= 26)
        {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Radio", NotificationManager.IMPORTANCE_LOW));
            b = new Notification.Builder(this, CHANNEL);
        }
        else
            b = new Notification.Builder(this);
        // The service goes foreground before any playback work. Notification id 1 is reused on
        // each start, so the notification is replaced, not added.
        startForeground(1, b.setContentTitle(streamName).setSmallIcon(android.R.drawable.ic_media_play).build());
        // A new start while playing drops the old player, so only one stream plays.
        if (player != null)
            player.release();
        RUNNING = true;
        BUFFERING = true;
        PLAYING = false;
        // Listeners hear about buffering before the player is even created.
        for (RadioServiceListener l : listeners())
            l.onBufferingStarted();
        try
        {
            player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            player.setOnPreparedListener(this);
            player.setOnErrorListener(this);
            player.setDataSource(url);
            player.prepareAsync();
        }
        catch (Exception e)
        {
            // Any failure while setting up the player takes the same path as a player error: the
            // reason becomes ERROR and the service stops.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        // Runs once prepareAsync has finished preparing the stream.
        mp.start();
        BUFFERING = false;
        PLAYING = true;
        for (RadioServiceListener l : listeners())
            l.onStarted();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        stoppage = RadioStoppageReason.ERROR;
        stopSelf();
        // Returning true marks the error as handled, so MediaPlayer does not also call an
        // OnCompletionListener.
        return true;
    }

    @Override
    public void onDestroy()
    {
        if (player != null)
            player.release();
        player = null;
        // Flags and streamId are reset before listeners run, so their updateRadioButtonState sees
        // the stopped state.
        RUNNING = BUFFERING = PLAYING = false;
        streamId = "";
        stopForeground(true);
        for (RadioServiceListener l : listeners())
            l.onStopped(stoppage);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Started service only; binding returns no interface.
        return null;
    }
}
