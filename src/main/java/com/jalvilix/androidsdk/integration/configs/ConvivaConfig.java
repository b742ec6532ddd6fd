/*
 * Reads the conviva plugin section into public fields: the mapping and its context block, the
 * customer key, the gateway URL, the live flag and the log level.
 */
package com.jalvilix.androidsdk.integration.configs;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.PluginConfig;

import org.json.JSONObject;

public class ConvivaConfig extends PluginConfig {

    static final String basePath = "plugins/conviva/";

    /**
     * These initializers run after the super constructor returns, so they read the config it set
     * up. Missing objects become empty JSONObjects, missing strings stay null, and isLive defaults
     * to false.
     */
    public JSONObject mapping = getJsonObjectOrDefault(basePath + "mapping", new JSONObject());
    public JSONObject context = getJsonObjectOrDefault(basePath + "mapping/context", new JSONObject());
    public String customerKey = getStringOrDefault(basePath + "customerKey", (String) null );
    public String gatewayUrl = getStringOrDefault(basePath + "gatewayUrl", (String) null);
    public boolean isLive = getBooleanOrDefault(basePath + "isLive", false);
    public String logLevel = getStringOrDefault(basePath + "logLevel", (String) null);

    public ConvivaConfig(){
        super(basePath,
                JalvilixConfig.createDefaultJSON(JalvilixConfig.ConvivaParam.class),
                JalvilixConfig.Plugin.conviva, JalvilixConfig.ConvivaParam.class);
    }
}
