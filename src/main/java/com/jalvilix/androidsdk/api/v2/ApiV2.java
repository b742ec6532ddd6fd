package com.jalvilix.androidsdk.api.v2;

import android.content.Context;
import android.os.Bundle;

import com.jalvilix.androidsdk.analytics.AnalyticsConstants.EventHandler;
import com.jalvilix.androidsdk.analytics.AnalyticsConstants.PlayerEvent;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixPlaybackOptions;
import com.jalvilix.androidsdk.integration.JalvilixSDKException;
import com.jalvilix.androidsdk.util.JalvilixNetwork;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.Duple;
import com.jalvilix.androidsdk.util.UtilityFunctions;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiV2 implements EventHandler, JalvilixGlobals.JalvilixDataEventListener {
    private final static String TAG = "c";
    private static RequestPayload postObject;

    // By default the offset is set to 1 sec
    private static int timeOffset;

    // This is the 'anvt_rid'
    private static String requestId;

    // Make the constructor private
    private ApiV2(Context context) {
        try {
            // Every construction replaces the static payload, offset and request id, so all static
            // methods use the most recently created instance's state.
            postObject = new RequestPayload(context);
        } catch (Exception e) {
            // Any failure building the payload is rethrown as JalvilixSDKException, which create()
            // catches.
            throw new JalvilixSDKException("Unable to initialize JalvilixApiV2: " + e.getMessage());
        }

        // Set the default time offset
        timeOffset = 1;

        // Reset 'anvt_rid'
        requestId = new String();
    }

    public static ApiV2 create(Context context) {
        try {
            return new ApiV2(context);
        } catch (JalvilixSDKException e) {
            AnvtLog.e(TAG, "Error while creating 'Jalvilix Api(v2)' object");
            // Callers must handle null. The static fields keep whatever values they held before
            // this attempt.
            return null;
        }
    }

    /**
     * Fetches the video info for the given video id using the shared post object
     *
     * @param videoId
     * @return
     */
    public static JSONObject fetchJson(String videoId) {
        // sanity check, sync up time
        if (!postObject.hasServerOffset()) {
            // Syncing happens lazily, on the first request made without a server offset.
            syncServerTime();
        }
        return fetchVideoForUser(videoId, null, null, postObject);
    }

    /**
     * Asks the TVE API whether the current user is authorized
     *
     * @return authorization flag and the response (or an error message)
     */
    public static Duple<Boolean, String> checkTveAuthorization() {
        // sanity check, sync up time
        if (!postObject.hasServerOffset()) {
            syncServerTime();
        }

        String uri = JalvilixConfig.getInstance().api.getParam(JalvilixConfig.ApiParam.tve.toString())
                .replace("{{ANVACK}}", JalvilixConfig.getInstance().anvack) + "&anvtrid=" + buildRequestId();

        // set MVPD layer here into the RequestPayload
        String MVPDId = JalvilixConfig.getInstance().userInfo.getUserInfo(JalvilixConfig.UserInfo.mvpdId);
        // The MVPD id is written into the shared post object before the request, so it also stays
        // there for later calls.
        if (MVPDId != null) {
            try {
                setAdobePassParam(RequestPayload.AuthParam.MVPD, MVPDId);
            } catch (Exception e) {
                e.printStackTrace();
                AnvtLog.e(TAG, "Unable to update Adobe Pass MVPD with custom value.");
            }
        }

        String response = JalvilixNetwork.wpostString(uri, postObject.toString(), "application/json; charset=utf-8");
        if (response == null) {
            // A null network response gives false with a null message, unlike a parse failure,
            // which returns an error text.
            return new Duple<>(false, null);
        }

        try {
            JSONObject jsonObj = new JSONObject(response);
            boolean authorized = false;
            try {
                // A missing "user" object or flag counts as not authorized, but the full response
                // is still returned.
                authorized = jsonObj.getJSONObject("user").getBoolean("tve-authorized");
            } catch (Exception ignored) {
            }
            return new Duple<>(authorized, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return new Duple<>(false, "Unable to parse response: " + e.getMessage());
        }
    }

    private static String buildRequestId() {
        // The id is built once and reused for every request after that. Only the constructor
        // resets it to empty.
        if (requestId.length() > 0)
            return requestId;

        // request id is the prefix, a fixed part and a random part
        String reqHash = "5ca7d2e93c70b5c1ba117a1b34951902e2d9ba50".substring(33);
        String rand = UtilityFunctions.getRandomString(24);
        // idPrefix is a static field initialised further down the class. Static initialisers run
        // when the class loads, so it is already set here.
        requestId = idPrefix + reqHash + rand;
        return requestId;
    }

    private static JSONObject copyPostObject() {
        if (postObject == null) {
            AnvtLog.e(TAG, "Post object is null???");
            return null;
        }

        try {
            return new JSONObject(postObject.toString());
        } catch (JSONException e) {
            AnvtLog.e(TAG, "Post object could not be copied. Has failed");
        }

        return null;
    }

    private static void syncServerTime() {
        JSONObject jsonObj;

        // Generate timeServer API
        timeOffset = 1;
        String uri = JalvilixConfig.getInstance().api.getParam(JalvilixConfig.ApiParam.time.toString());

        if (uri == null) {
            AnvtLog.e(TAG, "Unable to synchronized time with the sync-api, sync server url is not set!");
            return;
        }

        uri = uri.replace("{{ANVACK}}", JalvilixConfig.getInstance().anvack);
        uri = uri + "&anvtrid=" + buildRequestId();

        // Try to grab time from server, must return within 3 seconds
        String antTimePostStr = JalvilixNetwork.wgetText(uri, 3);

        if (antTimePostStr == null) {
            AnvtLog.e(TAG, "Unable to synchronized time with the sync-api, unable to connect.");
            // Returning here skips setServerOffset, so the next request tries to sync again.
            return;
        }

        // Time services returned a JSON object, extract it
        try {
            jsonObj = new JSONObject(antTimePostStr);
            String server_time = jsonObj.getString("server_time");
            Date settings = new Date();
            int curTS = (int) (settings.getTime() / 1000);
            //Set time offset
            timeOffset = Integer.parseInt(server_time) - curTS;
        } catch (JSONException e) {
            AnvtLog.e(TAG, "Unable to synchronized time with the sync-api, unable parse response.");
        }

        // Set the time in post object
        postObject.setServerOffset(timeOffset);
    }

    public static JSONObject fetchVideoInfo(String videoId, String authToken,String nonce) {

        if(!postObject.hasServerOffset()){
            syncServerTime();
        }

        return fetchVideoForUser(videoId, authToken,nonce,postObject);
    }

    public static void setPostField(String field, String value) {
        // Sets a field in the API section of the shared payload, and it stays there for every
        // later request.
        postObject.setApiParam(field, value);
    }

    public static JSONObject fetchVideoWithOptions(String videoId, String authToken, String nonce, JalvilixPlaybackOptions playBackOptions) {

        if(!postObject.hasServerOffset()){
            syncServerTime();
        }

        return fetchVideoWithOptionsAndPost(videoId, authToken,nonce,postObject, playBackOptions);
    }



    private static String idPrefix = "a";

    public static JSONObject fetchVideoForUser(String videoId, String authToken, String nonce, JSONObject userObject) {
        String uri = JalvilixConfig.getInstance().api.getParam(JalvilixConfig.ApiParam.video.toString());
        uri = uri.replace("{{VIDEO_ID}}", videoId).replace("{{ANVACK}}", JalvilixConfig.getInstance().anvack);
        uri += "&anvtrid=" + buildRequestId();

        // Append the response type
        String fpUri = uri += "&rtyp=fp";

        try {
            // These setters change the shared static postObject, not userObject. Values set here
            // stay for later calls, even when userObject is a different object.
            setPostParam(RequestPayload.ContentParam.mcp_video_id, videoId);
        } catch (Exception e) {
            AnvtLog.e(TAG, "Unable to modify post user object.");
            return null;
        }

        // Add the auth token to the API section of the post
        if (authToken != null && authToken.length() > 0) {
            try {
                setPostField("anvstk2", authToken);
            } catch (Exception e) {
                AnvtLog.e(TAG, "Unable to modify post API object.");
                return null;
            }
        }

        // set MVPD layer here into the RequestPayload
        String MVPDId = JalvilixConfig.getInstance().userInfo.getUserInfo(JalvilixConfig.UserInfo.mvpdId);
        if (MVPDId != null) {
            try {
                setAdobePassParam(RequestPayload.AuthParam.MVPD, MVPDId);
            } catch (Exception e) {
                e.printStackTrace();
                AnvtLog.e(TAG, "Unable to update Adobe Pass MVPD with custom value.");
            }
        }

        // set Short Token MVPD Layer here into the RequestPayload
        String shortToken = JalvilixConfig.getInstance().userInfo.getUserInfo(JalvilixConfig.UserInfo.mvpdToken);
        if (shortToken != null) {
            try {
                setAdobePassParam(RequestPayload.AuthParam.SHORT_TOKEN, shortToken);
            } catch (Exception e) {
                e.printStackTrace();
                AnvtLog.e(TAG, "Unable to update Adobe Pass short token with custom value.");
            }
        }

        // Pass the nonce on to the post object
        if ((userObject instanceof RequestPayload) && (nonce != null)) {

            ((RequestPayload) userObject).setPalNonce(nonce);
        }

        // The body is sent after all of the shared payload updates above, so it includes the MVPD
        // and token values set in this call.
        return postForJson(fpUri, userObject.toString());
    }


    public static JSONObject fetchVideoWithOptionsAndPost(String videoId, String authToken, String nonce, JSONObject userObject, JalvilixPlaybackOptions playBackOptions) {
        String uri = JalvilixConfig.getInstance().api.getParam(JalvilixConfig.ApiParam.video.toString());
        uri = uri.replace("{{VIDEO_ID}}", videoId).replace("{{ANVACK}}", JalvilixConfig.getInstance().anvack);
        uri += "&anvtrid=" + buildRequestId();

        // Append the response type
        String fpUri = uri += "&rtyp=fp";

        try {
            setPostParam(RequestPayload.ContentParam.mcp_video_id, videoId);
        } catch (Exception e) {
            AnvtLog.e(TAG, "Unable to modify post user object.");
            return null;
        }

        // Add the auth token to the API section of the post
        if (authToken != null && authToken.length() > 0) {
            try {
                setPostField("anvstk2", authToken);
            } catch (Exception e) {
                AnvtLog.e(TAG, "Unable to modify post API object.");
                return null;
            }
        }

        // set MVPD layer here into the RequestPayload
        String MVPDId = JalvilixConfig.getInstance().userInfo.getUserInfo(JalvilixConfig.UserInfo.mvpdId);
        if (MVPDId != null) {
            try {
                setAdobePassParam(RequestPayload.AuthParam.MVPD, MVPDId);
            } catch (Exception e) {
                e.printStackTrace();
                AnvtLog.e(TAG, "Unable to update Adobe Pass MVPD with custom value.");
            }
        }

        // set Short Token MVPD Layer here into the RequestPayload
        String shortToken = JalvilixConfig.getInstance().userInfo.getUserInfo(JalvilixConfig.UserInfo.mvpdToken);
        if (shortToken != null) {
            try {
                setAdobePassParam(RequestPayload.AuthParam.SHORT_TOKEN, shortToken);
            } catch (Exception e) {
                e.printStackTrace();
                AnvtLog.e(TAG, "Unable to update Adobe Pass short token with custom value.");
            }
        }

        boolean isPayload = userObject instanceof RequestPayload;

        // Pass the nonce on to the post object
        if (isPayload && (nonce != null)) {

            ((RequestPayload) userObject).setPalNonce(nonce);
        }

        // Initial event ID to start DVR from
        if (isPayload && !playBackOptions.videoInfo.startFromEventId.isEmpty()) {
            ((RequestPayload) userObject).setEvent(playBackOptions.videoInfo.startFromEventId);
        }

        return postForJson(fpUri, userObject.toString());
    }

    public static JSONObject fetchVideoFromInfo(JSONObject vidinfo, String authToken) {

        // sanity check, sync up time
        if (!postObject.hasServerOffset()) {
            syncServerTime();
        }

        // First check if vidInfoJSon is valid, no need to continue it's not
        String xurl = vidinfo.optString("url", null);
        if (xurl == null) {
            AnvtLog.e(TAG, "'url' in video info cannot be null.");
            return null;
        }

        // Don't need this
        vidinfo.remove("url");

        // Check if url is valid (xurl), no need to continue it's not
        try {
            new URL(xurl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            AnvtLog.e(TAG, "Invalid URL");
            return null;
        }

        // Get key values from xurl
        String video_format = vidinfo.optString("video_format", null);
        if (video_format == null) {
            AnvtLog.e(TAG, "'video_format' in video info cannot be null.");
            return null;
        }

        // Don't need this
        vidinfo.remove("video_format");

        Boolean isVod = vidinfo.optBoolean("isVod", false);
        Boolean isClip = vidinfo.optBoolean("isClip", false);
        String video_type = "2";

        // If VOD then set to 0, or 1 for a clip
        if (isVod) {
            // video_type is 2 for anything that is not VOD, 1 for a VOD clip and 0 for other VOD.
            // isClip is not removed, so it is copied into content below.
            video_type = (isClip) ? "1" : "0";
        }

        // Don't need this
        vidinfo.remove("isVod");

        // Copy post object so we don't stomp on the previous call
        JSONObject postObj = copyPostObject();
        if (postObj == null) {
            AnvtLog.e(TAG, "Internal error while creating post data.");
            return null;
        }

        // getJSONObject throws when "content" is missing, so that case ends in the catch block
        // below.
        try {
            JSONObject content = postObj.getJSONObject("content");
            if (content == null) {
                AnvtLog.e(TAG, "Internal error while creating post data.");
                return null;
            }

            // Replace with values from vidinfo
            content.put("xurl", xurl);
            content.put("video_format", video_format);
            content.put("video_type", video_type);

            // Force everything to be copied over
            for (Iterator<String> iter = vidinfo.keys(); iter.hasNext(); ) {
                String key = iter.next();
                Object obj = vidinfo.get(key);
                content.put(key, obj);
            }

            // Get 'plan' API for token
            String uri = JalvilixConfig.getInstance().api.getParam(JalvilixConfig.ApiParam.video.toString());
            // The literal "xurl" takes the place of a video id for this request. The actual URL
            // travels in content.xurl.
            uri = uri.replace("{{VIDEO_ID}}", "xurl").replace("{{ANVACK}}", JalvilixConfig.getInstance().anvack);
            uri += "&anvtrid=" + buildRequestId();
            uri += "&rtyp=plan";

            // If a token is given, replace the generated one
            if ((authToken != null) && (authToken.length() > 0)) {
                // This changes only the copied api section. The generated anvrid, anvts and anvstk
                // fields are dropped so that only the given token is sent.
                JSONObject api = postObj.getJSONObject("api");
                api.put("anvstk2", authToken);
                api.remove("anvrid");
                api.remove("anvts");
                api.remove("anvstk");
            }

            return postForJson(uri, postObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            AnvtLog.e(TAG, "Internal error while creating post data.");
            return null;
        }

    }

    private static JSONObject postForJson(String uri, String postString) {
        // Next, do wpost
        String jsonStr = JalvilixNetwork.wpostString(uri, postString, "application/json; charset=utf-8");
        // A failed request and an unparsable response both give null, so callers cannot tell the
        // two apart.
        if (jsonStr == null) {
            return null;
        }

        // Clean up 'jalvilixVideoJSONLoaded'
        if (jsonStr.startsWith("jalvilixVideoJSONLoaded(")) {
            // Strips a JSONP wrapper by keeping the text between the first '(' and the last ')'.
            // For example, jalvilixVideoJSONLoaded({"a":1}) becomes {"a":1}.
            jsonStr = jsonStr.substring(jsonStr.indexOf('(') + 1, jsonStr.lastIndexOf(')'));
        }

        // Make it into a JSON object
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            return null;
        }

        return jsonObj;
    }

    /**
     * Grab the event meta data for the UPID or EVENT ID provided
     *
     * @param isEventId
     * @param id
     * @param mcpChannelId
     * @return
     */
    public static String fetchEventMetadata(boolean isEventId, String id, String mcpChannelId) {
        // sanity check, sync up time
        if (!postObject.hasServerOffset()) {
            syncServerTime();
        }

        // We need to add channel ID into user object
        postObject.setContentParam(RequestPayload.ContentParam.mcp_channel_id, mcpChannelId);

        if (isEventId) {
            // Event id and UPID are both kept on the shared post object. One set by an earlier
            // call is not cleared when the other kind is used.
            postObject.setContentParam(RequestPayload.ContentParam.mcp_event_id, "" + id);
        } else {
            postObject.setContentParam(RequestPayload.ContentParam.mcp_upid, "" + id);
        }

        // Generate event metadata API
        String uri;

        if (isEventId) {
            // Grab the url for the event by mcp event ID lookup
            uri = JalvilixConfig.getInstance().api.getParam(JalvilixConfig.ApiParam.event_metadata_by_mcpeventid.toString());
            if ((uri == null) || (uri.isEmpty())) {
                AnvtLog.e(TAG, "Unable to fetch metadata from event_metadata_by_mcpeventid API, URI is not set!");
                return null;
            }
            uri = uri.replace("{{MCP_EVENT_ID}}", "" + id);
        } else {
            // Grab the url for the event by UPID lookup
            uri = JalvilixConfig.getInstance().api.getParam(JalvilixConfig.ApiParam.event_metadata_by_upid.toString());
            if ((uri == null) || (uri.isEmpty())) {
                AnvtLog.e(TAG, "Unable to fetch metadata from event_metadata_by_upid API, URI is not set!");
                return null;
            }
            uri = uri.replace("{{UPID}}", "" + id);
        }

        // Replace accesskey
        uri = uri.replace("{{ANVACK}}", JalvilixConfig.getInstance().anvack);
        uri = uri + "&anvtrid=" + buildRequestId();

        // The raw response string is returned without checking it. Null means the request failed.
        return JalvilixNetwork.wpostString(uri, postObject.toString(), "application/json; charset=utf-8");
    }

    /**
     * Grab seckey for restricted channels
     *
     * @param keyRef - Used to generate seckey
     * @return
     */
    public static String fetchSecKey(String keyRef) {
        // sanity check, sync up time
        if (!postObject.hasServerOffset()) {
            syncServerTime();
        }

        // Use API to get seckey
        String uri = JalvilixConfig.getInstance().api.getParam(JalvilixConfig.ApiParam.seckey.toString());
        if ((uri == null) || (uri.isEmpty())) {
            AnvtLog.e(TAG, "Unable to get sec key. Server url is not set!");
            return null;
        }

        try {
            // The key ref is URL-encoded before it goes into the query. If encoding fails, the
            // {{KEYREF}} placeholder is left as it is.
            uri = uri.replace("{{KEYREF}}", URLEncoder.encode(keyRef, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Replace accesskey
        uri = uri.replace("{{ANVACK}}", JalvilixConfig.getInstance().anvack);
        uri = uri + "&anvtrid=" + buildRequestId();

        return JalvilixNetwork.wpostString(uri, postObject.toString(), "application/json; charset=utf-8");
    }

    /* ADOBE CONVERSION */
    public static void setAdobePassParam(RequestPayload.AuthParam param, String value) {
        postObject.setAuthParam(param, value);
    }

    /* USER OBJECT */
    public static void setPostParam(RequestPayload.ContentParam param, String value) {
        postObject.setContentParam(param, value);
    }

    /**
     * Converts configuration commands carrying Adobe Auth parameters into post data
     *
     * @param event
     * @param extras
     * @return
     */
    @Override
    public boolean handleEvent(PlayerEvent event, Bundle extras) {
        // check that this event is one dealing with configuration commands
        if (event == PlayerEvent.HANDLE_CONFIG_COMMAND) {
            // determine which command is being called and doing stuff with it
            String cmd = extras.getString("command");
            if (cmd != null) {
                // Adobe auth parameters, update the auth section of the post object
                if (cmd.equalsIgnoreCase("updateAdobeParameters")) {
                    // get the adobe parameter key/value params
                    Bundle params = extras.getBundle("commandExtra");
                    // A command without extras is ignored. Only the Adobe error message is copied
                    // into the auth section.
                    if (params == null)
                        return false;

                    String adobe_errMessage = params.getString(RequestPayload.AuthParam.ERR_MSG.toString());
                    if (adobe_errMessage != null) {
                        setAdobePassParam(RequestPayload.AuthParam.ERR_MSG, adobe_errMessage);
                    }
                }
            }
        }
        // Always returns false, so the event is not treated as consumed and other handlers still
        // receive it.
        return false;
    }

    /**
     * Data events are of no interest to this handler, so ignore them
     * @param event
     * @param player
     * @param extras
     * @return
     */
    @Override
    public boolean onDataEvent(final JalvilixGlobals.DataEvent event, String player, Bundle extras) {
        return false;
    }


}
