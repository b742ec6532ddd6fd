/*
 * Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher), which no registry
 * here serves. Only the members that the app calls.
 */
package com.firebase.jobdispatcher;

public final class Trigger {
    final int windowStart;
    final int windowEnd;

    private Trigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    /** A window in seconds from now. */
    public static Trigger executionWindow(int windowStart, int windowEnd) {
        // Unchecked in this stub, unlike the real method; the driver runs a negative start at
        // once.
        return new Trigger(windowStart, windowEnd);
    }
}
