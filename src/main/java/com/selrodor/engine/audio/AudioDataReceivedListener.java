/*
 * Receives recorded samples; only the first validSize entries of buffer hold data.
 */
package com.selrodor.engine.audio;

public interface AudioDataReceivedListener {
    void onAudioDataReceived(float[] buffer, int validSize, int timeStamp);
}
