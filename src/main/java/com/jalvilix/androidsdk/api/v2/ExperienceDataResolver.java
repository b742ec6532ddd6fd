/*
 * Watches data events for a successful video load and keeps the parsed video JSON, which resolve
 * later reads to fill macros in single strings and in every value of a JSON mapping. The
 * constructor stores the newest instance in a static field that getInstance hands out. Before any
 * load, or after an unparsable videoJson, the video is an empty object, so lookups give "" and
 * STREAMTYPE gives "vod".
 */
package com.jalvilix.androidsdk.api.v2;

import android.os.Bundle;

import com.jalvilix.androidsdk.analytics2.AnalyticsManager2;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixSDK;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves the macros of the plugin mappings ({{NAME}} or [[NAME]]) from the video that is
 * loaded: NAME in lower case is looked up in the video JSON's derived_metadata, then in the video
 * JSON itself; STREAMTYPE is "live" or "vod" and PLAYER_NAME the SDK's player name. A macro with
 * no value resolves to "".
 */
public class ExperienceDataResolver extends AnalyticsManager2 {
    /**
     * Group 1 holds a brace macro's name and group 2 a bracket macro's; names allow only letters,
     * digits and underscores, so "{{A B}}" or "{{}}" stay as literal text.
     */
    private static final Pattern MACRO = Pattern.compile("\\{\\{([A-Za-z0-9_]+)\\}\\}|\\[\\[([A-Za-z0-9_]+)\\]\\]");
    private static ExperienceDataResolver instance;
    private JSONObject video = new JSONObject();

    public ExperienceDataResolver() {
        // Each new resolver replaces the static instance; getInstance returns null until one is
        // built.
        instance = this;
    }

    public static ExperienceDataResolver getInstance() {
        return instance;
    }

    @Override
    public boolean onDataEvent(JalvilixGlobals.DataEvent event, String message, Bundle data) {
        // Other events, a null bundle or a missing videoJson keep the current video.
        if (event == JalvilixGlobals.DataEvent.VIDEO_LOAD_SUCCESS && data != null && data.getString("videoJson") != null) {
            try {
                video = new JSONObject(data.getString("videoJson"));
            } catch (Exception e) {
                // Bad JSON resets to an empty object rather than keeping the previous video.
                video = new JSONObject();
            }
        }
        return false;
    }

    private String valueOf(String name) {
        // Lower-cased with the default locale, so "{{Title}}" and "[[TITLE]]" both look up
        // "title".
        String key = name.toLowerCase();
        // video_type "2" means live, and any other value, or none, gives "vod"; optString also
        // turns a numeric 2 into "2".
        if (key.equals("streamtype")) return "2".equals(video.optString("video_type")) ? "live" : "vod";
        if (key.equals("player_name")) return JalvilixSDK.getPlayerName();
        JSONObject derived = video.optJSONObject("derived_metadata");
        // A key present in derived_metadata wins even when its value is empty.
        if (derived != null && derived.has(key)) return derived.optString(key);
        return video.optString(key, "");
    }

    public String resolve(String text) {
        // Null text gives "" rather than null.
        if (text == null) return "";
        Matcher m = MACRO.matcher(text);
        // StringBuffer is used because appendReplacement on older Java takes only that type.
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            // quoteReplacement keeps "$" and "\" in values literal; with video
            // {"id":"42","video_type":"2"}, "id={{ID}}&t=[[streamtype]]" becomes "id=42&t=live".
            m.appendReplacement(out, Matcher.quoteReplacement(valueOf(m.group(1) != null ? m.group(1) : m.group(2))));
        }
        m.appendTail(out);
        return out.toString();
    }

    public String resolveTemplate(String template) {
        return resolve(template);
    }

    public HashMap<String, String> resolve(JSONObject mapping) {
        HashMap<String, String> map = new HashMap<>();
        // A null mapping gives an empty map, not null.
        if (mapping == null) return map;
        for (Iterator<String> it = mapping.keys(); it.hasNext(); ) {
            String key = it.next();
            // Each value goes through optString first, so a nested object is resolved as its JSON
            // text.
            map.put(key, resolve(mapping.optString(key)));
        }
        return map;
    }

    /**
     * This alias and the ones below return the same map as resolve(JSONObject); they differ only
     * in declared return type.
     */
    public Map<String, String> resolveMapping(JSONObject mapping) {
        return resolve(mapping);
    }

    public Map<String, String> resolveAll(JSONObject mapping) {
        return resolve(mapping);
    }

    public HashMap<String, String> resolveContextData(JSONObject mapping) {
        return resolve(mapping);
    }
}
