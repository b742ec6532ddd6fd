/*
 * Configures the Nielsen TVR plugin through PluginConfig with defaults from NielsenTVRParam. It
 * exposes the object at plugins/nielsentvr/mapping as mMappingData, which is null when absent, and
 * keeps deprecated typed accessors that forward the enum's toString() to getParam and setParam.
 */
package com.jalvilix.androidsdk.integration.configs;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.PluginConfig;

import org.json.JSONObject;

public class NielsenTVRConfig extends PluginConfig {

    static final String PLUGIN_PATH = "plugins/nielsentvr/";
    public JSONObject mMappingData;

    /**
     * Nielsen TVR Plugin.
     */
    public NielsenTVRConfig() {
        super(PLUGIN_PATH,
                JalvilixConfig.createDefaultJSON(JalvilixConfig.NielsenTVRParam.class),
                JalvilixConfig.Plugin.nielsentvr,
                JalvilixConfig.NielsenTVRParam.class);

        // The mapping object is looked up twice, once to test it and once to store it, and no
        // other field depends on it.
        if (getJsonObject(PLUGIN_PATH + "mapping") != null) {
            mMappingData = getJsonObject(PLUGIN_PATH + "mapping");
        }
    }

    @Deprecated
    // use getParam instead.
    public String getNielsenTVRParam(JalvilixConfig.NielsenTVRParam param) {
        return getParam(param.toString());
    }

    @Deprecated
    // use setParam instead.
    public boolean setNielsenTVRParam(JalvilixConfig.NielsenTVRParam param, String value) {
        return setParam(param.toString(), value);
    }
}
