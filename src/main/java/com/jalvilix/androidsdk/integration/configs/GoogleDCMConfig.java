/*
 * Binds the googledcm plugin section of the config to its param enum, with defaults built from it.
 * The class adds no accessors, so access goes through PluginConfig.
 */
package com.jalvilix.androidsdk.integration.configs;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.PluginConfig;

public class GoogleDCMConfig extends PluginConfig {

    private static final String basePath = "plugins/googledcm/";

    public GoogleDCMConfig(){
        super(basePath,
                JalvilixConfig.createDefaultJSON(JalvilixConfig.GoogleDCMParam.class),
                JalvilixConfig.Plugin.googledcm, JalvilixConfig.GoogleDCMParam.class);
    }
}
