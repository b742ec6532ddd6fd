/*
 * Reads the adobeExperienceConfig plugin section of the config. When a mapping block exists, it
 * pulls out the ad, chapter and video context objects and gathers the adBreak, ad, video and
 * chapter mapping objects into one defaults object keyed by those names. Without a mapping block,
 * every JSONObject field stays null.
 */
package com.jalvilix.androidsdk.integration.configs;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.PluginConfig;
import com.jalvilix.androidsdk.util.AnvtLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AdobeExperienceConfig extends PluginConfig {

    static final String basePath = "plugins/adobeExperienceConfig/";

    public Integer debugLevel = 0;
    public JSONObject mAdContextData = null;
    public JSONObject mChapterContextData = null;
    public JSONObject mVideoContextData = null;
    // Mapping values or defaults
    public JSONObject mDefaultValues = null;

    public AdobeExperienceConfig() {
        super (basePath,
                JalvilixConfig.createDefaultJSON(JalvilixConfig.AdobeExperienceParams.class),
                JalvilixConfig.Plugin.adobeExperience,JalvilixConfig.AdobeExperienceParams.class);

        // The context fields and mDefaultValues are set only inside this branch, so readers must
        // allow for null in each of them.
        if (getJsonObject(basePath + "mapping") != null)
        {
            mAdContextData = getJsonObject(basePath + "mapping/ad/context");
            mChapterContextData = getJsonObject(basePath + "mapping/chapter/context");
            mVideoContextData = getJsonObject(basePath + "mapping/video/context");

            // Defaults
            mDefaultValues = new JSONObject();
            String bp;
            bp = basePath + "mapping/";
            // mDefaultValues must exist before these calls because addMappingObject puts into it.
            // A missing block is simply left out; for example, with no chapter block there is no
            // chapter key.
            addMappingObject("adBreak", bp + "adBreak");
            addMappingObject("ad", bp + "ad");
            addMappingObject("video", bp + "video");
            addMappingObject("chapter", bp + "chapter");
        }
    }

    private void addMappingObject(String name, String path) {
        JSONObject obj = getJsonObject(path);
        if (obj != null) {
            try {
                mDefaultValues.put(name, obj);
            } catch (JSONException e) {
                AnvtLog.w("TAG", "Unable to parse config obj: " + name + "->" + path);
            }
        }
    }

}
