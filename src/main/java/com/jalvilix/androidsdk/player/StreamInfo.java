/*
 * Mutable per-stream state that player code fills in as stream metadata arrives and reads back
 * through public fields; the setters only change fields that belong together in one call.
 */
package com.jalvilix.androidsdk.player;

import org.json.JSONArray;
import org.json.JSONObject;

/** What the stream's own metadata said so far: CDN, session, stream id, cues and segment kind. */
public class StreamInfo {
    public String cdnProvider = "";
    public String sessionId = "";
    public String streamId = "";
    public JSONObject chapterInfo;
    public String vastMetaUrl;
    public boolean vastMetaUrlLoaded;
    /** "ad", "master", ... with the payload that said so. */
    public String type = "master";
    public JSONObject payload;
    public final JSONArray cues = new JSONArray();

    /**
     * Sets both fields at once so the URL and its loaded flag never disagree.
     */
    public void setVastMetaUrl(String url, boolean loaded) {
        vastMetaUrl = url;
        vastMetaUrlLoaded = loaded;
    }

    /**
     * Appends in call order; nothing here removes cues.
     */
    public void addCue(JSONObject cue) {
        cues.put(cue);
    }

    public void updateStreamInfo(String type, JSONObject payload) {
        this.type = type;
        this.payload = payload;
    }
}
