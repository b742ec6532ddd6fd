/*
 * Configures the Nielsen OCR plugin through PluginConfig and fills its device and app parameters
 * from an Android Context. populateNielsenOCRFields runs after construction and writes into the
 * parameters the superclass holds. Some fields are overwritten on every call, while others get
 * "NA" only when blank. The deprecated typed accessors forward the enum's toString() to getParam
 * and setParam.
 */
package com.jalvilix.androidsdk.integration.configs;

import android.content.Context;
import android.provider.Settings;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.PluginConfig;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.UtilityFunctions;

public class NielsenOCRConfig extends PluginConfig {

    static final String PLUGIN_PATH = "plugins/nielsenocr/";

    /**
     * Nielsen OCR Plugin.
     */
    public NielsenOCRConfig() {
        super(PLUGIN_PATH,
                JalvilixConfig.createDefaultJSON(JalvilixConfig.NielsenOCRParam.class),
                JalvilixConfig.Plugin.nielsenocr,
                JalvilixConfig.NielsenOCRParam.class);
    }

    @Deprecated
    // use getParam instead.
    public String getNielsenOCRParam(JalvilixConfig.NielsenOCRParam param) {
        return getParam(param.toString());
    }

    /**
     * Populate Nielsen OCR Fields using the given Context.
     */
    public void populateNielsenOCRFields(Context videoPlayerContext) {

        // A null Context only logs an error and leaves every parameter untouched.
        if (videoPlayerContext == null) {
            AnvtLog.e(TAG, "Context became null");
            return;
        }

        // This is hard coded.
        setParam(JalvilixConfig.NielsenOCRParam.app_id.toString(), "YOUR_NIELSEN_APP_ID");

        // Determine if tablet or phone
        if (UtilityFunctions.isTablet(videoPlayerContext)) {
            // isTablet picks the device group, TAB for tablets and PHN otherwise, replacing any
            // earlier value.
            setParam(JalvilixConfig.NielsenOCRParam.device_group.toString(), "TAB");
        }
        else {
            setParam(JalvilixConfig.NielsenOCRParam.device_group.toString(), "PHN");
        }

        // Default C9 to "NA" when unset.
        if (getParam(JalvilixConfig.NielsenOCRParam.C9.toString()) == null ||
                getParam(JalvilixConfig.NielsenOCRParam.C9.toString()).equalsIgnoreCase("")) {
            // A null or empty C9 becomes "NA"; any other value, including a single space, is kept.
            setParam(JalvilixConfig.NielsenOCRParam.C9.toString(), "NA");
        }

        // This is hardcoded to be "MBL"
        setParam(JalvilixConfig.NielsenOCRParam.platform.toString(), "MBL");

        // Default the advertising id to "NA" when unset.
        if (getParam(JalvilixConfig.NielsenOCRParam.did_google_adv_id.toString()) == null ||
                getParam(JalvilixConfig.NielsenOCRParam.did_google_adv_id.toString()).equalsIgnoreCase("")) {
            // The advertising id follows the same rule as C9, so a value set before this method
            // runs survives it.
            setParam(JalvilixConfig.NielsenOCRParam.did_google_adv_id.toString(), "NA");
        }

        // did_android_id is the device's ANDROID_ID setting.
        String device_id = Settings.Secure.getString(videoPlayerContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Unlike the blank-only defaults, did_android_id and app_id are written on every call, so
        // app_id ends as the fixed string whatever it held before.
        setParam(JalvilixConfig.NielsenOCRParam.did_android_id.toString(), device_id);
        setParam(JalvilixConfig.NielsenOCRParam.app_id.toString(), "YOUR_NIELSEN_APP_ID");
    }

    @Deprecated
    // use setParam instead.
    public boolean setNielsenOCRParam(JalvilixConfig.NielsenOCRParam param, String value) {
        return setParam(param.toString(), value);
    }
}
