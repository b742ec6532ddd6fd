/*
 * Normalises stream metadata: one helper upgrades JSON-text values inside a metadata object in
 * place, the other turns cue strings into JSON text by way of UriParser's key=value splitting.
 */
package com.jalvilix.androidsdk.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/** Helpers for the stream's own metadata: playlist stream cues and ID3/emsg metadata JSON. */
public class ANVUtilityFunctions {
    /**
     * Stream metadata as the player publishes it: a value that is itself JSON text (such as
     * jalvilixStreamMetadataJSON) is parsed into an object.
     */
    public static JSONObject parseANVMetadata(JSONObject metadata) {
        for (Iterator<String> it = metadata.keys(); it.hasNext(); ) {
            String key = it.next();
            String value = metadata.optString(key);
            // Works in place on the given object and returns it; a value that starts with '{' but
            // fails to parse stays as its text.
            if (value.startsWith("{")) {
                try {
                    metadata.put(key, new JSONObject(value));
                } catch (JSONException ignored) {
                }
            }
        }
        return metadata;
    }

    /** A #JALVILIX-STREAM-CUE value (JSON, or key=value pairs split by '&' or ',') as JSON text. */
    public static String parseANVStreamCue(String cue) {
        // Text that already starts with '{' is returned unchanged and unchecked.
        if (cue.startsWith("{")) return cue;
        JSONObject json = new JSONObject();
        // Commas become '&' so both separators split the same way; for example a=1,b="x" gives
        // {"a":"1","b":"x"}, with every value a string.
        for (Map.Entry<String, String> e : UriParser.parsingUrl2Map(cue.replace(',', '&')).entrySet()) {
            try {
                json.put(e.getKey(), e.getValue().replace("\"", ""));
            } catch (JSONException ignored) {
            }
        }
        return json.toString();
    }

    /** A #JALVILIX-STREAM-CUE-SEC value, read the same way. */
    public static String parseANVStreamCueSec(String cue) {
        return parseANVStreamCue(cue);
    }
}
