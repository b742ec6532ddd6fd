package com.jalvilix.androidsdk.player;

/**
 * Lifecycle state shared by the media player implementations.
 */
public abstract class PlayerLifecycle {

    /**
     * READY here only means not closed; it is separate from the playback PlayerState.
     */
    protected enum LifecycleState { READY, CLOSED }
    protected LifecycleState state = LifecycleState.READY;

    /**
     * Tells the media player it will no longer be accessed.
     */
    protected void close() {
        // Once closed, no code shown here ever returns the state to READY, so closing is one-way.
        state = LifecycleState.CLOSED;
    }

    protected boolean isClosed() {
        return state == LifecycleState.CLOSED;
    }

    /**
     * Called when the application and / or video should pause.
     */
    protected void onPause() {

    }
    /**
     * Called when the application and / or video should resume.
     */
    protected void onResume() {

    }

    /**
     * Resets state to default.
     */
    protected abstract void reset();
}
