/*
 * Reads the akamaiqos plugin section of the config and keeps its mapping block, if present, in a
 * public field. The deprecated accessors read and write single params by the enum constant's name.
 */
package com.jalvilix.androidsdk.integration.configs;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.PluginConfig;

import org.json.JSONObject;

public class AkamaiQosConfig extends PluginConfig {

    static final String basePath = "plugins/akamaiqos/";

    public JSONObject mapping;

    public AkamaiQosConfig(){
        super(basePath,
                JalvilixConfig.createDefaultJSON(JalvilixConfig.AkamaiQosParam.class),
                JalvilixConfig.Plugin.akamaiqos, JalvilixConfig.AkamaiQosParam.class);

        // mapping stays null when the config has no mapping block.
        if(getJsonObject(basePath + "mapping") != null){
            mapping = getJsonObject(basePath +"mapping");
        }
    }

    @Deprecated
    public String getAkamaiQosParam(JalvilixConfig.AkamaiQosParam param){
        return getParam(param.toString());
    }

    @Deprecated
    public boolean setAkamaiQosParam(JalvilixConfig.AkamaiQosParam param, String value){
        return setParam(param.toString(),value);
    }

}
