/*
 * Binds the anvatotracker plugin section of the config to the JalvilixTrackerParam enum.
 * Deprecated accessors read or write one param by the constant's name.
 */
package com.jalvilix.androidsdk.integration.configs;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.PluginConfig;

public class JalvilixTrackerConfig extends PluginConfig {

    static final String basePath="plugins/anvatotracker/";

    public JalvilixTrackerConfig(){
        super(basePath,
                JalvilixConfig.createDefaultJSON(JalvilixConfig.JalvilixTrackerParam.class),
                JalvilixConfig.Plugin.anvatotracker,JalvilixConfig.JalvilixTrackerParam.class);
    }

    @Deprecated
    public String getJalvilixTrackerParam (JalvilixConfig.JalvilixTrackerParam param){
        return getParam(param.toString());
    }
    /**
     * The boolean is whatever setParam returns for the write.
     */
    @Deprecated
    public boolean setJalvilixTrackerParam (JalvilixConfig.JalvilixTrackerParam param, String value) {
        return setParam(param.toString(),value);
    }
}
