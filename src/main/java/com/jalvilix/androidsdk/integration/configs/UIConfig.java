package com.jalvilix.androidsdk.integration.configs;

import android.view.View;

import java.util.ArrayList;

public class UIConfig {

    /***  Only use these parameters to change UI behavior *****
     *  The following parameters deals with UI rendering.
     */

    public boolean  isExternalCCActive = false;
    /**
     * An offset applied to external caption display; 0.0 leaves it unshifted.
     */
    public double   externalCCDisplayOffset = 0.0;

    public boolean isChromecastActive = false;
    public boolean isAdClickPopupActive = true;
    public boolean isAdWebViewEnabled = true;
    public boolean isAdIconRenderingEnabled = true;

    //Configurable variable to turn on and off VrPlayer
    public boolean isVrPlayerActive = false;

    //Configurable variable for spinner
    public boolean isLoadingSpinnerActive = true;

    /**
     * Collection of views that are not trackable, but are part of the player view.
     */
    public ArrayList<View> friendlyObstructionViews = new ArrayList<>();

    // If True, Crop to the video to fit the display
    // otherwise display whole video and center
    public boolean isCropToFit = false;
}
