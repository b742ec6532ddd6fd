/*
 * Binds the dfp plugin section of the config to its param enum, with helpers for the clientSide
 * block and its customParams. The setters first check isActive, then create any missing
 * plugins/dfp, clientSide and customParams objects before writing a string with putStringAt, so
 * each write has a parent to land in. init also collects top-level keys not named by the enum into
 * an in-memory key/value map. The inner DFPClientConfig snapshots timeout and bitrate values when
 * the DFPConfig is built.
 */
package com.jalvilix.androidsdk.integration.configs;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.PluginConfig;
import com.jalvilix.androidsdk.util.AnvtLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DFPConfig extends PluginConfig {

    /**
     * Holds custom key values from init or setKeyValues. They live only in this map and are not
     * written back into the config JSON.
     */
    final HashMap<String, String> keyValues = new HashMap<String, String>();

    static final String basePath = "plugins/dfp/";
    static final String customParamsPath = basePath + "clientSide/customParams/";
    static final String clientSidePath = basePath + "clientSide/";

    /**
     * Built during field initialization, after the super constructor, so it reads the clientSide
     * values once. Later calls to setDFPClientParam do not update it.
     */
    public DFPClientConfig clientSide = new DFPClientConfig();

    public DFPConfig() {
        super (basePath,
                JalvilixConfig.createDefaultJSON(JalvilixConfig.DFPParam.class),
                JalvilixConfig.Plugin.dfp,JalvilixConfig.DFPParam.class);
    }

    /*
     * Getters/Setters layered on top of base methods in PluginConfig
     */
    public String getDFPClientCustomParam(String key) {
        // Returns null when the key is absent from customParams.
        return getStringOrDefault(customParamsPath + key, (String) null);
    }
    public String getDFPClientParam(JalvilixConfig.DFPClientParam param) {
        return getStringOrDefault(clientSidePath + param, (String)null); }
    public HashMap<String, String> getDFPKeyValues() { return keyValues; }
    @Deprecated
    public String getDFPParam(JalvilixConfig.DFPParam param) { return getParam(param.toString()); }
    /**
     * Replaces customParams with an empty object directly in JalvilixConfig.configJSON. If
     * plugins, dfp or clientSide is missing, getJSONObject throws and the method returns false.
     */
    public boolean removeDFPClientCustomParams() {
        if (!isActive()) {
            AnvtLog.e(JalvilixConfig.TAG, DFPConfig.class + " is not enabled");
            return false; }
        try {
            JalvilixConfig.configJSON.getJSONObject("plugins").getJSONObject(JalvilixConfig.Plugin.dfp.toString())
                    .getJSONObject(JalvilixConfig.DFPParam.clientSide.toString())
                    .put(JalvilixConfig.DFPClientParam.customParams.toString(), new JSONObject());
            return true; }
        catch (JSONException e) {
            AnvtLog.e(TAG,"Configuration exception, removeDFPClientCustomParams() failed \t" + e.getMessage());
            return false; }
    }

    public boolean setDFPClientCustomParam(String key, String val) {
        if (!isActive()) {
            AnvtLog.e(JalvilixConfig.TAG, DFPConfig.class + " is not enabled");
            return false; }
        // Levels are created top-down, each step fetching the parent the previous step ensured, so
        // putStringAt finds customParams under plugins/dfp/clientSide.
        if (getJsonObject("plugins/dfp") == null) {
            JSONObject jobj = getJsonObject("plugins");
            try {
                jobj.put("dfp", new JSONObject());
            } catch  (JSONException e) {
                AnvtLog.e(TAG, "failed to put dfp Json into config in setDFPClientCustomParam");
                return false; }
        }
        if (getJsonObject("plugins/dfp/clientSide") == null) {
            JSONObject jobj = getJsonObject("plugins/dfp");
            try {
                jobj.put("clientSide", new JSONObject());
            } catch (JSONException e) {
                AnvtLog.e(TAG, "failed to put clientSide Json into config in setDFPClientCustomParam");
                return false; }
        }
        if (getJsonObject("plugins/dfp/clientSide/customParams") == null) {
            JSONObject jobj = getJsonObject("plugins/dfp/clientSide");
            try {
                jobj.put("customParams", new JSONObject());
            } catch (JSONException e) {
                AnvtLog.e(TAG, "failed to put customParams Json into config in setDFPClientCustomParam");
                return false; }
        }
        return putStringAt(customParamsPath, key, val);
    }
    /**
     * Uses the same guard and creation steps as setDFPClientCustomParam, minus the customParams
     * level, then writes the value at clientSidePath under the param's name.
     */
    public boolean setDFPClientParam(JalvilixConfig.DFPClientParam param, String val) {
        if (!isActive()) {
            AnvtLog.e(JalvilixConfig.TAG, DFPConfig.class + " is not enabled");
            return false; }
        if (getJsonObject("plugins/dfp") == null) {
            JSONObject jobj = getJsonObject("plugins");
            try {
                jobj.put("dfp", new JSONObject());
            } catch  (JSONException e) {
                AnvtLog.e(TAG, "failed to put dfp Json into config in setDFPClientParam");
                return false; }
        }
        if (getJsonObject("plugins/dfp/clientSide") == null) {
            JSONObject jobj = getJsonObject("plugins/dfp");
            try {
                jobj.put("clientSide", new JSONObject());
            } catch (JSONException e) {
                AnvtLog.e(TAG, "failed to put clientSide Json into config in setDFPClientParam");
                return false; }
        }
        return putStringAt(clientSidePath, param.toString(), val);
    }
    @Deprecated
    public boolean setDFPParam(JalvilixConfig.DFPParam param, String val) {
        return setParam(param.toString(), val); }
    /**
     * Does not check isActive, unlike the config setters.
     */
    public void setKeyValues(String key, String val) {
        keyValues.put(key, val); }

    /*
     * Configuration class overrides
     */
    @Override
    public void init(JSONObject json) {
        super.init(json);
        // Keys not named by the param enum are kept as custom key values
        Set<String> enumSet = new HashSet<String>();
        // Collects the names of all enum constants. A top-level key that matches one is a regular
        // param; any other key is kept as a custom key value. For example, with keys server_url
        // and foo, only foo is added.
        for (Object i : enumData.getEnumConstants()) {
            enumSet.add(i.toString());
        }

        Iterator<String> iter = json.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            // A key whose value getString rejects is skipped with a debug log, and scanning
            // continues with the next key.
            try {
                if (!enumSet.contains(key)) {
                    setKeyValues(key, json.getString(key)); }
            } catch (JSONException e) {
                AnvtLog.d(TAG, String.format("Adding custom key value for DFP JSON param %s skipped", key)); } }
    }
    /**
     * Resets clientSide to an empty object and server_url to an empty string, without the isActive
     * check. If plugins or dfp is missing, the put throws first, so it returns false and leaves
     * server_url as it was.
     */
    public boolean initialize() {
        try {
            JalvilixConfig.configJSON.getJSONObject("plugins").getJSONObject(JalvilixConfig.Plugin.dfp.toString()).put(JalvilixConfig.DFPParam.clientSide.toString(), new JSONObject());
            setParam(JalvilixConfig.DFPParam.server_url.toString(), "");
            return true; }
        catch (JSONException e) {
            return false; }
    }

    /*
     * Helpers
     */
    public class DFPClientConfig {
        public Boolean isDebugMode = false;
        public Float loadVideoTimeout = null;
        public Float adsRequestTimeout = null;
        public Float vastLoadTimeout = null;
        public Integer bitrate = null;
        public DFPClientConfig() {
            // Missing values default to -1, and only positive values are kept, so zero, negatives
            // and missing entries all become null. For example, a vastLoadTimeout of 2.5 becomes
            // 2.5f, while 0 becomes null.
            double tempv = getDoubleOrDefault(clientSidePath + "vastLoadTimeout", -1.0);
            double tempvl = getDoubleOrDefault(clientSidePath + "loadVideoTimeout", -1.0);
            double tempar = getDoubleOrDefault(clientSidePath + "adsRequestTimeout", -1.0);
            long tempb = getLongOrDefault(clientSidePath + "bitrate", -1L);
            vastLoadTimeout = (tempv  > 0) ? new Double(tempv).floatValue() : null;
            loadVideoTimeout = (tempvl  > 0) ? new Double(tempvl).floatValue() : null;
            adsRequestTimeout = (tempar > 0) ? new Double(tempar).floatValue() : null;
            bitrate = (tempb > 0) ? new Long(tempb).intValue() : null;
        }
    }
}
