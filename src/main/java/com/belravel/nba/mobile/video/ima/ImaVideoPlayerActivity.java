/*
 * Holds one mutable static counter that is zero when the class first loads and that any code may
 * change.
 */
package com.belravel.nba.mobile.video.ima;

/** What the video players share: the videos played since the last pre-roll ad, in this run of the app. */
public class ImaVideoPlayerActivity
{
    public static int PLAYS_SINCE_AD = 0;
}
