/*
 * Runs one background thread that streams 48 kHz mono 16-bit PCM to an AudioTrack, pulling each
 * buffer from the subclass's readSoundBuffer. start and stop only set the volatile running flag;
 * the thread sees it on its next loop check, then stops and releases the track.
 */
package com.selrodor.engine;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the sound buffers of the queued triggers through the speaker while it runs.
 */
abstract class CUETransmittingController {
    private static final int SAMPLE_RATE = 48000;
    private volatile boolean running;
    private volatile Thread transmitThread;

    abstract short[] readSoundBuffer(int type, int signalIndex);

    synchronized void start() {
        if (running) return;
        running = true;
        // Storing the new thread makes any older thread still in its loop exit, since the loop
        // also requires being the current transmitThread.
        transmitThread = new Thread(this::transmit, "CUETransmitter");
        transmitThread.start();
    }

    synchronized void stop() {
        running = false;
    }

    boolean isRunning() {
        return running;
    }

    private void transmit() {
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, SAMPLE_RATE / 5, AudioTrack.MODE_STREAM);
        track.play();
        try {
            while (running && transmitThread == Thread.currentThread()) {
                // Always asks for type 0 and index 0; a null or empty buffer leads to a 50 ms
                // sleep instead of a busy loop.
                short[] samples = readSoundBuffer(0, 0);
                if (samples != null && samples.length > 0) {
                    track.write(samples, 0, samples.length);
                } else {
                    Thread.sleep(50);
                }
            }
        } catch (InterruptedException ignored) {
        } finally {
            track.stop();
            track.release();
        }
    }
}
