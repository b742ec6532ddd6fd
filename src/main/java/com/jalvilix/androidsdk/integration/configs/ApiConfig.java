/*
 * Binds the api section of the config to the ApiParam enum. Deprecated accessors read or write one
 * value by the constant's name.
 */
package com.jalvilix.androidsdk.integration.configs;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.PluginConfig;

public class ApiConfig extends PluginConfig {
    static final String basePath = "api/";

    public ApiConfig(){
        super(basePath, JalvilixConfig.createDefaultJSON(JalvilixConfig.ApiParam.class),
                JalvilixConfig.Plugin.api, JalvilixConfig.ApiParam.class);
    }

    @Deprecated
    public String getApiParam (JalvilixConfig.ApiParam param) {
        return getParam(param.toString());
    }
    /**
     * Returns whatever setParam reports for the write.
     */
    @Deprecated
    public boolean setApiParam (JalvilixConfig.ApiParam param, String value) {
        return setParam(param.toString(),value);
    }
}
