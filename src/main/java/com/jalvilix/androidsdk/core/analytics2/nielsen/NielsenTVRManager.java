/*
 * Reports live TV viewing to the Nielsen AppSdk, which is built once in the constructor from the
 * nielsenTVR config. Data events stage a channel name and a resolved metadata JSON in channelInfo,
 * and nothing is sent until startNielsen issues play followed by loadMetadata. A session starts on
 * VIDEO_RESUMED, on NEW_PROGRAM_METADATA unless the video is stopped, or on a playhead event once
 * metadataLookupTimeout has passed since the last load. Paused, ended, failed or finished playback
 * stops it. While it runs, ID3 tags and playhead positions are forwarded. The started,
 * videoStopped and lastLoadTime flags are shared by all handlers, and stop() closes the SDK for
 * good.
 */
package com.jalvilix.androidsdk.core.analytics2.nielsen;

import android.content.Context;
import android.os.Bundle;

import com.jalvilix.androidsdk.analytics.AnalyticsConstants.PlayerEvent;
import com.jalvilix.androidsdk.analytics2.AnalyticsManager2;
import com.jalvilix.androidsdk.analytics2.PluginRequest;
import com.jalvilix.androidsdk.api.v2.ExperienceDataResolver;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.nielsen.app.sdk.AppSdk;
import com.nielsen.app.sdk.IAppNotifier;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This manager is passed to AppSdk as its IAppNotifier, so SDK notifications arrive in
 * onAppSdkEvent.
 */
public class NielsenTVRManager extends AnalyticsManager2 implements IAppNotifier {
    private static final String TAG = "b";
    private AppSdk appSdk;
    /**
     * True from startNielsen until the next stopNielsen; it blocks repeated play calls and gates
     * ID3 and playhead forwarding.
     */
    private boolean started = false;
    /** The video is paused, ended or failed: new program metadata then waits for the resume. */
    private boolean videoStopped = false;
    /**
     * Wall-clock milliseconds of the last VIDEO_LOAD_SUCCESS. It is zero until the first load, so
     * a playhead event before any load already passes the timeout check.
     */
    private long lastLoadTime;

    /**
     * Holds the two JSON texts sent to AppSdk on start: channelJson for play and channelMetadata
     * for loadMetadata. Both are empty strings until set.
     */
    private class NielsenChannelInfo {
        private String channelJson = "";
        private String channelMetadata = "";

        private void setChannelName(String aChannelName) {
            // The name is pasted into the text as given, so abc yields { "channelName" : "abc" },
            // and a null name yields the word null inside the quotes.
            this.channelJson = "{ \"channelName\" : \"" + aChannelName + "\" }";
        }

