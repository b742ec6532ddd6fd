/*
 * Groups two single-method listeners that a player's owner implements to hear when the ad or the
 * content finishes.
 */
package com.belravel.nba.mobile.video.ima;

/** The parts of a video played with pre-roll ads that a player's owner hears about. */
public class ImaVideoPlayer
{
    public interface OnAdCompleteListener
    {
        void onAdComplete();
    }

    public interface OnContentCompleteListener
    {
        void onContentComplete();
    }
}
