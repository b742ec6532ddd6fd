/*
 * Configures the PAL plugin, reading the nonce, description URL, PPID and expected player size
 * settings from plugins/pal/ into public fields, each with a fallback.
 */
package com.jalvilix.androidsdk.integration.configs;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.PluginConfig;

public class PalConfig extends PluginConfig {

    static final String PLUGIN_PATH = "plugins/pal/";
    static final double DEFAULT_NONCE_TIMEOUT = 5.0;
    /**
     * 4 * 60 is int arithmetic widened to the double 240.0.
     */
    static final double DEFAULT_NONCE_PERIOD = 4 * 60;
    static final long DEFAULT_VIDEO_WIDTH = 640;
    static final long DEFAULT_VIDEO_HEIGHT = 480;
    static final String DEFAULT_DESCRIPTION_URL = "https://www.vendor.example";

    /**
     * These initializers run after super(), so they read the configuration PluginConfig has set
     * up; only ppid has no default and stays null when its key is missing.
     */
    public String description_url = getStringOrDefault(PLUGIN_PATH + "description_url", DEFAULT_DESCRIPTION_URL);
    public String ppid = getStringOrDefault(PLUGIN_PATH + "ppid", (String) null);
    public Double nonceTimeout = getDoubleOrDefault(PLUGIN_PATH + "nonceTimeout", DEFAULT_NONCE_TIMEOUT);
    public Double noncePeriod = getDoubleOrDefault(PLUGIN_PATH + "noncePeriod", DEFAULT_NONCE_PERIOD);
    /**
     * When their keys are absent, the height falls back to 480 and the width to 640.
     */
    public long expectedVideoPlayerHeight = getLongOrDefault(PLUGIN_PATH + "expectedVideoPlayerHeight", DEFAULT_VIDEO_HEIGHT);
    public long expectedVideoPlayerWidth = getLongOrDefault(PLUGIN_PATH + "expectedVideoPlayerWidth", DEFAULT_VIDEO_WIDTH);

    /**
     * PAL Ad Plugin.
     */
    public PalConfig() {
        super(PLUGIN_PATH,
                JalvilixConfig.createDefaultJSON(JalvilixConfig.PalParam.class),
                JalvilixConfig.Plugin.pal,
                JalvilixConfig.PalParam.class);
    }
}
