/*
 * Configures the Moat plugin through PluginConfig with defaults generated from MoatParam, and
 * exposes the adIds object under plugins/moat/ as mMappingData, which stays null when that object
 * is absent.
 */
package com.jalvilix.androidsdk.integration.configs;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.PluginConfig;

import org.json.JSONObject;

public class MoatConfig extends PluginConfig {

    static final String PLUGIN_PATH = "plugins/moat/";
    public JSONObject mMappingData;

    /**
     * Moat Plugin.
     */
    public MoatConfig() {
        super(PLUGIN_PATH,
                JalvilixConfig.createDefaultJSON(JalvilixConfig.MoatParam.class),
                JalvilixConfig.Plugin.moat,
                JalvilixConfig.MoatParam.class);

        if (getJsonObject(PLUGIN_PATH + "adIds") != null) {
            mMappingData = getJsonObject(PLUGIN_PATH + "adIds");
        }
    }
}
