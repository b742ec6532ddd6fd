/*
 * The factory, known by the type "mic", builds a MicRecorder that records on its own thread and
 * hands every read to the listener as floats. startRecording and stopRecording only set a flag and
 * swap the thread under the object's lock. A new start first waits for the previously stopped
 * thread to finish, so two AudioRecord instances never read the microphone at once.
 */
package com.selrodor.engine.audio;

import android.Manifest;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

/**
 * The default recorder: the microphone at 48 kHz, mono, 16-bit, handed on as float samples.
 */
public class MicAudioRecorderFactory implements Recorder.Factory {
    private static final int SAMPLE_RATE = 48000;

    @Override
    public String getType() {
        return "mic";
    }

    @Override
    public Recorder newInstance(Context context, AudioDataReceivedListener listener) {
        return new MicRecorder(listener);
    }

    private static class MicRecorder implements Recorder {
        private final AudioDataReceivedListener listener;
        private volatile Thread thread;
        /**
         * The last thread told to stop, which the next start joins; it is read and written only
         * inside synchronized methods.
         */
        private Thread stopping;
        private volatile boolean recording;

        MicRecorder(AudioDataReceivedListener listener) {
            this.listener = listener;
        }

        @Override
        public synchronized void startRecording() {
            if (recording) return;
            recording = true;
            // Captured under the lock, so the new thread joins exactly the thread that
            // stopRecording last replaced.
            final Thread previous = stopping;
            thread = new Thread(() -> {
                if (previous != null) {
                    try {
                        // Waits until the old thread has released its AudioRecord; an interrupt
                        // ends this thread without recording.
                        previous.join();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                record();
            }, "CUEMicRecorder");
            thread.start();
        }

        private void record() {
            // 4800 * 2 bytes is 4800 16-bit samples, or 100 ms at 48 kHz; taking the larger value
            // also covers getMinBufferSize returning a negative error code.
            int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), 4800 * 2);
            AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            short[] samples = new short[4800];
            float[] buffer = new float[samples.length];
            try {
                // An uninitialized recorder returns early, and the finally block still releases
                // it.
                if (record.getState() != AudioRecord.STATE_INITIALIZED) return;
                record.startRecording();
                // The loop ends when stopRecording clears the flag or a newer start has replaced
                // the thread.
                while (recording && thread == Thread.currentThread()) {
                    int n = record.read(samples, 0, samples.length);
                    // A negative read is an error code and ends recording; a read of 0 is still
                    // passed on with validSize 0.
                    if (n < 0) break;
                    // Scales 16-bit samples to floats: -32768 becomes -1.0 and 16384 becomes 0.5.
                    for (int i = 0; i < n; i++) buffer[i] = samples[i] / 32768f;
                    // The same buffer is reused on every call, so a listener must copy the data it
                    // keeps; the timestamp is elapsedRealtime in ms, cast to int.
                    listener.onAudioDataReceived(buffer, n, (int) SystemClock.elapsedRealtime());
                }
                record.stop();
            } finally {
                record.release();
            }
        }

        @Override
        public synchronized void stopRecording() {
            // Does not wait for the thread; it notices the change when its current read returns,
            // within about one 100 ms buffer.
            recording = false;
            if (thread != null) stopping = thread;
            thread = null;
        }

        @Override
        public void release() {
            // The recording thread releases its own AudioRecord when it exits.
            stopRecording();
        }

        @Override
        public String[] requiredPermissions() {
            return new String[]{Manifest.permission.RECORD_AUDIO};
        }
    }
}
