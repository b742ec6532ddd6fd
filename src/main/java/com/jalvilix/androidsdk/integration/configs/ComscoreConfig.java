/*
 * Binds the comscore plugin section to its param enum. It exposes the mapping block, read once at
 * construction, and deprecated per-param accessors keyed by the constant's name.
 */
package com.jalvilix.androidsdk.integration.configs;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.PluginConfig;

import org.json.JSONObject;

public class ComscoreConfig extends PluginConfig {
    static final String basePath = "plugins/comscore/";

    public JSONObject mapping;

    public ComscoreConfig(){
        super(basePath,
                JalvilixConfig.createDefaultJSON(JalvilixConfig.ComscoreParam.class),
                JalvilixConfig.Plugin.comscore, JalvilixConfig.ComscoreParam.class);

        // Unlike the other configs here, this assigns without a null check, so mapping holds
        // whatever getJsonObject returns for a missing block.
        mapping = getJsonObject(basePath+"mapping");
    }

    @Deprecated
    public String getComscoreParam (JalvilixConfig.ComscoreParam param){return getParam(param.toString());}
    @Deprecated
    public boolean setComscoreParam(JalvilixConfig.ComscoreParam param, String value) { return setParam(param.toString(),value); }
}
