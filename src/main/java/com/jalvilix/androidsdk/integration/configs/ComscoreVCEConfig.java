/*
 * Binds the comscorevce plugin section to its param enum and fills in device-derived fields from
 * an Android Context. populateComscoreVceFields writes four params into the config: the secure
 * Android ID, a fixed implementation type, the platform name and the Build.DEVICE string. Until it
 * runs, those params hold whatever the config already had.
 */
package com.jalvilix.androidsdk.integration.configs;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.PluginConfig;
import com.jalvilix.androidsdk.util.AnvtLog;

public class ComscoreVCEConfig extends PluginConfig {

    static final String basePath = "plugins/comscorevce/";

    public ComscoreVCEConfig() {
        super (basePath,
                JalvilixConfig.createDefaultJSON(JalvilixConfig.ComscoreVCEParam.class),
                JalvilixConfig.Plugin.comscorevce,JalvilixConfig.ComscoreVCEParam.class);
    }

    @Deprecated
    public String getComscoreVCEParam (JalvilixConfig.ComscoreVCEParam param){
        return getParam(param.toString());
    }

    // Fills in device id, implementation type, platform and device name
    public void populateComscoreVceFields (Context ctx) {
        // A null Context logs an error and leaves all four params unchanged.
        if (ctx != null) {
            //get Device ID : android id - Settings.Secure.ANDROID_ID
            String android_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

            // Each setParam result is discarded, and the method returns nothing either way.
            setParam(JalvilixConfig.ComscoreVCEParam.did_x.toString(), android_id);
            setParam(JalvilixConfig.ComscoreVCEParam.impl_type.toString(), "a");
            setParam(JalvilixConfig.ComscoreVCEParam.platform.toString(), "android");
            setParam(JalvilixConfig.ComscoreVCEParam.device.toString(), Build.DEVICE);

        } else {
            AnvtLog.e(TAG, "Context became null");
        }
    }

    @Deprecated
    public boolean setComscoreVCEParam (JalvilixConfig.ComscoreVCEParam param, String value){
        return setParam(param.toString(),value);
    }

}
