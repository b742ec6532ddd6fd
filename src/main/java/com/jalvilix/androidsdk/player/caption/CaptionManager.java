/*
 * Keeps one static caption URL for the whole process; each call replaces the previous one,
 * whichever player set it.
 */
package com.jalvilix.androidsdk.player.caption;

/** The external (sidecar) caption file of the item that plays, when the UI shows external captions. */
public class CaptionManager {
    private static String captionUrl;

    public static void setCaptionUrl(String url) {
        captionUrl = url;
    }
}
