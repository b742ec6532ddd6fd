// Stand-in for the Google VR SDK's video widget listener (see VrVideoView).
package com.google.vr.sdk.widgets.video;

public class VrVideoEventListener {
    public void onClick() {
    }

    public void onNewFrame() {
    }

    public void onLoadSuccess() {
    }

    public void onLoadError(String errorMessage) {
    }

    public void onCompletion() {
    }
}
