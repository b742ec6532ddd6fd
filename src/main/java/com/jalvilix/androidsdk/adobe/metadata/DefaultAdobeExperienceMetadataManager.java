package com.jalvilix.androidsdk.adobe.metadata;

import android.os.Bundle;

import com.jalvilix.androidsdk.api.v2.ExperienceDataResolver;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.util.AnvtLog;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DefaultAdobeExperienceMetadataManager monitors the video JSON for derived_metadata and resolves it to any entries in Adobe
 * Experience fields which are defined to be pulled from the configured metadata. It handles updates to update the same values
 * in future resolutions, and includes an 'extraMetadata' property which lets you add any other properties you want added as they arrive.
 */

public class DefaultAdobeExperienceMetadataManager implements JalvilixGlobals.JalvilixDataEventListener {
    private final static String TAG = "DefaultAdobeExperienceCustomMetadataManager";

    protected JSONObject extraMetadata;

    private HashMap<String, String> adMetadata = new HashMap<String, String>();
    private HashMap<String, String> chapterMetadata = new HashMap<String, String>();
    private HashMap<String, String> videoMetadata = new HashMap<String, String>();
    private JSONObject derivedMetadata = new JSONObject();

    public DefaultAdobeExperienceMetadataManager() {
        AnvtLog.d(TAG, "Creating default custom handler.");
    }

    // Whenever the metadata values change, re-evaluate the values after the merge, then generate a map of the ones which need to be changed based on configured metadata.
    private void refreshContextData() {
        adMetadata.clear();
        videoMetadata.clear();
        chapterMetadata.clear();

        // A context section missing from the config leaves its map empty, because all maps were
        // cleared above.
        if (JalvilixConfig.getInstance().adobeExperienceConfig.mVideoContextData != null)
            videoMetadata = resolveMap(parseContextData(JalvilixConfig.getInstance().adobeExperienceConfig.mVideoContextData));

        if (JalvilixConfig.getInstance().adobeExperienceConfig.mChapterContextData != null)
            chapterMetadata = resolveMap(parseContextData(JalvilixConfig.getInstance().adobeExperienceConfig.mChapterContextData));

        if (JalvilixConfig.getInstance().adobeExperienceConfig.mAdContextData != null)
            adMetadata = resolveMap(parseContextData(JalvilixConfig.getInstance().adobeExperienceConfig.mAdContextData));

    }

    public String resolveFieldValue(JalvilixConfig.AdobeExperienceFields fieldName, String defaultValue) {
        String value = fieldName.getValue();
        if (value == null || value.length() == 0) {
            // A field with no configured value skips derived lookup and resolution entirely.
            return defaultValue;
        }

        // The field's configured value is used as a key into the derived metadata. If that key
        // exists, its value replaces the configured one; otherwise the configured text is passed
        // on unchanged.
        value = derivedMetadata.optString(value, null) != null ? derivedMetadata.optString(value, null) : value;

        if(ExperienceDataResolver.getInstance() == null){
            // With no resolver registered, the derived or literal value is returned as is.
            return value;
        }

        // When the resolver yields an empty string, the caller's default is returned instead.
        return !ExperienceDataResolver.getInstance().resolve(value).isEmpty() ?
                ExperienceDataResolver.getInstance().resolve(value) : defaultValue;
    }

    public HashMap<String, String> getAdMetadata(){
        // The stored map was already resolved in refreshContextData, and each call resolves it
        // again and merges extraMetadata afresh. Later changes to extraMetadata therefore show up
        // without a new data event.
        return resolveMap(adMetadata);
    }

    public HashMap<String, String> getChapterMetadata(){
        return resolveMap(chapterMetadata);
    }

    public HashMap<String, String> getVideoMetadata(){
        return resolveMap(videoMetadata);
    }

