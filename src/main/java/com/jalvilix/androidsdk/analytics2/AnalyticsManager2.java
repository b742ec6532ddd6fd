/*
 * Implements every PluginRequest hook with a neutral answer: requests give null and events report
 * false. start and reset do nothing, stop only sets state, and attachUi only keeps the player.
 * Subclasses override the hooks they need and may read state, disabled and player.
 */
package com.jalvilix.androidsdk.analytics2;

import android.os.Bundle;

import com.jalvilix.androidsdk.analytics.AnalyticsConstants;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.player.JalvilixPlayerUI;

import org.json.JSONObject;

/**
 * Base of the analytics plugins: every hook does nothing until a plugin overrides it. A stopped
 * plugin has state true (closed), as PalManager reads it.
 */
public abstract class AnalyticsManager2 implements PluginRequest {
    /** True once the plugin is stopped. */
    protected boolean state = false;
    /** Set by a plugin that found itself unusable. */
    protected boolean disabled = false;
    /**
     * Null until attachUi is called; the last call wins.
     */
    protected JalvilixPlayerUI player;

    @Override
    public JSONObject processRequest(NielsenCommand command, JSONObject data) {
        return null;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        // Nothing in this class sets state back to false, not even start or reset; a subclass
        // overriding stop keeps this flag only by calling super.stop.
        state = true;
    }

    @Override
    public void reset() {
    }

    @Override
    public boolean onDataEvent(JalvilixGlobals.DataEvent event, String message, Bundle data) {
        return false;
    }

    @Override
    public boolean onVideoEvent(JalvilixGlobals.VideoEvent event, Bundle data) {
        return false;
    }

    @Override
    public boolean handleEvent(AnalyticsConstants.PlayerEvent event, Bundle data) {
        return false;
    }

    @Override
    public void attachUi(JalvilixPlayerUI player) {
        this.player = player;
    }
}
