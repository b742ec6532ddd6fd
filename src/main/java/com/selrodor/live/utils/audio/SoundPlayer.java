/*
 * Preloads four short cue sounds into a single SoundPool and plays them by key. It keeps the last
 * stream id of each key so a replay or stopAll can stop it. load must run before play; later calls
 * to load return early.
 */
package com.selrodor.live.utils.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

import com.selrodor.live.R;

public class SoundPlayer {

    /**
     * Keys 1 to 4 map to the raw resources registered in the static block; other keys have no
     * sound.
     */
    private static final int[] soundKeys = { 1, 2, 3, 4 };
    private static final SparseIntArray soundResources = new SparseIntArray();
    static {
        soundResources.put(1, R.raw.cue_rules_countdown);
        soundResources.put(2, R.raw.cue_question_countdown);
        soundResources.put(3, R.raw.cue_answer_correct);
        soundResources.put(4, R.raw.cue_answer_incorrect);
    }
    private static SoundPool soundPool = null;
    private static SparseIntArray loadedSounds = new SparseIntArray();
    /**
     * Last stream id per key. SoundPool uses 0 for a failed play, hence the > 0 checks.
     */
    private static SparseIntArray streamIds = new SparseIntArray();

    public static void load(Context context) {
        if (soundPool != null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 21) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder().setMaxStreams(soundKeys.length)
                    .setAudioAttributes(audioAttributes).build();
        } else {
            // Before API 21, the pool holds only one stream at a time.
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 1);
        }
        int[] soundKeys = SoundPlayer.soundKeys;
        for (int key : soundKeys) {
            int soundId = soundResources.get(key);
            // Loading is asynchronous, so a play issued before a sample finishes loading may
            // produce no sound.
            int loadId = soundPool.load(context, soundId, 1);
            loadedSounds.put(key, loadId);
        }
    }

    public static void play(int key, boolean loop) {
        int loadId = loadedSounds.get(key);
        int streamId = streamIds.get(key);
        if (streamId > 0) {
            // Stops the key's previous stream so one key never plays over itself.
            soundPool.stop(streamId);
        }
        // A loop count of -1 repeats until stopped and 0 plays once. Volumes, priority 1 and rate
        // 1.0 are fixed.
        streamId = soundPool.play(loadId, 1.0f, 1.0f, 1, loop ? -1 : 0, 1.0f);
        streamIds.put(key, streamId);
    }

    public static void stopAll() {
        int[] soundKeys = SoundPlayer.soundKeys;
        for (int key : soundKeys) {
            int streamId = streamIds.get(key);
            if (streamId > 0) {
                soundPool.stop(streamId);
            }
        }
    }
}
