/*
 * Schedules one-shot callbacks on a single lazily started background thread shared by every
 * Timeout, and offers a polling wait that blocks the caller. A timeout is armed in its
 * constructor, so setTimeout both creates and starts it; cancel removes it.
 */
package com.jalvilix.androidsdk.util;

import android.os.Handler;

/**
 * A one-shot timer on a background looper thread, and a blocking wait for a condition.
 */
public class Timeout {
    private static final long POLL_MS = 20;
    /**
     * Created on first use and never stopped; all callbacks run one at a time on its thread.
     */
    private static Handler handler;
    private final Runnable tick;
    private volatile boolean cancelled;

    private Timeout(final long periodMs, final Callback callback) {
        tick = new Runnable() {
            @Override
            public void run() {
                // Covers a run already dequeued when cancel happens.
                if (cancelled) return;
                callback.call(null);
            }
        };
        handler().postDelayed(tick, periodMs);
    }

    private static synchronized Handler handler() {
        if (handler == null) {
            android.os.HandlerThread thread = new android.os.HandlerThread("JalvilixTimeout");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    /** Calls the callback once after periodMs unless cancelled; a caller that repeats schedules again. */
    public static Timeout setTimeout(long periodMs, Callback callback) {
        return new Timeout(periodMs, callback);
    }

    public void cancel() {
        cancelled = true;
        handler().removeCallbacks(tick);
    }

    /** Blocks until the callback answers true or timeoutMs have passed; true when it did. */
    public static boolean waitUntilSuccess(Callback condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked at least once, even with a timeout of 0; only Boolean.TRUE
        // counts as success.
        while (!Boolean.TRUE.equals(condition.call(null))) {
            if (System.currentTimeMillis() >= end) return false;
            try {
                // Polls every 20 ms, so a 100 ms timeout checks about six times.
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
        return true;
    }
}
