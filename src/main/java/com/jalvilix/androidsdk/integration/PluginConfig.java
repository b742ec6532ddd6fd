/*
 * Reads and writes one plugin's section inside the global configuration JSON returned by
 * JalvilixConfig.toJSON, addressing values by slash-separated paths. pluginPath, the constructor's
 * key, names the section, e.g. "plugins/dfp/". getParam and setParam append a parameter name to
 * it, so the key must end with "/". Enabling inserts mDefVal under the parent object and runs
 * plugin-specific setup. Disabling saves the live section back into mDefVal, so turning the plugin
 * off and on keeps earlier edits. The typed getters fall back to a default when a path segment is
 * missing.
 */
package com.jalvilix.androidsdk.integration;

import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.KeyStyleConverter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main configuration for plugin usage and initialization
 */

public class PluginConfig {
    public static String TAG = "JalvilixConfig";
    /**
     * Section to insert on enable: the live config section if it existed at construction,
     * otherwise the supplied default. It is replaced by the live section on disable.
     */
    public JSONObject mDefVal;
    private String pluginPath;
    private JalvilixConfig.Plugin plugin;
    public Class<? extends Enum<?>> enumData;

    /**
     * Walks every token of path from the config root and puts key into the object it reaches.
     * split drops the empty token left by a trailing slash, so "plugins/dfp/" resolves to
     * config.plugins.dfp. Returns false if any segment is missing or is not an object, and creates
     * nothing along the way.
     */
    protected boolean putStringAt(String path, String key, String value) {
        String[] tokens = path.split("/");
        JSONObject object = JalvilixConfig.toJSON();

        for (String token : tokens) {
            if (object == null) return false;
            object = object.optJSONObject(token);
        }

        if (object != null) {
            try {
                object.put(key, value);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public String getParam(String param) {

        // A missing parameter, a missing section or an empty section all give null.
        return getStringOrDefault(pluginPath + param, null);
    }

    public PluginConfig(String key, JSONObject defJson,
                        JalvilixConfig.Plugin plugin, Class<? extends Enum<?>> paramEnum) {

        // A section already present in the live config takes precedence over defJson.
        this.mDefVal = getJsonObject(key);
        if (null == this.mDefVal)
            this.mDefVal = defJson;
        this.pluginPath = key;
        this.plugin = plugin;
        this.enumData = paramEnum;
    }

    /**
     * Each enum constant whose toString is absent from json gets a bracketed placeholder, e.g.
     * constant FOO adds "FOO": "[FOO]". Existing keys are left untouched, so a second call adds
     * nothing.
     */
    public void init(JSONObject json) {
        for (Enum<?> entry : enumData.getEnumConstants()) {
            String key = entry.toString();
            if (!json.has(key)) {
                String value = "[" + key + "]";
                try {
                    json.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                    AnvtLog.e(JalvilixConfig.TAG, "Unable to set the new entry for the plugin");
                }
            }
        }
    }

    /**
     * Active means the section exists as a JSON object in the live config, which is exactly what
     * setPluginEnabled adds and removes.
     */
    public boolean isActive() {
        return getJsonObject(this.pluginPath) != null;
    }

    public boolean setParam(String param, String value) {
        if (!isActive()) {
            AnvtLog.e(JalvilixConfig.TAG, this.getClass() + " is not enabled");
            return false;
        }

        // The flag is read as a string, so both "true" and boolean true block writes. A missing
        // key or any other value allows them.
        boolean isBlocked = (getStringOrDefault(this.pluginPath + "isBlocked", "false").equals("true"));
        if(isBlocked)
            return false;

        // A name containing upper case is also stored under its toUnderScoreCase form. Otherwise,
        // a name containing an underscore is also stored under its toCamelCase form. Both writes
        // must succeed, and if the first fails the second is not attempted.
        if(KeyStyleConverter.hasUpperCase(param)||KeyStyleConverter.containsUnderScore(param)) {
            String key = (KeyStyleConverter.hasUpperCase(param))
                    ? KeyStyleConverter.toUnderScoreCase(param)
                    : KeyStyleConverter.toCamelCase(param);
            return putStringAt(this.pluginPath, param, value) && putStringAt(this.pluginPath, key, value);
        } else {
            return putStringAt(this.pluginPath, param, value);
        }
    }

    public boolean setPluginEnabled(boolean enabled) {
        boolean success = false;

        JSONObject rootJson = JalvilixConfig.toJSON();
        // Drops the last two slash-separated parts: "plugins/dfp/" becomes "plugins/dfp", then
        // "plugins". The section is stored under plugin.toString(), not the path segment, so the
        // two must match for isActive to find it.
        String parentPath = pluginPath.substring(0, pluginPath.substring(0,
                pluginPath.lastIndexOf("/")).lastIndexOf("/"));

        if (enabled && getJsonObject(pluginPath) == null) {
            try {
                // Creates the plugins container if it is absent, so the parent lookup below
                // succeeds when the parent path is "plugins".
                if (rootJson.optJSONObject("plugins") == null)
                    rootJson.put("plugins", new org.json.JSONObject());
                getJsonObject(parentPath).put(plugin.toString(), mDefVal);

                // Runs after the section is inserted. For dfp the result of initialize is returned
                // as is. For every other plugin the result is true once this switch completes.
                switch (plugin) {
                    case comscorevce:
                        JalvilixConfig.getInstance().comscoreVCE.populateComscoreVceFields(JalvilixConfig.getInstance().context.get());
                        break;
                    case openpixel:
                        JalvilixConfig.getInstance().openPixel.populateOpenPixelFields();
                        break;
                    case nielsenocr:
                        JalvilixConfig.getInstance().nielsenOCR.populateNielsenOCRFields(JalvilixConfig.getInstance().context.get());
                        break;
                    case dfp:
                        return JalvilixConfig.getInstance().dfp.initialize();
                    default:
                        break;
                }

                success = true;

            } catch (JSONException e) {
                e.printStackTrace();
                AnvtLog.e(JalvilixConfig.TAG, "Unable to initialize plugin!");
                return false;
            }

        } else if (!enabled && getJsonObject(pluginPath) != null) {
            // Saves the live section, including any setParam edits, so the next enable reinserts
            // it instead of the original default.
            mDefVal = getJsonObject(pluginPath);
            getJsonObject(parentPath).remove(plugin.toString());
            success = true;
        }
        // Also false when nothing changes: enabling an active plugin or disabling an inactive one.
        return success;
    }
    protected JSONObject getJsonObjectOrDefault(String path, JSONObject defVal) {
        JSONObject ret = null;
        if (null == (ret = getJsonObject(path))) {
            ret = defVal;
        }
        return ret;
    }

    /**
     * Walks every token but the last, stopping at the first missing segment, then reads the last
     * token as an object. Returns null for a missing segment or a non-object value.
     */
    protected JSONObject getJsonObject(String path) {
        String[] tokens = path.split("/");
        JSONObject object = JalvilixConfig.toJSON();
        for (int i = 0; i < tokens.length - 1 && object != null; i++) {
            object = object.optJSONObject(tokens[i]);
        }
        if (object != null) object = object.optJSONObject(tokens[tokens.length - 1]);

        if (object == null)
            return null;
        return object;
    }

    /**
     * Walks the given json, not the global config. org.json's optString(key) returns an empty
     * string for a missing key, so defVal comes back only when an intermediate object is missing.
     */
    protected String getStringFrom(String path, String defVal, JSONObject json) {
        String[] tokens = path.split("/");
        JSONObject object = json;
        for (int i = 0; i < tokens.length - 1 && object != null; i++) {
            object = object.optJSONObject(tokens[i]);
        }
        String v = null;
        if (object != null) v = object.optString(tokens[tokens.length - 1]);

        if (v == null)
            return defVal;
        return v;
    }

    /**
     * Because null is passed as optString's fallback, a missing key yields defVal, and an empty
     * parent object does too. Non-string values come back as text, e.g. true becomes "true".
     */
    protected String getStringOrDefault(String path, String defVal) {
        String[] tokens = path.split("/");
        JSONObject object = JalvilixConfig.toJSON();
        for (int i = 0; i < tokens.length - 1 && object != null; i++) {
            object = object.optJSONObject(tokens[i]);
        }
        String v = null;
        if (object != null && object.length() != 0)
            v = object.optString(tokens[tokens.length - 1], null);

        if (v == null)
            return defVal;
        return v;
    }

    /**
     * optBoolean also accepts the strings "true" and "false" in any case. Any other value gives
     * defVal.
     */
    protected boolean getBooleanOrDefault(String path, boolean defVal) {
        String[] tokens = path.split("/");
        JSONObject object = JalvilixConfig.toJSON();
        for (int i = 0; i < tokens.length - 1; i++) {
            if (object == null)
                return defVal;
            object = object.optJSONObject(tokens[i]);
        }
        if (object == null)
            return defVal;

        return object.optBoolean(tokens[tokens.length - 1], defVal);
    }

    /**
     * optDouble parses numeric strings. A non-numeric value gives defVal.
     */
    protected double getDoubleOrDefault(String path, double defVal) {
        String[] tokens = path.split("/");
        JSONObject object = JalvilixConfig.toJSON();
        for (int i = 0; i < tokens.length - 1; i++) {
            if (object == null)
                return defVal;
            object = object.optJSONObject(tokens[i]);
        }
        if (object == null)
            return defVal;

        return object.optDouble(tokens[tokens.length - 1], defVal);
    }

    /**
     * optLong truncates fractional numbers, e.g. 2.9 gives 2.
     */
    protected long getLongOrDefault(String path, long defVal) {
        String[] tokens = path.split("/");
        JSONObject object = JalvilixConfig.toJSON();
        for (int i = 0; i < tokens.length - 1; i++) {
            if (object == null)
                return defVal;
            object = object.optJSONObject(tokens[i]);
        }
        if (object == null)
            return defVal;

        return object.optLong(tokens[tokens.length - 1], defVal);
    }
}
