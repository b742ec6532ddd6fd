/*
 * Declares the events a player reports; every method has an empty default, so an implementer
 * overrides only the events it needs.
 */
package com.belravel.nba.mobile.video.ima;

/** A video player that tells its callbacks what playback does. */
public interface VideoPlayerInterface
{
    interface PlayerCallback
    {
        default void onPlay() {}

        default void onPause() {}

        default void onStop() {}

        default void onBufferingStart() {}

        default void onBufferingEnd() {}

        default void onVideoEnded() {}

        /**
         * ImaVideoView passes text such as "error 1 (-1004)" here, followed by onError.
         */
        default void onVideoError(String message) {}

        /** The video is ready and starts. */
        default void onPrepared() {}

        default void onCompleted() {}

        default void onError() {}
    }
}
