/*
 * Defines what every analytics plugin must answer: lifecycle calls, a request channel that returns
 * JSON, and three event callbacks that each return a boolean.
 */
package com.jalvilix.androidsdk.analytics2;

import android.os.Bundle;

import com.jalvilix.androidsdk.analytics.AnalyticsConstants;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.player.JalvilixPlayerUI;

import org.json.JSONObject;

/**
 * What the analytics hub hands each plugin: lifecycle, requests and the three event kinds.
 */
public interface PluginRequest {

    /**
     * The two commands that processRequest can receive.
     */
    enum NielsenCommand {
        NIELSEN_GET_OPT_OUT_URL,
        NIELSEN_SET_OPT_OUT_URL
    }

    /** Answers a request, or null when this plugin does not handle it. */
    JSONObject processRequest(NielsenCommand command, JSONObject data);

    /** The app came to the foreground. */
    void start();

    /** The SDK closes. */
    void stop();

    /** The app went to the background. */
    void reset();

    /**
     * AnalyticsManager2 returns false from all three event hooks; ExperienceDataResolver overrides
     * this one to capture the loaded video's JSON.
     */
    boolean onDataEvent(JalvilixGlobals.DataEvent event, String message, Bundle data);

    boolean onVideoEvent(JalvilixGlobals.VideoEvent event, Bundle data);

    boolean handleEvent(AnalyticsConstants.PlayerEvent event, Bundle data);

    /**
     * AnalyticsManager2 keeps the player passed here in its player field.
     */
    void attachUi(JalvilixPlayerUI player);
}
