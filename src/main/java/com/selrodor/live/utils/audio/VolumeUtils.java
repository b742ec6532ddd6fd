/*
 * Reads and sets the level of an Android audio stream through AudioManager, returning the level
 * that was replaced so callers can restore it. A value of -1 means there is no manager or nothing
 * to restore.
 */
package com.selrodor.live.utils.audio;

import android.content.Context;
import android.media.AudioManager;

public class VolumeUtils {
    public static int adjustVolumeIfOutOfRange(Context context) {
        int previousVolume;
        AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = mgr != null ? mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : 0;
        // Current level as a fraction of the maximum
        float currentVolume = maxVolume > 0 ? (float) getVolume(context, AudioManager.STREAM_MUSIC) / maxVolume : -1f;
        // Outside 30 to 60 percent, the level is moved to 60 percent: 3 of 15 is 0.2, so the level
        // becomes 9 and 3 is returned. Without a manager, the fraction is -1 and this branch is
        // taken.
        if (currentVolume < 0.3f || currentVolume > 0.6f) {
            previousVolume = setVolumeFraction(context, AudioManager.STREAM_MUSIC, 0.6f);
        } else {
            previousVolume = -1;
        }
        return previousVolume;
    }

    public static int getVolume(Context context, int streamType) {
        AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (mgr != null) {
            return mgr.getStreamVolume(streamType);
        }
        return -1;
    }

    public static int setVolumeFraction(Context context, int streamType, float newVolume) {
        AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (mgr != null) {
            float finalVolume = mgr.getStreamMaxVolume(streamType) * newVolume;
            // The cast truncates: a max of 15 at 0.7 gives 10.5 and sets 10.
            return setStreamVolume(context, streamType, (int) (finalVolume / 1.0f));
        }
        return -1;
    }

    public static int setStreamVolume(Context context, int streamType, int volume) {
        AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(mgr != null) {
            int lastVolume = mgr.getStreamVolume(streamType);
            // Flag 0 changes the level without showing the system volume UI.
            mgr.setStreamVolume(streamType, volume, 0);
            return lastVolume;
        }
        return -1;
    }

    public static int restoreVolume(Context context, int previousVolume){
        if (previousVolume != -1) {
            setStreamVolume(context, AudioManager.STREAM_MUSIC, previousVolume);
        }
        // Always returns -1, the value that means nothing is left to restore.
        return -1;
    }
}
