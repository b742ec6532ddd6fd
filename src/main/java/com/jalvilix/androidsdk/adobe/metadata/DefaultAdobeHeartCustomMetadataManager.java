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
 * Listens for video data events and keeps the derived metadata of the current video, from which it
 * builds the ad, chapter and video context maps handed to the heartbeat tracker.
 */
public class DefaultAdobeHeartCustomMetadataManager implements JalvilixGlobals.JalvilixDataEventListener {
    private static final String OS_KEY = "Mobile Operating System";
    private static final String DEVICE_KEY = "Mobile";
    private static final String PROVIDER_NAME = "Jalvilix";
    private static final String NETWORK_KEY = "Network";
    private static final String APP_REF_NAME = "JalvilixRefApp";
    private HashMap<String, String> adContextMap = new HashMap<>();
    private HashMap<String, String> chapterContextMap = new HashMap<>();
    private HashMap<String, String> videoContextMap = new HashMap<>();
    private JSONObject derivedMetadata = new JSONObject();
    protected JSONObject extraMetadata;
    private static final String MANAGER_NAME = "DefaultAdobeHeartCustomMetadataManager";

    /**
     * Creates the default custom metadata handler using values from the Jalvilix configuration
     */
    public DefaultAdobeHeartCustomMetadataManager() {
        AnvtLog.d(MANAGER_NAME, "Creating default custom handler.");
    }

    /**
     * Rebuilds all three maps from the configuration against the current derived metadata. Chapter
     * and ad maps stay empty unless their tracking flag is on, and any map with no configured
     * context data stays empty.
     */
    private void reloadContextData() {
        adContextMap.clear();
        videoContextMap.clear();
        chapterContextMap.clear();

        if (JalvilixConfig.getInstance().heartbeat.mVideoContextData != null) {
            videoContextMap = toContextMap(JalvilixConfig.getInstance().heartbeat.mVideoContextData);
        }

        // Chapter data is only mapped when chapter tracking is enabled, so the chapter metadata
        // then carries only the extra metadata.
        if (JalvilixConfig.getInstance().heartbeat.mChapterContextData != null && JalvilixConfig.getInstance().heartbeat.mIsChapterTrackingEnabled) {
            chapterContextMap = toContextMap(JalvilixConfig.getInstance().heartbeat.mChapterContextData);
        }

        if (JalvilixConfig.getInstance().heartbeat.mAdContextData != null && JalvilixConfig.getInstance().heartbeat.mIsAdTrackingEnabled) {
            adContextMap = toContextMap(JalvilixConfig.getInstance().heartbeat.mAdContextData);
        }


    }

    /**
     * Called when the analytics manager wants to resolve a field
     *
     * @param heartbeatField The Jalvilix heartbeat field
     * @param defValue       The default value
     * @return The default value or the value resolved with data from the derived metadata section.
     */
    public String resolveHeartbeatField(JalvilixConfig.HeartbeatFields heartbeatField, String defValue) {

        // The fallback when the resolver returns an empty string. A missing resolver returns the
        // looked-up value instead, never this default.
        String response = defValue;

        String value = heartbeatField.getValue();

        if (value == null || value.length() == 0) {
            return defValue;
        }

        // At this point, grab the value
        String derivedValue = derivedMetadata.optString(value, null);

        if (derivedValue != null) {
            value = derivedValue;
        }

        if (ExperienceDataResolver.getInstance() == null) {
            return value;
        }

        // A non-empty resolution wins. Otherwise the caller's default is returned, not the derived
        // value.
        if (!ExperienceDataResolver.getInstance().resolve(value).isEmpty()) {
            return ExperienceDataResolver.getInstance().resolve(value);
        }

        return response;
    }


    /**
     * Called by the analytics manager when the listener needs a custom ad metdata dictionary
     *
     * @return The HashMap of key/value pairs from the ad context data of the configuration.
     */
    public HashMap<String, String> getAdMetadata() {

        HashMap<String, String> adMetadata = resolveMap(adContextMap);

        return adMetadata;


    }

    /**
     * Called by the analytics manager when the listener needs a custom chapter metadata dictionary
     *
     * @return The HashMap of key/value pairs from the chapter context data of the configuration.
     */

    public HashMap<String, String> getChapterMetadata() {
        HashMap<String, String> chapterMetadata = resolveMap(chapterContextMap);
        return chapterMetadata;
    }

