/*
 * Factory builds a recorder for a context and a listener and names its kind with getType;
 * requiredPermissions lists the runtime permissions that the audio source needs.
 */
package com.selrodor.engine.audio;

import android.content.Context;

/**
 * An audio source that pushes what it records to an AudioDataReceivedListener.
 */
public interface Recorder {
    void startRecording();

    void stopRecording();

    void release();

    String[] requiredPermissions();

    interface Factory {
        String getType();

        Recorder newInstance(Context context, AudioDataReceivedListener listener);
    }
}
