/*
 * Plays a stream inside a fragment through the Jalvilix SDK. newInstance packs the app id and
 * name, title, launch code and playback response into the arguments. After the view is inflated,
 * onActivityCreated builds the SDK config from the response's init JSON, fills the active plugins
 * and attaches the player view. The fragment listens to its own SDK events: when SDK_READY arrives
 * and a playback id was given, it loads the response's stream URL as live HLS. Pause and resume
 * are forwarded to the SDK once it exists.
 */
package com.belravel.integrations.jalvilix;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belravel.integrations.jalvilix.model.play.PlaybackUrlData;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixPlaybackOptions;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.integration.JalvilixSDKException;
import com.jalvilix.androidsdk.player.JalvilixPlayerUI;
import com.jalvilix.androidsdk.util.AnvtLog;

import org.json.JSONException;
import org.json.JSONObject;

public class JalvilixFragment extends Fragment implements JalvilixGlobals.JalvilixVideoEventListener, JalvilixGlobals.JalvilixDataEventListener {

    // Argument keys
    private final static String ARG_APP_ID="APP ID";
    private final static String ARG_APP_NAME="APP NAME";
    private final static String ARG_PLAYBACK_ID="JALVILIX PLAYBACK ID";
    private final static String ARG_TITLE="TITLE";
    private final static String ARG_ADOBE_LAUNCH_CODE="ADOBE LAUNCH CODE";
    private final static String ARG_PLAYBACK_URL="PLAYBACK URL";

    /**
     * Empty until setPlaybackId copies the argument; it only gates the load in onDataEvent,
     * because the stream itself comes from the playback response URL.
     */
    private String mcpPlaybackId = "";

    /**
     * initJalvilix reads the mobile pair when it builds the config, so these must hold their
     * values before onActivityCreated runs.
     */
    public static String ANVACK_KEY_TABLET = "YOUR_ANVACK_KEY_TABLET";
    public static String ANVACK_SECRET_TABLET = "YOUR_ANVACK_SECRET_TABLET";
    public static String ANVACK_KEY_MOBILE = "YOUR_ANVACK_KEY_MOBILE";
    public static String ANVACK_SECRET_MOBILE = "YOUR_ANVACK_SECRET_MOBILE";

    private JalvilixConfig anvConfig;
    private JalvilixSDK anvSDK;
    /**
     * Set in onCreateView, which the fragment lifecycle runs before onActivityCreated, so
     * initPlayer receives an inflated view.
     */
    private JalvilixPlayerUI anvPlayerUI;