    /**
     * Called by the analytics manager when the listener needs a custom video metdata dictionary
     *
     * @return The HashMap of key/value pairs from the video context data of the configuration.
     */
    public HashMap<String, String> getVideoMetadata() {
        HashMap<String, String> videoMetadata = resolveMap(videoContextMap);
        return videoMetadata;

    }

    @Override
    public boolean onDataEvent(JalvilixGlobals.DataEvent eventId, String videoTitle, Bundle data) {
        // Stays null when the event carries no derived_metadata block, and then the previous
        // metadata and maps are kept.
        JSONObject metadataBlock = null;

        if (eventId == JalvilixGlobals.DataEvent.VIDEO_LOAD_SUCCESS) {
            try {
                if (data.getString("videoJson") == null) return false;
                JSONObject videoJson = new JSONObject(data.getString("videoJson"));
                if (videoJson.optJSONObject("derived_metadata") != null) {
                    metadataBlock = videoJson.optJSONObject("derived_metadata");
                }

                if (metadataBlock != null) {
                    // The swap is guarded, but reloadContextData reads derivedMetadata outside the
                    // lock.
                    synchronized (this) {
                        derivedMetadata = metadataBlock;
                    }
                    reloadContextData();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (eventId == JalvilixGlobals.DataEvent.NEW_PROGRAM_METADATA) {
            try {
                JSONObject videoJson = new JSONObject(data.getString("metaDataString"));
                // Program metadata may wrap its fields in an "event" object. Without one, the
                // top-level object is searched.
                if (videoJson.optJSONObject("event") != null) {
                    videoJson = videoJson.optJSONObject("event");
                }

                if (videoJson.optJSONObject("derived_metadata") != null) {
                    metadataBlock = videoJson.optJSONObject("derived_metadata");
                }

                if (metadataBlock != null) {
                    synchronized (this) {
                        derivedMetadata = metadataBlock;
                    }
                    reloadContextData();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Runs every configured value through the resolver when one exists. Extra metadata is applied
     * afterwards, so its keys override context keys of the same name.
     */
    private HashMap<String, String> resolveMap(HashMap<String, String> targetMap) {
        ExperienceDataResolver resolver = ExperienceDataResolver.getInstance();
        HashMap<String, String> resolvedMap = new HashMap<>();

        if (targetMap != null) {
            for (String targetKey : targetMap.keySet()) {
                String targetValue = targetMap.get(targetKey);
                if (resolver != null) {
                    resolvedMap.put(targetKey, resolver.resolve(targetValue));
                } else {
                    resolvedMap.put(targetKey, targetValue);
                }
            }
        }

        if (extraMetadata != null) {
            Iterator<String> metadataIterator = extraMetadata.keys();

            while (metadataIterator.hasNext()) {
                String currentKey = metadataIterator.next();
                resolvedMap.put(currentKey, extraMetadata.optString(currentKey));
            }
        }


        return resolvedMap;
    }

    /**
     * Maps each output key to a configured input key, or to the derived metadata value that key
     * names. Entries that end up as an empty string are dropped. For example, {"show":"series"}
     * with derived {"series":"News"} gives {"show":"News"}.
     */
    private HashMap<String, String> toContextMap(JSONObject targetObject) {
        Iterator<String> targetIterator = targetObject.keys();
        HashMap<String, String> object = new HashMap<>();

        while (targetIterator.hasNext()) {
            // Get the out key
            String outKey = targetIterator.next();

            String inKey = targetObject.optString(outKey);
            String derivedValue = derivedMetadata.optString(inKey, null);

            if (derivedValue != null) {
                inKey = derivedValue;
            }
            if (inKey.length() == 0) {
                continue;
            }

            object.put(outKey, inKey);
        }

        return object;
    }


    /**
     * Gets the mobile app name.  In this case its ‘JalvilixRefApp’
     */
    public String getAppName() {
        return APP_REF_NAME;
    }

    /**
     * Gets the device network name.  In this case, it’s ‘Network’
     */
    public String getNetworkName() {
        return NETWORK_KEY;
    }

    /**
     * Gets the device type.  In this case, it’s Mobile.
     */
    public String getDeviceType() {
        return DEVICE_KEY;
    }
}
