/*
 * Configures the Open Pixel plugin through PluginConfig with defaults from OpenPixelParam and
 * fills device and SDK parameters on request. populateOpenPixelFields needs no Context: it always
 * overwrites dv_type and dv_sdk, and sets ximpid and dv_app to "NA" only when they are blank.
 * Deprecated typed accessors forward the enum's toString() to getParam and setParam.
 */
package com.jalvilix.androidsdk.integration.configs;

import android.os.Build;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.integration.PluginConfig;

public class OpenPixelConfig extends PluginConfig {

    static final String PLUGIN_PATH = "plugins/openpixel/";

    /**
     * Open Pixel Plugin.
     */
    public OpenPixelConfig() {
        super(PLUGIN_PATH,
                JalvilixConfig.createDefaultJSON(JalvilixConfig.OpenPixelParam.class),
                JalvilixConfig.Plugin.openpixel,
                JalvilixConfig.OpenPixelParam.class);
    }

    @Deprecated
    // use getParam instead.
    public String getOpenPixelParam(JalvilixConfig.OpenPixelParam param) {
        return getParam(param.toString());
    }

    /**
     * Populate Open Pixel Fields.
     */
    public void populateOpenPixelFields() {

        // Default ximpid to "NA" when unset
        if (getParam(JalvilixConfig.OpenPixelParam.ximpid.toString()) == null ||
                getParam(JalvilixConfig.OpenPixelParam.ximpid.toString()).equalsIgnoreCase("")) {
            // A null or empty ximpid becomes "NA", while any value set earlier, even " ", is kept.
            setParam(JalvilixConfig.OpenPixelParam.ximpid.toString(), "NA");
        }

        // Device product model
        setParam(JalvilixConfig.OpenPixelParam.dv_type.toString(), Build.MODEL);

       // SDK version
        setParam(JalvilixConfig.OpenPixelParam.dv_sdk.toString(), JalvilixSDK.getSDKVersionLong());

       // Default dv_app to "NA" when unset
        if (getParam(JalvilixConfig.OpenPixelParam.dv_app.toString()) == null ||
                getParam(JalvilixConfig.OpenPixelParam.dv_app.toString()).equalsIgnoreCase("")) {
            // dv_app gets the same blank-only default, so a value the app sets beforehand survives
            // repeated calls.
            setParam(JalvilixConfig.OpenPixelParam.dv_app.toString(), "NA");
        }
    }

    @Deprecated
    // use setParam instead.
    public boolean setOpenPixelParam(JalvilixConfig.OpenPixelParam param, String value) {
        return setParam(param.toString(), value);
    }
}
