package com.jalvilix.androidsdk.integration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Options used to configure a video before playback. Includes information about the
 * video content and Chromecast.
 */
public class JalvilixPlaybackOptions {
    public final JalvilixPlaybackOptionsVideoInfo videoInfo = new JalvilixPlaybackOptionsVideoInfo();
    public final JalvilixPlaybackOptionsContentInfo contentInfo = new JalvilixPlaybackOptionsContentInfo();
    public JSONObject customData;
    public JSONObject chromecastUserData;

    /**
     * Private so callers go through getInstance; both JSON holders start empty so toString never
     * writes null for them.
     */
    private JalvilixPlaybackOptions() {
        customData = new JSONObject();
        chromecastUserData = new JSONObject();
    }

    /**
     * Returns a fresh object on every call, not a shared one, so options from one video never leak
     * into another.
     */
    public static JalvilixPlaybackOptions getInstance() {
        return new JalvilixPlaybackOptions();
    }

    /**
     * Gets information about the video content
     */
    public class JalvilixPlaybackOptionsContentInfo {

        /**
         * Description of the video content
         */
        public String description = "";

        /**
         * Title of the video content
         */
        public String title = "";
    }

    /**
     * Information about video playback
     */
    public class JalvilixPlaybackOptionsVideoInfo {
        /**
         * Start time of video in sec
         */
        public long startFromInSec = 0;

        /**
         * Event id to start the video from
         */
        public String startFromEventId = "";

        /**
         * Start video in mute state
         */
        public boolean isMute = false;

        /**
         * Start playback when ready
         */
        public boolean autoplay = true;
    }

    @Override
    public String toString() {
        JSONObject jsonObj = new JSONObject();
        JSONObject json = new JSONObject();
        JSONObject json2 = new JSONObject();

        String ret = "";

        try {
            json.put("description", this.contentInfo.description);
            json.put("title", this.contentInfo.title);

            jsonObj.put("contentInfo", json);

            json2.put("startFromInSec", this.videoInfo.startFromInSec);
            json2.put("startFromEventId", this.videoInfo.startFromEventId);
            json2.put("isMute", this.videoInfo.isMute);

            jsonObj.put("videoInfo", json2);
            jsonObj.put("customData", customData);
            jsonObj.put("chromecastUserData", chromecastUserData);

            // Indent of 1 gives readable multi-line output. autoplay is not written here, so it
            // never appears in this dump.
            ret = jsonObj.toString(1);

        } catch (JSONException e) {
            // intentionally blank
        }
        // Returns an empty string if any put fails, because the exception is swallowed above.
        return ret;
    }
}