        private void setMetadata(String aMetadata) {
            try {
                // With no video JSON, mapping values go straight to macro resolution without any
                // derived lookup. With no mapping data, channelMetadata keeps its previous value.
                if (aMetadata == null || aMetadata.isEmpty()) {
                    if(JalvilixConfig.getInstance().nielsenTVR.mMappingData != null) {
                        buildMetadata(null, JalvilixConfig.getInstance().nielsenTVR.mMappingData);
                    }
                } else {
                    // Only the derived_metadata object is used. If it is absent, or the text is
                    // not valid JSON (caught below), channelMetadata is left unchanged.
                    JSONObject derivedMetaJson = new JSONObject(aMetadata).optJSONObject("derived_metadata");
                    if (derivedMetaJson != null && JalvilixConfig.getInstance().nielsenTVR.mMappingData != null) {
                        buildMetadata(derivedMetaJson, JalvilixConfig.getInstance().nielsenTVR.mMappingData);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Build up and set the channelMetadata
         * @param derivedMetaJson derived metadata to look mapped values up in, may be null
         * @param aMappingData mapping of metadata keys to values or macros
         */
        private void buildMetadata(final JSONObject derivedMetaJson, final JSONObject aMappingData) {
            String data, value;
            JSONObject metaDataInfo = new JSONObject();
            ExperienceDataResolver macroManager = ExperienceDataResolver.getInstance();
            Iterator<?> keys = aMappingData.keys();

            // Returning here happens before channelMetadata is reassigned, so the previous
            // metadata stays in effect.
            if (macroManager == null) {
                AnvtLog.e(TAG, "MacroManager is null");
                return;
            }
            while (keys.hasNext()) {
                String key = (String) keys.next();
                // Each mapping value is either a key into the derived metadata or a literal or
                // macro string. A key whose value is empty is left out of the result.
                data = aMappingData.optString(key);
                if (data == null || data.isEmpty()) {
                    continue; // no data, skip resolution
                }
                // Example: mapping {"program":"title"} with derived {"title":"News"} resolves
                // "News". If derived lacks title, the string "title" itself is resolved.
                if (derivedMetaJson != null) {
                    value = derivedMetaJson.optString(data);
                    if (value == null || value.isEmpty()) { // null, empty or not found
                        value = data; // no derived metadata, try macro resolution
                    }
                } else {
                    value = data; // try macro resolution
                }
                try {
                    // A failed put drops only this key; the loop goes on with the rest.
                    metaDataInfo.put(key, macroManager.resolve(value));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The new object replaces channelMetadata whole, so keys from an earlier program do
            // not carry over.
            channelMetadata = metaDataInfo.toString();
            AnvtLog.d(TAG, "Nielsen DTVR metadataInfo is:" + channelMetadata);
        }
    }

    private NielsenChannelInfo channelInfo = new NielsenChannelInfo();

    /**
     * Held weakly so the manager does not keep the Context alive; it is read only once, in
     * initAppSdk.
     */
    private final WeakReference<Context> contextRef;

    public NielsenTVRManager(Context context) {
        super();
        this.contextRef = new WeakReference<>(context);
        // Config params are read only here, so later changes to the nielsenTVR config do not reach
        // this instance.
        initAppSdk();
    }

    private void initAppSdk() {
        // If the Context is already gone, appSdk stays null, and the null checks elsewhere turn
        // start, stop, forwarding and requests into no-ops.
        if (contextRef == null || contextRef.get() == null) {
            AnvtLog.e(TAG, "Invalid context has been passed!");
            return;
        }

        Context context = contextRef.get();
        JSONObject appSdkConfig = null;

        try {
            // The four nielsenTVR params fill AppSdk's appid, appname, sfcode and appVersion keys.
            appSdkConfig = new JSONObject()
                    .put("appid", JalvilixConfig.getInstance().nielsenTVR.getParam(JalvilixConfig.NielsenTVRParam.app_id.toString()))
                    .put("appname", JalvilixConfig.getInstance().nielsenTVR.getParam(JalvilixConfig.NielsenTVRParam.app_name.toString()))
                    .put("sfcode", JalvilixConfig.getInstance().nielsenTVR.getParam(JalvilixConfig.NielsenTVRParam.sf_code.toString()))
                    .put("appVersion", JalvilixConfig.getInstance().nielsenTVR.getParam(JalvilixConfig.NielsenTVRParam.app_version.toString()));
            appSdk = new AppSdk(context, appSdkConfig, this);
        } catch (JSONException e) {
            AnvtLog.e(TAG, "Couldn\u2019t prepare JSONObject for appSdkConfig");
        }
        if (!appSdk.isValid()) {
            AnvtLog.e(TAG, "Failed in creating the App SDK framework");
            return;
        }
        AnvtLog.d(TAG, "Nielsen TVR configured and initialized successfully.");
    }

    private void startNielsen() {
        // A second start without a stop in between does nothing, so repeated resume or playhead
        // events do not re-issue play.
        if (started || appSdk == null) {
            return;
        }

        AnvtLog.d(TAG, "Nielsen starting! channelInfo:" + channelInfo.channelJson + " channelMetadata:" + channelInfo.channelMetadata);
        JSONObject channelInfoJSON;
        JSONObject channelMetadataJSON;
        try {
            channelInfoJSON = new JSONObject(channelInfo.channelJson);
            // play must come before loadMetadata. If the channel JSON fails to parse, loadMetadata
            // is skipped as well, yet started still becomes true below.
            appSdk.play(channelInfoJSON);
            channelMetadataJSON = new JSONObject(channelInfo.channelMetadata);
            appSdk.loadMetadata(channelMetadataJSON);
        } catch (JSONException e) {
            AnvtLog.e(TAG, "Couldnt set channel info/metadata to nielsen start call.");
            e.printStackTrace();
        }
        started = true;
    }

    private void stopNielsen() {
        if (appSdk == null) {
            return;
        }

        // The SDK only gets stop for a running session, but started is cleared either way.
        if (started) {
            AnvtLog.d(TAG, "Nielsen stopping! channelInfo:" + channelInfo.channelJson + " channelMetadata:" + channelInfo.channelMetadata);
            appSdk.stop();
        }

        started = false;
    }

    // Media Events
    @Override
    public boolean handleEvent(PlayerEvent event, Bundle extras) {
        // ID3 tags reach Nielsen only while a session runs, read from the metadata byte array in
        // extras.
        if (event == PlayerEvent.EVENT_NEW_METADATA && started && appSdk != null) {
            byte[] id3data = extras.getByteArray("metadata");
            if (id3data != null) {
                String id3 = new String(id3data);
                if (id3.startsWith("www.nielsen.com")) {
                    AnvtLog.d(TAG, "Nielsen ID3 data is " + id3);
                    appSdk.sendID3(id3);
                }
            }
        }
        return false;
    }

    @Override
    public void stop() {
        super.stop();
        if (appSdk != null) {
          // After close, the null makes every later call a no-op. No stop is sent first, and
          // started keeps its value.
          appSdk.close();

          appSdk = null;
        }
    }

    // Data Events
    @Override
    public boolean onDataEvent(JalvilixGlobals.DataEvent event, String streamId, Bundle extras) {
        if (event == JalvilixGlobals.DataEvent.VIDEO_LOAD_SUCCESS) {
            // A fresh load opens a new metadata timeout window and clears the stopped flag, so a
            // following NEW_PROGRAM_METADATA can start at once.
            lastLoadTime = System.currentTimeMillis();
            videoStopped = false;
            // Channel info is only staged here; AppSdk hears nothing until a start.
            channelInfo.setChannelName(extras.getString("mcpid"));
            if (extras.getString("videoJson") != null) {
                channelInfo.setMetadata(extras.getString("videoJson"));
            } else {
                channelInfo.setMetadata(null);
            }
        } else if (event == JalvilixGlobals.DataEvent.NEW_PROGRAM_METADATA) {
            // The running session is stopped first, so the new program's channel and metadata go
            // out as a fresh play and loadMetadata pair.
            stopNielsen();

            // Update channel name and metadata then
            try {
                // metaDataString must hold an event object whose upload_id becomes the channel
                // name; the whole event is then searched for derived_metadata. On a parse failure
                // the old channel info stays and is restarted as is.
                JSONObject programMetaDataObject = new JSONObject(extras.getString("metaDataString"));
                JSONObject programEventObject = programMetaDataObject.getJSONObject("event");
                channelInfo.setChannelName(programEventObject.getString("upload_id"));
                channelInfo.setMetadata(programEventObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // And start again, unless the video is stopped: then its resume starts it.
            if (!videoStopped) {
                startNielsen();
            }
        }

        return false;
    }

    // Video Events
    @Override
    public boolean onVideoEvent(JalvilixGlobals.VideoEvent event, Bundle extras) {


        // Resume clears the stopped flag and starts with whatever channel info is staged.
        if (event == JalvilixGlobals.VideoEvent.VIDEO_RESUMED) {
            videoStopped = false;
            startNielsen();
        }else if (event == JalvilixGlobals.VideoEvent.VIDEO_ENDED || event == JalvilixGlobals.VideoEvent.VIDEO_PLAYLIST_COMPLETED || event == JalvilixGlobals.VideoEvent.VIDEO_PAUSED || event == JalvilixGlobals.VideoEvent.VIDEO_PLAYBACK_ERROR) {
            videoStopped = true;
            stopNielsen();
        } else if (event == JalvilixGlobals.VideoEvent.VIDEO_PLAYHEAD) {
            if(started && appSdk!=null) {
                // ots is used when present, otherwise ts; a missing ts reads as 0 from
                // Bundle.getLong.
                long playHead = extras.containsKey("ots") ? extras.getLong("ots") : extras.getLong("ts");
                appSdk.setPlayheadPosition(playHead);
            } else if (System.currentTimeMillis() - lastLoadTime > JalvilixConfig.getInstance().video.metadataLookupTimeout) {
                // Start analytics if no metadata came back in time
                startNielsen();
            }
        }
        return false;
    }

    @Override
    public JSONObject processRequest(PluginRequest.NielsenCommand command, JSONObject params) {
        // Without an SDK, every command returns null.
        if (appSdk == null) {
            return null;
        }
        if (command == PluginRequest.NielsenCommand.NIELSEN_GET_OPT_OUT_URL) {
            JSONObject aJsonObj = new JSONObject();
            // A null opt-out URL gives null rather than an empty object.
            String optOutUrl = appSdk.userOptOutURLString();
            if (optOutUrl == null) return null;
            try {
                aJsonObj.put("optOutUrl", optOutUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return aJsonObj;

        } else if (command == PluginRequest.NielsenCommand.NIELSEN_SET_OPT_OUT_URL) {
            // Params without optOutUrl are ignored, and the SET command always returns null.
            if (params.has("optOutUrl")) {
                try {
                    String optOutUrl = params.getString("optOutUrl");
                    appSdk.userOptOut(optOutUrl);
                    // Only for this exact value is the current channelMetadata loaded again after
                    // the opt-out call.
                    if(optOutUrl.equals("nielsenappsdk://0")) {
                        JSONObject nielsenMetaObject;
                        AnvtLog.d(TAG, "channelMetadata: " + channelInfo.channelMetadata);
                        nielsenMetaObject = new JSONObject(channelInfo.channelMetadata);
                        appSdk.loadMetadata(nielsenMetaObject);
                    }

                } catch (JSONException e) {
                    AnvtLog.e(TAG, "Couldn't set channel metadata to load metadata call.");
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    @Override
    public void onAppSdkEvent(long aTimeStamp, int aEventCode, String aEventDescription) {
        // Notification from framework for important run time events.
        // Additional info is provided within the parameters.
    }

}
