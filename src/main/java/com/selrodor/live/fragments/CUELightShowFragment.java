/*
 * Adds only a factory; all behaviour comes from BaseLightShowFragment.
 */
package com.selrodor.live.fragments;

/**
 * The light show of the main CUE screen, the screen that waits for tones.
 */
public class CUELightShowFragment extends BaseLightShowFragment {

    public static CUELightShowFragment newInstance() {
        return new CUELightShowFragment();
    }
}
