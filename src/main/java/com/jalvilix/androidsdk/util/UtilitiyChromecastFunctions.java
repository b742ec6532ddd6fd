/*
 * Builds JSON messages for a Cast receiver, all through message, which wraps a name and an
 * argument array. Verification messages come back as JSON text, and the load payload as a
 * JSONObject for the caller to attach.
 */
package com.jalvilix.androidsdk.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Messages for the Cast receiver, in the receiver's message form {"name": ..., "args": [...]}
 * (its replies have the same form, e.g. VERIFICATION_STATUS).
 */
public class UtilitiyChromecastFunctions {
    /** Asks the receiver to verify the sender with the access key and the video token. */
    public static String getChromecastVerificationPayload(String anvack, String videoToken, boolean isToken) {
        // Arguments are positional: access key, token, then the isToken flag.
        return message("VERIFICATION", new JSONArray().put(anvack).put(videoToken).put(isToken)).toString();
    }

    /** Asks the receiver to verify the sender with the access key and its secret. */
    public static String getChromecastVerificationPayload(String anvack, String secKey) {
        // Same VERIFICATION shape, with false in the third slot.
        return message("VERIFICATION", new JSONArray().put(anvack).put(secKey).put(false)).toString();
    }

    /** The custom data of a cast load: what to play, from where, and the host's extra payload. */
    public static JSONObject getChromecastCustomPayload(String anvack, String uploadId, int seekToMs,
                                                        JSONObject extraPayload, String customPayloadName) {
        JSONObject args = new JSONObject();
        try {
            // For example "k", "u" and 5000 give
            // {"name":"PLAY","args":[{"anvack":"k","upload_id":"u","seekTo":5000}]}; a null key or
            // id leaves that field out.
            args.put("anvack", anvack).put("upload_id", uploadId).put("seekTo", seekToMs);
            // The extra payload is nested under customPayloadName, or under "userData" when that
            // is null.
            if (extraPayload != null) args.put(customPayloadName != null ? customPayloadName : "userData", extraPayload);
        } catch (JSONException ignored) {
        }
        return message("PLAY", new JSONArray().put(args));
    }

    private static JSONObject message(String name, JSONArray args) {
        JSONObject m = new JSONObject();
        try {
            m.put("name", name).put("args", args);
        } catch (JSONException ignored) {
        }
        return m;
    }
}
