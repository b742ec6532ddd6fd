package com.jalvilix.androidsdk.analytics2;

/**
 * Playback states used by the analytics managers.
 */
enum PlaybackState {

    // stopped
    PLAYBACK_STATE_STOP,

    // we are in some state which is buffering
    // includes prepare and seek activities
    PLAYBACK_STATE_BUFFERING,

    // we are playing video
    PLAYBACK_STATE_PLAYING,

    // paused by api call or program
    PLAYBACK_STATE_PAUSED,

    // we are playing ad
    PLAYBACK_STATE_AD_IN_PROGRESS
}
