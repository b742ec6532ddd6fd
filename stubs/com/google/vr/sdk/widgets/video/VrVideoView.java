// Stand-in for the Google VR SDK's 360-degree video widget (not served at any version; a
// renderer that is not rebuilt here). It renders nothing: loading a video reports a load error
// to the event listener; the playback calls only keep the position and volume they are given.
package com.google.vr.sdk.widgets.video;

import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;

import java.io.IOException;

public class VrVideoView extends FrameLayout {
    public static class Options {
        public int inputFormat;
    }

    private VrVideoEventListener listener;
    private long position;
    private float volume = 1f;

    public VrVideoView(Context context) {
        super(context);
    }

    public void setEventListener(VrVideoEventListener listener) {
        this.listener = listener;
    }

    public void setInfoButtonEnabled(boolean enabled) {
    }

    public void loadVideo(Uri uri, Options options) throws IOException {
        if (listener != null) listener.onLoadError("360 video rendering is not available: " + uri);
    }

    public void playVideo() {
    }

    public void pauseVideo() {
    }

    public void seekTo(long positionMs) {
        position = positionMs;
    }

    /**
     * Always 0 in this stub; the real view gives the loaded video's length.
     */
    public long getDuration() {
        return 0;
    }

    public long getCurrentPosition() {
        // Only the last seekTo value, since nothing plays here; the real view tracks playback.
        return position;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void pauseRendering() {
    }

    public void resumeRendering() {
    }
}
