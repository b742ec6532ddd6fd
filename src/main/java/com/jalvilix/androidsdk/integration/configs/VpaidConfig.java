/*
 * Configures the VPAID plugin through PluginConfig with defaults generated from VpaidParam; the
 * two deprecated accessors pass the enum's toString() to getParam and setParam and return their
 * results.
 */
package com.jalvilix.androidsdk.integration.configs;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.PluginConfig;

public class VpaidConfig extends PluginConfig {

    static final String PLUGIN_PATH = "plugins/vpaid/";

    public VpaidConfig() {
        super(PLUGIN_PATH,
                JalvilixConfig.createDefaultJSON(JalvilixConfig.VpaidParam.class),
                JalvilixConfig.Plugin.vpaid,
                JalvilixConfig.VpaidParam.class);
    }

    @Deprecated
    // use getParam instead.
    public String getVpaidParam(JalvilixConfig.VpaidParam param) {
        return getParam(param.toString());
    }

    @Deprecated
    // use setParam instead.
    public boolean setVpaidParam(JalvilixConfig.VpaidParam param, String value) {
        return setParam(param.toString(), value);
    }
}
