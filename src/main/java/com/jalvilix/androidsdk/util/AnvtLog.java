/*
 * Routes SDK log lines to android.util.Log under the caller's tag, and holds the current session
 * through a weak reference that setPlayer replaces.
 */
package com.jalvilix.androidsdk.util;

import android.util.Log;

import com.jalvilix.androidsdk.player.JalvilixVideoSession;

import java.lang.ref.WeakReference;

/**
 * SDK log front: every SDK log line goes through here to android.util.Log.
 */
public class AnvtLog {
    /** The session the SDK plays in, once a player is set up. */
    public static WeakReference<JalvilixVideoSession> player = new WeakReference<>(null);

    public static void setPlayer(JalvilixVideoSession session) {
        player = new WeakReference<>(session);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null"; the same holds for all four
        // levels.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
