package com.jalvilix.androidsdk.integration.configs;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.PluginConfig;

import org.json.JSONObject;

/**
 * Represents the "plugins/googleanalytics/" portion of jalvilix config files,
 * including the optional "mapping" with "customDimension" and "customMetric" indices.
 */
public class GoogleAnalyticsConfig extends PluginConfig {

    private static final String basePath = "plugins/googleanalytics/";

    /**
     * Represents the "customDimension" container under GA "mapping".
     * see getJsonObject(basePath + "mapping/customDimension");
     */
    public JSONObject mVideoCustomDimension;
    /**
     * The "context" object nested inside customDimension.
     */
    public JSONObject mVideoCustomDimensionContext;

    /**
     * Represents "customMetric" under GA.
     * see getJsonObject(basePath + "mapping/customMetric");
     */
    public JSONObject mVideoCustomMetric;

    public GoogleAnalyticsConfig() {
        super(basePath,
                JalvilixConfig.createDefaultJSON(JalvilixConfig.GoogleAnalyticsParam.class),
                JalvilixConfig.Plugin.googleanalytics,
                JalvilixConfig.GoogleAnalyticsParam.class);

        // Without a mapping block all three fields stay null, and the key getters return the
        // caller's default.
        if (getJsonObject(basePath + "mapping") != null)
        {
            mVideoCustomDimension = getJsonObject(basePath + "mapping/customDimension");
            mVideoCustomDimensionContext = getJsonObject(basePath + "mapping/customDimension/context");
            mVideoCustomMetric = getJsonObject(basePath + "mapping/customMetric");
        }
    }

    /**
     * Looks up the custom dimension index for the given field, or returns defValue.
     */
    public int getCustomDimensionKey(JalvilixConfig.GoogleAnalyticsCustomDimensionFields fields, int defValue) {
        // Make sure we return the passed default value if mapping is unavailable
        if ( mVideoCustomDimension == null ) {
            return defValue;
        }

        // A missing or non-numeric entry also falls back to defValue.
        return mVideoCustomDimension.optInt(fields.toString(), defValue);
    }

    /**
     * Looks up the custom metric index for the given field, or returns defValue.
     */
    public int getCustomMetricKey(JalvilixConfig.GoogleAnalyticsCustomMetricFields fields, int defValue) {
        // Make sure we return default value if mapping is unavailable
        if ( mVideoCustomMetric == null ) {
            return defValue;
        }

        // A missing or non-numeric entry also falls back to defValue.
        return mVideoCustomMetric.optInt(fields.toString(), defValue);
    }

}
