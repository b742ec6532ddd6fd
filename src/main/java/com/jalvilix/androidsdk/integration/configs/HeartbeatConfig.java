/*
 * Builds the heartbeat plugin's configuration. It hands PluginConfig the plugin path, defaults
 * generated from HeartBeatParams and the heartbeat plugin id, then copies the optional mapping
 * section into public fields. Tracking flags, context objects and mDefaultValues are read only
 * when plugins/heartbeat/mapping exists; otherwise they stay false or null. Each instance also
 * carries its own HeartbeatNielsenConfig, and the deprecated typed accessors forward the enum's
 * toString() to getParam and setParam.
 */
package com.jalvilix.androidsdk.integration.configs;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.PluginConfig;
import com.jalvilix.androidsdk.util.AnvtLog;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartbeatConfig extends PluginConfig {

    static final String PLUGIN_PATH = "plugins/heartbeat/";
    public JSONObject mDefaultValues;
    public boolean mIsChapterTrackingEnabled;
    public boolean mIsAdTrackingEnabled;
    public JSONObject mAdContextData;
    public JSONObject mChapterContextData;
    public JSONObject mVideoContextData;

    /**
     * Debug mode starts on; UTC and SSL are never assigned in this class and stay false unless a
     * caller sets them.
     */
    public boolean mIsDebugMode = true;
    public boolean mIsUsingUTC;
    public boolean mIsSSLEnabled;
    public boolean mIsHb2Enabled = false;
    public HeartbeatNielsenConfig heartbeatNielsen = new HeartbeatNielsenConfig();

    /**
     * HeartBeat Plugin.
     */
    public HeartbeatConfig() {
        super(PLUGIN_PATH,
                JalvilixConfig.createDefaultJSON(JalvilixConfig.HeartBeatParams.class),
                JalvilixConfig.Plugin.heartbeat,
                JalvilixConfig.HeartBeatParams.class);

        if (getJsonObject(PLUGIN_PATH + "mapping") != null) {
            // A missing enabled key counts as true, so a mapping of {"ad":{}} turns both chapter
            // and ad tracking on; with no mapping section at all, both keep the default false.
            mIsChapterTrackingEnabled = getBooleanOrDefault(PLUGIN_PATH + "mapping/chapter/enabled", true);
            mIsAdTrackingEnabled = getBooleanOrDefault(PLUGIN_PATH + "mapping/ad/enabled", true);

            mAdContextData = getJsonObject(PLUGIN_PATH + "mapping/ad/context");
            mChapterContextData = getJsonObject(PLUGIN_PATH + "mapping/chapter/context");
            mVideoContextData = getJsonObject(PLUGIN_PATH + "mapping/video/context");

            // Holds only those of the adBreak, ad, video and chapter sections that exist, so a
            // mapping with just video yields {"video": {...}}.
            mDefaultValues = new JSONObject();
            addDefaultMapping("adBreak", PLUGIN_PATH + "mapping/adBreak");
            addDefaultMapping("ad", PLUGIN_PATH + "mapping/ad");
            addDefaultMapping("video", PLUGIN_PATH + "mapping/video");
            addDefaultMapping("chapter", PLUGIN_PATH + "mapping/chapter");
        }
    }

    /**
     * An absent path is skipped, and a JSONException from put is logged as a warning and that key
     * is left out, so the constructor never throws from here.
     */
    private void addDefaultMapping(String key, String path) {
        JSONObject obj = getJsonObject(path);
        if (obj != null) {
            try {
                mDefaultValues.put(key, obj);
            } catch (JSONException e) {
                AnvtLog.w(TAG, "Unable to parse config obj: " + key + "->" + path);
            }
        }
    }

    @Deprecated
    //  use getParam instead.
    public String getHeartBeatParam(JalvilixConfig.HeartBeatParams param) {
        return getParam(param.toString());
    }

    @Deprecated
    //  use setParam instead.
    public boolean setHeartBeatParam(JalvilixConfig.HeartBeatParams param, String value) {
        return setParam(param.toString(), value);
    }
}
