/*
 * Configures the Nielsen DCR plugin through PluginConfig with defaults from NielsenDCRParam, and
 * copies the content and ad mapping objects into public fields.
 */
package com.jalvilix.androidsdk.integration.configs;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.PluginConfig;

import org.json.JSONObject;

public class NielsenDCRConfig extends PluginConfig {

    static final String PLUGIN_PATH = "plugins/nielsendcr/";

    // Content context data, configured in plugins/nielsendcr/mapping/content
    public JSONObject mContentContextData;

    // Ad context data, configured in plugins/nielsendcr/mapping/ad
    public JSONObject mAdContextData;


    /**
     * Nielsen DCR Plugin.
     */
    public NielsenDCRConfig() {
        super(PLUGIN_PATH,
                JalvilixConfig.createDefaultJSON(JalvilixConfig.NielsenDCRParam.class),
                JalvilixConfig.Plugin.nielsendcr,
                JalvilixConfig.NielsenDCRParam.class);

        // Both fields are read only when the mapping object exists, and each is still null when
        // its own subsection is missing, e.g. a mapping with only content leaves mAdContextData
        // null.
        if (getJsonObject(PLUGIN_PATH + "mapping") != null) {
            mContentContextData = getJsonObject(PLUGIN_PATH + "mapping/content");
            mAdContextData = getJsonObject(PLUGIN_PATH + "mapping/ad");
        }
    }

}
