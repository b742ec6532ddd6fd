/*
 * Holds a parsed VMAP document as its ad breaks in document order and turns them into the player's
 * JSON. Each AdBreak keeps its attributes as raw strings together with the Vast read for it, and
 * toJson delegates each break's ads to that Vast.
 */
package com.jalvilix.androidsdk.util.vmap;

import com.jalvilix.androidsdk.util.vast.VastModels;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A VMAP document as VmapParser reads it: its ad breaks, each with its offset and the VAST ads of its ad source. */
public class VmapModels {

    public static class Vmap {
        public List<AdBreak> adBreaks = new ArrayList<>();

        /**
         * One entry per break: its timeOffset, breakType and breakId, and "ads", the player's ad JSON of its
         * VAST (VastModels.Vast.toJson()); a break whose ad source gave no VAST has no "ads".
         */
        public JSONArray toJson() throws JSONException {
            JSONArray out = new JSONArray();
            for (AdBreak adBreak : adBreaks) {
                // timeOffset is passed through as the raw attribute string, so the player has to
                // interpret it; null attributes, like a null "ads", drop their keys because put
                // with null removes the key.
                out.put(new JSONObject().put("timeOffset", adBreak.timeOffset).put("breakType", adBreak.breakType)
                        .put("breakId", adBreak.breakId).put("ads", adBreak.vast != null ? adBreak.vast.toJson() : null));
            }
            return out;
        }
    }

    public static class AdBreak {
        public String timeOffset;
        public String breakType;
        public String breakId;
        public VastModels.Vast vast;
    }
}
