/*
 * Configures the Open Measurement plugin and reads its partner and script settings from
 * plugins/openMeasurement/, each with a fallback.
 */
package com.jalvilix.androidsdk.integration.configs;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.integration.PluginConfig;

public class OpenMeasurementConfig extends PluginConfig {

    static final String PLUGIN_PATH = "plugins/openMeasurement/";
    static final String DEFAULT_OMID_JS_URL = "https://cdn.example/omsdk/omsdk-v1.js";
    static final String DEFAULT_PARTNER_NAME = "examplepartner";

    /**
     * Field initializers run after the super() call, so these lookups see the configuration
     * PluginConfig has set up; the app version falls back to the SDK version.
     */
    public String partnerAppVersion = getStringOrDefault(PLUGIN_PATH + "partnerAppVersion", JalvilixSDK.getSDKVersion());
    public String partnerName = getStringOrDefault(PLUGIN_PATH + "partnerName", DEFAULT_PARTNER_NAME);
    /**
     * namespace shares the partner-name default, so with neither key set both fields hold the same
     * string.
     */
    public String namespace = getStringOrDefault(PLUGIN_PATH + "namespace", DEFAULT_PARTNER_NAME);
    public String omidJsServiceUrl = getStringOrDefault(PLUGIN_PATH + "omidJsServiceUrl", DEFAULT_OMID_JS_URL);
    /**
     * Without a default this field is null unless the key is present; the cast gives null the
     * String type for overload resolution.
     */
    public String omidApiVersion = getStringOrDefault(PLUGIN_PATH + "omidApiVersion", (String) null);


    /**
     * Open Measurement Plugin.
     */
    public OpenMeasurementConfig() {
        super(PLUGIN_PATH,
                JalvilixConfig.createDefaultJSON(JalvilixConfig.OpenMeasurementParam.class),
                JalvilixConfig.Plugin.openmeasurement,
                JalvilixConfig.OpenMeasurementParam.class);
    }
}
