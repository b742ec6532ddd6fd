/*
 * Reads the tone from the arguments and, during creation, removes any subclass screen that
 * requires a tone but has none.
 */
package com.selrodor.live.fragments;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.selrodor.live.model.CUETone;

/**
 * Base for the screens that play a tone ("cue:tone" argument); while one is running, CUEFragment
 * lets no other tone replace it unless the tone is forced.
 */
public abstract class PlaybackFragment extends CueDataFragment {

    public abstract boolean isRunning();

    protected CUETone getTone() {
        final Bundle arguments = getArguments();
        // Null when there are no arguments or nothing is stored under that key.
        return arguments == null ? null : arguments.getParcelable("cue:tone");
    }

    protected boolean isToneRequired() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen that needs a tone has nothing to play without one.
        if (isToneRequired() && getTone() == null) {
            // Unlike commit, this does not throw when state was already saved.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
