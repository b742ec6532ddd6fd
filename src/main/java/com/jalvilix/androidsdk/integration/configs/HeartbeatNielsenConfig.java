/*
 * Configures the heartbeat Nielsen plugin through PluginConfig with defaults generated from
 * HeartbeatNielsenParams, and keeps the object at plugins/heartbeat/nielsen/mapping in
 * mMappingData, which stays null when that object is absent.
 */
package com.jalvilix.androidsdk.integration.configs;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.PluginConfig;

import org.json.JSONObject;

public class HeartbeatNielsenConfig extends PluginConfig {

    private static final String PLUGIN_PATH = "plugins/heartbeat/nielsen/";

    public JSONObject mMappingData;

    /**
     * HeartBeat Nielsen Config.
     */
    public HeartbeatNielsenConfig() {
        super(PLUGIN_PATH,
                JalvilixConfig.createDefaultJSON(JalvilixConfig.HeartbeatNielsenParams.class),
                JalvilixConfig.Plugin.heartbeatNielsen,
                JalvilixConfig.HeartbeatNielsenParams.class);

        if (getJsonObject(PLUGIN_PATH + "mapping") != null) {
            mMappingData = getJsonObject(PLUGIN_PATH + "mapping");
        }
    }
}
