/*
 * Decides which child fragment a tone should bring up, based on the fragment currently shown under
 * the given tag. triggerTone returns null when the current screen absorbs the tone or the tone is
 * ignored, and otherwise returns a new fragment for the caller to show. triggerFragment maps tone
 * types to new screens, and triggerDemoTone is a separate mapping for tones with id 0.
 */
package com.selrodor.live;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.selrodor.live.fragments.BaseLightShowFragment;
import com.selrodor.live.fragments.CUEDemoListFragment;
import com.selrodor.live.fragments.CUELightShowFragment;
import com.selrodor.live.fragments.CUESelfieCamFragment;
import com.selrodor.live.fragments.CUETriviaGameFragment;
import com.selrodor.live.fragments.CUETriviaInstructionsFragment;
import com.selrodor.live.fragments.CUEUpnFragment;
import com.selrodor.live.model.CUETone;

public class CUEFragmentManager {

    private static final String TAG = "CUEFragmentManager";
    private static final boolean DEBUG = false;

    private final FragmentManager mFragmentManager;
    private final String mFragmentTag;

    public CUEFragmentManager(FragmentManager fragmentManager, String fragmentTag) {
        mFragmentManager = fragmentManager;
        mFragmentTag = fragmentTag;
    }

    /**
     * Type 2 gives a light show already holding the tone, 3 a selfie screen, 1 a UPN screen and 4
     * trivia instructions; any other type gives null.
     */
    private Fragment triggerFragment(final CUETone tone) {
        switch (tone.getType()) {
            case 2: {
                final BaseLightShowFragment fragment = CUELightShowFragment.newInstance();
                fragment.triggerTone(tone);
                return fragment;
            }
            case 3: {
                return CUESelfieCamFragment.newInstance(tone);
            }
            case 1: {
                return CUEUpnFragment.newInstance(tone);
            }
            case 4: {
                return CUETriviaInstructionsFragment.newInstance(tone);
            }
        }

        return null;
    }

    /**
     * Only tones with id 0 are handled. Type 2 uses the base light show rather than
     * CUELightShowFragment, and type 1 or unknown types give null.
     */
    public Fragment triggerDemoTone(final CUETone tone) {
        if (tone.getId() != 0) {
            // not a demo tone
            return null;
        }

        switch (tone.getType()) {
            case 2: {
                final BaseLightShowFragment fragment = BaseLightShowFragment.newInstance();
                fragment.triggerTone(tone);
                return fragment;
            }
            case 3: {
                return CUESelfieCamFragment.newInstance(tone);
            }
            // UPN tones are not handled in demo mode
            case 4: {
                return CUETriviaInstructionsFragment.newInstance(tone);
            }
        }

        return null;
    }

    public Fragment triggerTone(final CUETone tone) {
        final Fragment fragment = mFragmentManager.findFragmentByTag(mFragmentTag);
        // An open selfie screen blocks every tone.
        if (fragment instanceof CUESelfieCamFragment) {
            // User is currently taking a selfie.
            return null;
        }

        // Tones with id -3 are dropped.
        if (tone.getId() == -3) {
            return null;
        }

        // Tones with id 0 never change the screen; they reach a demo list only if one is showing.
        if (tone.getId() == 0) {
            if (fragment instanceof CUEDemoListFragment) {
                ((CUEDemoListFragment) fragment).triggerTone(tone);
            }
            return null;
        }

        switch (tone.getType()) {
            case 0: {
                return null;
            }
            // A light show already on screen takes the tone in place. Otherwise triggerFragment
            // handles it, which returns null for type 5 because it has no case for that type.
            case 2:
            case 5: {
                if (!(fragment instanceof CUELightShowFragment)) {
                    return triggerFragment(tone);
                }

                ((CUELightShowFragment) fragment).triggerTone(tone);
                return null;
            }

            case 4: {
                // A trivia tone arriving during a running game is ignored rather than restarting
                // it.
                if (fragment instanceof CUETriviaGameFragment) {
                    // Do not dismiss game on random tone
                    return null;
                }
                return triggerFragment(tone);
            }
        }

        // Types such as 1 and 3, and unknown types, go straight to triggerFragment.
        return triggerFragment(tone);
    }

}
