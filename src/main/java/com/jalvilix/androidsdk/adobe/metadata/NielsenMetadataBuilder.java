/*
 * Builds the content, ad and channel metadata maps from the configured heartbeat Nielsen
 * parameters whenever a video loads or new program metadata arrives. Each configured parameter
 * names a field: resolveParam first maps that name through the video's derived_metadata block,
 * then passes it to the ExperienceDataResolver, and uses a literal default when nothing resolves.
 * Each build replaces all three maps with new objects. The getters return the maps from the latest
 * build and return null before any build has run.
 */
package com.jalvilix.androidsdk.adobe.metadata;

import android.os.Bundle;

import com.jalvilix.androidsdk.analytics2.AnalyticsManager2;
import com.jalvilix.androidsdk.api.v2.ExperienceDataResolver;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.PluginConfig;
import com.jalvilix.androidsdk.util.AnvtLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NielsenMetadataBuilder extends AnalyticsManager2 {

    private Map<String,Object> contentMetadata;
    private Map<String,Object> adMetadata;
    private Map<String,Object> channelMetadata;
    private static final String TAG = "f";

    private void buildMetadata(JSONObject videoJson){
        // With no resolver, the method returns before touching the maps, so the getters keep
        // returning the previous build's maps, or null.
        ExperienceDataResolver macroManager = ExperienceDataResolver.getInstance();
        if(macroManager == null){
            AnvtLog.e(TAG, "MacroManager is null");
            return;
        }

        JSONObject derivedMetadata = videoJson.optJSONObject("derived_metadata");

        // An empty object stands in for a missing block, so every optString lookup in resolveParam
        // falls back to the configured key itself.
        if(derivedMetadata ==null){
            AnvtLog.e(TAG, "Derived Metadata is null");
            derivedMetadata = new JSONObject();
        }

        // A parameter the config does not define comes back as a null key, and resolveParam then
        // returns that field's default value.
        PluginConfig config = JalvilixConfig.getInstance().heartbeat.heartbeatNielsen;
        String assetID = config.getParam(JalvilixConfig.HeartbeatNielsenParams.assetID.toString());
        String program = config.getParam(JalvilixConfig.HeartbeatNielsenParams.program.toString());
        String title = config.getParam(JalvilixConfig.HeartbeatNielsenParams.title.toString());
        String programLength = config.getParam(JalvilixConfig.HeartbeatNielsenParams.length.toString());
        String segmentA = config.getParam(JalvilixConfig.HeartbeatNielsenParams.title.toString());
        String segmentB = config.getParam(JalvilixConfig.HeartbeatNielsenParams.segB.toString());
        String segmentC = config.getParam(JalvilixConfig.HeartbeatNielsenParams.segC.toString());
        String adLoadType = config.getParam(JalvilixConfig.HeartbeatNielsenParams.adLoadType.toString());
        String adModel = config.getParam(JalvilixConfig.HeartbeatNielsenParams.adModel.toString());
        String airDate = config.getParam(JalvilixConfig.HeartbeatNielsenParams.airDate.toString());
        String isFullEpisode = config.getParam(JalvilixConfig.HeartbeatNielsenParams.isFullEpisode.toString());
        String channelStation = config.getParam(JalvilixConfig.HeartbeatNielsenParams.vcID.toString());

        // Fresh maps are created rather than cleared, so a map handed out earlier by a getter
        // keeps its old contents.
        contentMetadata = new HashMap<>();
        contentMetadata.put("type", "content");

        contentMetadata.put("assetid", resolveParam(macroManager, derivedMetadata, assetID, "assetid"));
        contentMetadata.put("program", resolveParam(macroManager, derivedMetadata, program, "program"));
        contentMetadata.put("title", resolveParam(macroManager, derivedMetadata, title, "title"));
        contentMetadata.put("length", resolveParam(macroManager, derivedMetadata,  programLength, "length"));
        contentMetadata.put("segA", resolveParam(macroManager, derivedMetadata,  segmentA, "title"));
        contentMetadata.put("segB", resolveParam(macroManager, derivedMetadata,  segmentB, "segB"));
        contentMetadata.put("segC", resolveParam(macroManager, derivedMetadata,  segmentC, "segC"));
        contentMetadata.put("adloadtype", resolveParam(macroManager, derivedMetadata,  adLoadType, "2"));
        contentMetadata.put("adModel", resolveParam(macroManager, derivedMetadata,  adModel, "2"));
        contentMetadata.put("airdate", resolveParam(macroManager, derivedMetadata,  airDate, "airdate"));
        contentMetadata.put("isfullepisode", resolveParam(macroManager, derivedMetadata,  isFullEpisode, "isfullepisode"));
        // subbrand takes the raw config value without resolution and may be null.
        contentMetadata.put("subbrand", channelStation);

        AnvtLog.d(TAG, "Heartbeat Nielsen metadataInfo is:"+ contentMetadata.toString());

        adMetadata = new HashMap<>();

        adMetadata.put("type", "ad");
        // The ad map resolves the same asset ID key as the content map, so both carry the same
        // assetid.
        adMetadata.put("assetid", resolveParam(macroManager, derivedMetadata, assetID, "assetid"));

        AnvtLog.d(TAG, "Heartbeat Nielsen adMetadataInfo is:"+ adMetadata.toString());

        channelMetadata = new HashMap<>();
        // The channel name is put in as configured, with no derived-metadata or resolver step.
        channelMetadata.put("channelName", config.getParam(JalvilixConfig.HeartbeatNielsenParams.channel.toString()));

        AnvtLog.d(TAG, "Heartbeat Nielsen channelInfo is:"+ channelMetadata.toString());

    }

    public Map<String, Object> getAdMetadata() {
        return adMetadata;
    }

    public Map<String, Object> getChannelMetadata() {
        return channelMetadata;
    }

    public Map<String, Object> getContentMetadata() {
        return contentMetadata;
    }

    @Override
    public boolean onDataEvent(JalvilixGlobals.DataEvent eventId, String videoTitle, Bundle data) {
        if(eventId == JalvilixGlobals.DataEvent.VIDEO_LOAD_SUCCESS){
            try {
                // A missing videoJson ends handling early; malformed JSON is caught and logged,
                // and the previous maps stay in place.
                if (data.getString("videoJson") == null) return false;
                JSONObject videoJson = new JSONObject(data.getString("videoJson"));
                buildMetadata(videoJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if (eventId == JalvilixGlobals.DataEvent.NEW_PROGRAM_METADATA){
            try {
                JSONObject videoJson = new JSONObject(data.getString("metaDataString"));
                // getJSONObject throws when there is no "event" object, so that payload leaves the
                // maps unchanged.
                videoJson = videoJson.getJSONObject("event");
                buildMetadata(videoJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Example: fieldKey "assetKey" with derived_metadata {"assetKey":"show_id"} resolves
     * "show_id"; if the resolver returns null or an empty string, defaultValue is returned
     * instead.
     */
    private String resolveParam(ExperienceDataResolver manager, JSONObject derivedMetadata, String fieldKey, String defaultValue){
        String fieldValue;

        if(fieldKey == null){
            return defaultValue;
        }
        fieldKey = derivedMetadata.optString(fieldKey, fieldKey);
        fieldValue = manager.resolve(fieldKey);

        if (fieldValue == null || fieldValue.isEmpty()){
            fieldValue = defaultValue;
        }

        return fieldValue;
    }
}
