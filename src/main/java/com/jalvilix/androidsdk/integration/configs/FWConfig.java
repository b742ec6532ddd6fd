/*
 * Binds the freewheel plugin section to its param enum and builds a settings JSONObject from it.
 * getFWSettings copies each param that is set and is not still a bracketed placeholder, using its
 * camelCase name, then attaches the custom block if present. setFWCustomParam creates that custom
 * block when it is missing before writing a key.
 */
package com.jalvilix.androidsdk.integration.configs;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.PluginConfig;
import com.jalvilix.androidsdk.util.AnvtLog;

import org.json.JSONException;
import org.json.JSONObject;

public class FWConfig extends PluginConfig {

    static final String basePath = "plugins/freewheel/";
    static final String customPath = basePath + "custom/";

    public FWConfig() {
        super (basePath,
                JalvilixConfig.createDefaultJSON(JalvilixConfig.FWParam.class),
                JalvilixConfig.Plugin.freewheel,JalvilixConfig.FWParam.class);
    }

    /*
     * Getters/Setters: Layered on top of the base methods in the Configuration class
     */
    public JSONObject getFWCustomData() { return getJsonObject(customPath); }
    @Deprecated
    public String getFWParam(JalvilixConfig.FWParam param) {
        return getParam(param.toString()); }
    public JSONObject getFWSettings() {

        JSONObject fwSettings = new JSONObject();
        try {
            // A value equal to the constant's name in brackets is treated as unset. For a param
            // named x, a value of "[x]" is skipped just like null.
            for (JalvilixConfig.FWParam param : JalvilixConfig.FWParam.values()) {
                String val = getParam(param.toString());
                String defVal = "[" + param.toString() + "]";
                if (val == null)
                    continue;
                if (val.equals(defVal))
                    continue;
                fwSettings.put(param.camelCaseString, val);
            }
            if (getFWCustomData() != null)
                fwSettings.put("custom", getFWCustomData());
        } catch (JSONException je) {
            // On a JSONException the loop stops, and the partly filled object is still returned.
            AnvtLog.e(TAG, "JSON Exception when creating FW Settings JSON");
        }
        return fwSettings;
    }
    public boolean setFWCustomParam(String key, String value) {
        if (!isActive()) {
            AnvtLog.e(JalvilixConfig.TAG, FWConfig.class + " is not enabled");
            return false; }
        // Creates custom under basePath when it is missing, so putStringAt has a target. isActive
        // has already been checked above.
        if (getJsonObject(customPath) == null) {
            JSONObject jobj = getJsonObject(basePath);
            try {
                jobj.put("custom", new JSONObject());
            } catch  (JSONException e) {
                AnvtLog.e(TAG, "failed to put custom Json into config in setFWCustomParam");
                return false; }
        }
        return putStringAt(customPath, key, value);
    }
    @Deprecated
    public boolean setFWParam(JalvilixConfig.FWParam param, String val) {
        return setParam(param.toString(), val); }
}
