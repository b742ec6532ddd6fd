/*
 * Callback contract for reporting ad-aware HLS playback to a listener: player state, position,
 * per-segment progress, ad responses and events, ad pod status, loaded ad breaks with their
 * durations and tracking arrays, and flag changes on indexed items. Every method is abstract, so
 * an implementer must supply each one, even if some are left empty.
 */
package com.jalvilix.androidsdk.player.hls;

import org.json.JSONArray;
import org.json.JSONObject;

public interface AdPlaybackListener {


    public abstract void onStateChanged(int state);

    public abstract void onDurationsUpdated(double[] durations, double[] contentStarts);

    public abstract void onPositionUpdate(int state, double time, double duration);

    // segment state
    public abstract void onSegmentProgress(double absTime, double absBegin, double time, int state, int index);

    // data
    public abstract void onAdResponse(int state, double duration, JSONObject json);
    public abstract void onAdEvent(double time, JSONObject json);
    public abstract void onAdPodStatus(double absTime, int index, int count);
    public abstract void onAdBreakLoaded(int state, int type, double absolute_start, double[] blockDurations, String vmap, double blockStart, JSONArray tracking);
    public abstract void onAdPlaybackData(JSONObject adJson, int state, int blockIndex, double absolute_time, double block_time, String vmap, double[] blockDurations, int discIndex, double contentStart);

    public abstract void onTrackingReceived(JSONArray tracking);
    public abstract void onFlagChanged(int index, boolean flagged);
}
