/*
 * Lists fourteen player lifecycle events: session start, error and end, bitrate update, pause,
 * play, seek start and end, ad pod, ad load, start and end, and buffering start.
 */
package com.jalvilix.androidsdk.analytics2;

enum ConvivaEvent {
    CONVIVA_SESSION_START,
    CONVIVA_SESSION_ERROR,
    CONVIVA_SESSION_END,
    CONVIVA_BITRATE_UPDATE,
    CONVIVA_PLAYER_PAUSED,
    CONVIVA_PLAYER_PLAYING,
    CONVIVA_PLAYER_SEEK_START,
    CONVIVA_PLAYER_SEEK_END,
    CONVIVA_AD_POD_START,
    CONVIVA_AD_LOAD,
    CONVIVA_AD_START,
    CONVIVA_AD_END,
    CONVIVA_AD_POD_END,
    CONVIVA_BUFFERING_START
}
