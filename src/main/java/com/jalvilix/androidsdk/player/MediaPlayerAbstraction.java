/*
 * Holds the state shared by the media player implementations and runs a background poll that
 * drives them. startEventThread starts a thread that sleeps SLEEP_INTERVAL_MS between passes and
 * calls the subclass's onPeriodicUpdate on each pass until the lifecycle is closed. Because of
 * that, state2, buffering, stallPollCount and samePositionCount are read and changed both from
 * that thread and from the control methods. close waits briefly for the thread and then marks the
 * lifecycle closed. reset clears the per-video flags and counters and returns playback to Idle,
 * while the ad settings are only stored here.
 */
package com.jalvilix.androidsdk.player;

import com.jalvilix.androidsdk.player.playlist.Playable;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.ui.AdViewProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class MediaPlayerAbstraction extends PlayerLifecycle {

    private static final String LOG_TAG = "g";

    /**
     * Playback stages, separate from the lifecycle state in PlayerLifecycle. In VrMediaPlayer,
     * Idle covers loading, stopped, ended and failed.
     */
    public enum PlayerState { Idle, Ready, Playing, Paused }
    /**
     * Poll period of the event thread, so five polls run per second; subclasses divide millisecond
     * thresholds by it to get poll counts.
     */
    public static final int    SLEEP_INTERVAL_MS = 200;
    /**
     * close() divides this by 90, giving its 1000 ms join wait.
     */
    protected static final int DEFAULT_TIMEOUT_MS = 90000;

    protected PlayerState state2 = PlayerState.Idle; // Use setState() to change the state.
    /**
     * Consecutive frozen-position polls while playing; VrMediaPlayer reports buffering when this
     * reaches five.
     */
    protected int samePositionCount = 0;
    /**
     * Used for stall detection. It is compared against playerStallThresholdMs divided by
     * SLEEP_INTERVAL_MS.
     */
    protected int stallPollCount = 0; // Number of consecutive polls that found the position unchanged.
    protected boolean buffering; // tracking buffering events
    protected boolean inError; // We have an error from the component.
    protected boolean adsEnabled;
    /**
     * Last level given to setVolume; mute in VrMediaPlayer leaves it untouched so unmute can
     * restore it.
     */
    protected float volume = .9f;
    /**
     * Set by startEventThread; close() skips the join while it is still null.
     */
    protected Thread eventThread;
    /**
     * Weak references do not keep the loader or provider alive, so get() may return null once they
     * are collected.
     */
    protected WeakReference<ImaAdsLoader> adsLoader;
    protected WeakReference<AdViewProvider> adViewProvider;

    public abstract double getPlaybackSpeed(double defaultRate);
    public abstract JSONObject getMediaInfo();
    public abstract boolean setVolume(float vol);
    public abstract boolean seekTo(long mSec);
    public abstract boolean prepare2(Playable playable);
    public abstract long getDuration();
    public abstract long getPosition();
    public abstract boolean start2();
    public abstract boolean stop2();
    public abstract boolean mute();
    public abstract boolean unmute();
    public abstract boolean pause2();
    public abstract boolean resume2();
    public abstract void onPeriodicUpdate(); // Called from the event thread on every poll.

    /**
     * Cleared by reset().
     */
    protected List<String> tracks = new ArrayList<>();

    public float getVolume() {
        return volume;
    }

    /**
     * Get current player list of tracks.
     */
    public String[] getTracks() {
        // toArray fills a new array, so callers cannot change the list through it; an empty list
        // gives an empty array.
        return tracks.toArray(new String[tracks.size()]);
    }

    public boolean getAdsEnabled() {
        return adsEnabled;
    }

    /**
     * Sets the player state and logs the transition.
     */
    protected void setState(PlayerState newState, String message) {
        // Logs before the assignment so the message shows both the old and the new state.
        AnvtLog.d(LOG_TAG, "Set state: " + state2 + " -> " + newState + "\t " + message);
        state2 = newState;
    }

    protected PlayerState getState() {
        return state2;
    }

    /*=============================================================================================
	 *							Event loop
	 *=============================================================================================*/
    protected void startEventThread() {
        Runnable eventThreadRunnable = new Runnable() {
            @Override
            public void run() {
                long counter = 0;
                // Tests the lifecycle flag rather than playback state, so polling continues
                // through Idle and ends only after close().
                while (!isClosed()) {
                    try {
                        // An interrupt only cuts the sleep short; the loop then checks isClosed as
                        // usual.
                        Thread.sleep(SLEEP_INTERVAL_MS);
                    } catch (InterruptedException e) {
                    }
                    if (isClosed()) { // The player was closed while we were sleeping.
                        AnvtLog.d(LOG_TAG, "Stopping periodic event handler.");
                        break;
                    }
                    if (state2 == PlayerState.Idle) {
                        // counter grows only in Idle, so the wait is logged on the first idle poll
                        // and then every 100 idle polls, about every 20 seconds.
                        if (counter % 100 == 0) {
                            AnvtLog.d(LOG_TAG, "Waiting in state: " + state2);
                        }
                        counter++;
                    }
                    // Runs in every playback state, Idle included; the subclass decides per state
                    // what to do.
                    onPeriodicUpdate();
                }
                AnvtLog.d(LOG_TAG, "Stopped periodic event handler.");
            }
        };
        eventThread = new Thread(eventThreadRunnable);
        eventThread.setName("MediaPlayerAbstraction");
        eventThread.start();
    }
    /**
     * Waits up to one second for the event thread to finish, then marks the instance closed.
     **/
    @Override
    protected void close() {
        try {
            if (eventThread != null) {
                // Waits 90000 / 90 = 1000 ms; if the thread is still running then, close carries
                // on regardless.
                eventThread.join(DEFAULT_TIMEOUT_MS/90);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.close();
    }

    @Override
    public void reset() {
        // A closed player keeps its last flags, counters and state.
        if (isClosed()) {
            AnvtLog.e(LOG_TAG, getClass() + " is called after being closed.");
            return;
        }

        // inError must be false again, or the next video's first error would be dropped by the
        // subclass.
        inError = false;
        buffering = false;
        stallPollCount = 0;
        samePositionCount = 0;
        tracks.clear();
        setState(PlayerState.Idle, "resetComponent()");
    }

    public void setAdsEnabled(boolean enabled) {
        adsEnabled = enabled;
    }

    /**
     * Each call replaces the earlier reference.
     */
    public void setAdsLoader(ImaAdsLoader loader) {
        adsLoader = new WeakReference<>(loader);
    }

    public void setAdViewProvider(AdViewProvider provider) {
    	adViewProvider = new WeakReference<>(provider);
    }
}
