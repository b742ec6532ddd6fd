/*
 * Immutable bus payload pairing the fragment that asked for a photo with the result intent
 * carrying the picked or taken image.
 */
package com.belravel.common.android.bus.events;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/** A photo the user picked or took, as the result intent the fragment that asked for it got back. */
public class UserSelectedImageEvent {
    /**
     * Receivers can use this to tell whether the photo is meant for them.
     */
    private final Fragment fragmentRef;
    private final Intent imageData;

    public UserSelectedImageEvent(Fragment fragmentRef, Intent imageData) {
        this.fragmentRef = fragmentRef;
        this.imageData = imageData;
    }

    public Fragment getFragmentRef() {
        return fragmentRef;
    }

    public Intent getImageData() {
        return imageData;
    }
}