    /**
     * The player of a game's stream: the playback response's SDK settings ({@code init}) and stream
     * URL, the Nielsen app id and app name, the title and the Adobe launch code go to the SDK; the
     * other values are the callers' and nothing in the SDK takes them.
     */
    public static JalvilixFragment newInstance(Context context, String mcpPlaybackId, String appId, String appName,
            String dmaCode, String title, String gameId, String network, String hostNetwork, Double latitude,
            Double longitude, String adobeSiteName, String analyticsMajor, String adobeLaunchCode,
            PlaybackUrlData playbackUrlData) {
        JalvilixFragment fragment = new JalvilixFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_APP_ID, appId);
        args.putSerializable(ARG_APP_NAME, appName);
        args.putSerializable(ARG_PLAYBACK_ID, mcpPlaybackId);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_ADOBE_LAUNCH_CODE, adobeLaunchCode);
        args.putParcelable(ARG_PLAYBACK_URL, playbackUrlData);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        // Setup views
        View rootView = inflater.inflate(R.layout.jalvilix_player_fragment, container, false);
        anvPlayerUI = rootView.findViewById(R.id.jalvilix_player);

        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Init SDK data here
        Bundle args = getArguments();
        initJalvilix(args.getString(ARG_APP_ID), args.getString(ARG_APP_NAME));
    }

    /**
     * Requires arguments that hold a playback response, since config creation reads its init JSON
     * and that decides which plugins are active. A JalvilixSDKException is logged and swallowed;
     * if it is thrown before getInstance returns, anvSDK stays null, which the null checks in
     * stopPlayback, onPause and onResume allow for.
     */
    public void initJalvilix(String appId, String appName) {
        try {
            PlaybackUrlData playback = getArguments().getParcelable(ARG_PLAYBACK_URL);
            JalvilixConfig config = JalvilixConfig.createNew(requireActivity(), ANVACK_KEY_MOBILE, ANVACK_SECRET_MOBILE, playback.getInitJSONObject());
            // The plugins that the response turns on get the app's Nielsen id and name and its Adobe launch code
            if (config.nielsenTVR.isActive()) {
                config.nielsenTVR.setParam(JalvilixConfig.NielsenTVRParam.app_id.toString(), appId);
                config.nielsenTVR.setParam(JalvilixConfig.NielsenTVRParam.app_name.toString(), appName);
            }
            if (config.adobeExperienceConfig.isActive()) {
                config.adobeExperienceConfig.setParam(JalvilixConfig.AdobeExperienceParams.adobeAppId.toString(), getArguments().getString(ARG_ADOBE_LAUNCH_CODE));
            }
            // Registers this fragment as both the video and the data listener, so SDK_READY later
            // reaches onDataEvent.
            anvSDK = JalvilixSDK.getInstance(requireActivity(), this, this);
            // Attach player view to SDK
            anvSDK.video.initPlayer(requireActivity(), anvPlayerUI);
        } catch (JalvilixSDKException e) {
            AnvtLog.e(JalvilixConfig.TAG, "Unable to initialize JalvilixSDK: " + e.getLocalizedMessage());
        }
    }

    public void setPlaybackId() {
        if (getArguments() != null) {
            mcpPlaybackId = getArguments().getString(ARG_PLAYBACK_ID);
        }
    }

    @Override
    public boolean onDataEvent(JalvilixGlobals.DataEvent dataEvent, String s, Bundle bundle) {
        // Rereads the id on every event, so the check reflects the current arguments.
        setPlaybackId();
        // Only SDK_READY with a non-empty id starts a load; any other event, or an empty id, does
        // nothing, and false is returned either way.
        if (dataEvent == JalvilixGlobals.DataEvent.SDK_READY && !mcpPlaybackId.isEmpty()) {
            anvSDK.video.load(streamJson(), JalvilixGlobals.VideoType.VIDEO_TYPE_URL, JalvilixPlaybackOptions.getInstance());
        }
        return false;
    }

    /** The playback response's stream URL as the SDK's direct URL load reads it: live HLS, with the title. */
    private String streamJson() {
        PlaybackUrlData playback = getArguments().getParcelable(ARG_PLAYBACK_URL);
        try {
            // For a title of Final this yields {"url":<access
            // url>,"isVod":false,"video_format":"hls","def_title":"Final"}; on a JSONException the
            // empty string is what load receives.
            return new JSONObject().put("url", playback.getAccessUrl()).put("isVod", false)
                    .put("video_format", "hls").put("def_title", getArguments().getString(ARG_TITLE)).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public void loadVideo(String playbackid) {
        // Loads by playback id through the MCP type instead of a URL; anvSDK must already have
        // been set by initJalvilix.
        anvSDK.video.load(playbackid, JalvilixGlobals.VideoType.VIDEO_TYPE_MCP, JalvilixPlaybackOptions.getInstance());
    }

    /** Stops the video, if the SDK was started. */
    public void stopPlayback() {
        if (anvSDK != null) {
            anvSDK.video.stop();
        }
    }

    @Override
    public void onPause() {
        if (anvSDK != null) {
            // The SDK is paused before the fragment's own pause and resumed after its resume, so
            // it only runs while the fragment is active.
            anvSDK.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (anvSDK != null) {
            anvSDK.onResume();
        }
    }

    @Override
    public boolean onVideoEvent(JalvilixGlobals.VideoEvent videoEvent, Bundle bundle) {
        // Video events are ignored and false is returned for each.
        return false;
    }
}
