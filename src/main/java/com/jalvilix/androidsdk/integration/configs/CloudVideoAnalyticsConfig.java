/*
 * Binds the cloudVideoAnalytics plugin section to its param enum, with defaults built from that
 * enum. The class adds no members of its own, so access goes through PluginConfig.
 */
package com.jalvilix.androidsdk.integration.configs;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.PluginConfig;

public class CloudVideoAnalyticsConfig extends PluginConfig {
    static final String basePath = "plugins/cloudVideoAnalytics/";

    public CloudVideoAnalyticsConfig(){
        super (basePath,
                JalvilixConfig.createDefaultJSON(JalvilixConfig.ClouldVideoAnalyticsParam.class),
                JalvilixConfig.Plugin.cloudvideoanalytics, JalvilixConfig.ClouldVideoAnalyticsParam.class);
    }
}