    @Override
    public boolean onDataEvent(JalvilixGlobals.DataEvent event, String message, Bundle bundle) {
        JSONObject mainObject = null;
        if(event == JalvilixGlobals.DataEvent.VIDEO_LOAD_SUCCESS) {
            try {
                // A load event without video JSON is ignored and reports false.
                if (bundle.getString("videoJson") == null) {
                    return false;
                }
                mainObject = new JSONObject(bundle.getString("videoJson"));
                JSONObject derived = mainObject.optJSONObject("derived_metadata") != null ?
                        mainObject.optJSONObject("derived_metadata") : null;
                // When the video JSON has no derived_metadata, the previous derived metadata and
                // the maps built from it are kept.
                if(derived != null){
                    synchronized (this) {
                        derivedMetadata = derived;
                    }
                    // Rebuilding happens only after the new derived metadata is in place, so
                    // lookups use the latest values.
                    refreshContextData();
                }

            } catch (JSONException e) {
                // A malformed JSON payload is logged and otherwise ignored, so the earlier
                // metadata stays in effect.
                e.printStackTrace();
            }
        } else if (event == JalvilixGlobals.DataEvent.NEW_PROGRAM_METADATA) {
            try {
                mainObject = new JSONObject(bundle.getString("metaDataString"));
                // Program metadata may wrap its payload in an "event" object. When there is no
                // wrapper, the top level is searched for derived_metadata.
                mainObject = mainObject.optJSONObject("event") != null ? mainObject.optJSONObject("event") : mainObject;
                JSONObject derived = mainObject.optJSONObject("derived_metadata") != null ?
                        mainObject.optJSONObject("derived_metadata") : null;
                if(derived != null){
                    synchronized (this) {
                        derivedMetadata = derived;
                    }
                    refreshContextData();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // False is always returned, including after the metadata was consumed.
        return false;
    }

    private HashMap<String, String> resolveMap(JSONObject sourceJson){
        HashMap<String, String> sourceMap = new HashMap<>();
        for (Iterator<String> keys = sourceJson.keys(); keys.hasNext(); ) {
            String key = keys.next();
            sourceMap.put(key, sourceJson.optString(key));
        }
        return resolveMap(sourceMap);
    }

    // Resolves the parameters set in the config to the entries in the derived metadata.
    private HashMap<String, String> resolveMap(HashMap<String, String> sourceMap){
        ExperienceDataResolver experienceDataResolver = ExperienceDataResolver.getInstance();
        HashMap<String, String> resolvedMap = new HashMap<>();
        if(sourceMap != null ) {
            for (String key : sourceMap.keySet()) {
                String value = sourceMap.get(key);
                if(experienceDataResolver != null) {
                    // Each configured value goes through the resolver. With no resolver
                    // registered, the raw value is kept.
                    resolvedMap.put(key, experienceDataResolver.resolve(value));
                }
                else{
                    resolvedMap.put(key, value);
                }
            }
        }

        // The extra metadata field contains custom metadata the user adds.
        // If for instance you want to include the media ID, you can register that here.
        if(extraMetadata != null){
            Iterator<String> keys = extraMetadata.keys();
            while(keys.hasNext()){
                String key = keys.next();
                // Extra metadata is added after the configured entries, so a key in both ends up
                // with the extraMetadata value.
                resolvedMap.put(key, extraMetadata.optString(key));
            }
        }
        return resolvedMap;
    }

    // Builds a map from JSON context data, substituting values found in the derived metadata and skipping empty ones.
    private HashMap<String, String> parseContextData(JSONObject contextJSON){
        HashMap<String, String> valMap = new HashMap<>();
        Iterator<String> keys = contextJSON.keys();
        while(keys.hasNext()){
            String key = keys.next();
            String value = contextJSON.optString(key);
            // optString returns "" for a key that holds null, so only non-null derived entries
            // replace the value.
            value = derivedMetadata.optString(value, null) != null ? derivedMetadata.optString(value, null) : value;
            // Entries whose final value is empty are left out of the map.
            if(value.length() == 0)
                continue;
            valMap.put(key,value);
        }
        return valMap;
    }


}
