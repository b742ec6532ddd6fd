/*
 * Loads a video for playback from one of three inputs: a Jalvilix id fetched through the API, a
 * caller-supplied video description, or a direct URL. Each becomes a playlist of ad playables
 * followed by one content playable, returned with a reference to that content. The API path first
 * runs isAuthorized, which may call the TVE backend; the JSON paths then go through
 * parseVideoResponse to choose the play URL, backup, DRM, captions and seek data, and
 * buildAdPlaylists supplies the ads. Failures are not thrown: they are published as SDK events
 * through reportLoadFailure, reportLoadFailureWithType and reportAuthZError, and the loader
 * returns null. Settings come from the JalvilixConfig singleton, and parseVideoResponse may change
 * the start position in the caller's playbackOptions.
 */
package com.jalvilix.androidsdk.analytics;

import android.net.Uri;
import android.os.Bundle;

import com.jalvilix.androidsdk.api.v2.ApiV2;
import com.jalvilix.androidsdk.api.v2.ExperienceDataResolver;
import com.jalvilix.androidsdk.api.v2.RequestPayload;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixPlaybackOptions;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.player.playlist.Playable;
import com.jalvilix.androidsdk.player.playlist.VastAdLoader;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.AnvtProfiler;
import com.jalvilix.androidsdk.util.Duple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class abstracts the function to load different types of videos 
 * and it builds the playlist with playable types. 
 */
public class JalvilixVideoLoader {
    /**
     * Tag passed to every AnvtLog call in this class.
     */
    private static final String LOG_TAG = "c";

    /**
     * Fetches the video JSON for the given id, passing the bcAccessID/bcKey pair and the playback
     * options through, then hands it to parseVideoResponse with the id as mcpId. A null fetch
     * result is reported there as a network failure.
     */
    public static Duple<ArrayList<Playable>, Playable> loadVideoFromApi(String jalvilixId,
                                                                        boolean isVOD,
                                                                        JalvilixPlaybackOptions playbackOptions,
                                                                        final String bcAccessID,
                                                                        final String bcKey) {

        // Authorization runs before the video is fetched. When it fails, this method returns null
        // with no event of its own; only the checks themselves publish events.
        if (!isAuthorized()) return null;

        // The profiler start/stop pair brackets only the fetch, so the timing leaves out parsing
        // and ad loading.
        AnvtProfiler.startMethodTracking("JalvilixApiV2.getVideo");
        JSONObject jsonVideoObject = ApiV2.fetchVideoWithOptions(jalvilixId, bcAccessID, bcKey, playbackOptions);
        AnvtProfiler.stopMethodTracking("JalvilixApiV2.getVideo");

        return parseVideoResponse(jsonVideoObject, jalvilixId, isVOD, playbackOptions);
    }

    /**
     * Splits a query-style string such as "a=1&b=2" into a map. Only pieces that split into
     * exactly two parts are kept, so "a=1=2" is dropped. "a=" is also dropped because split
     * discards its trailing empty string, while "=1" is kept under an empty key. A repeated key
     * keeps its last value, an empty input gives an empty map, and values are not URL-decoded.
     */
    private static HashMap<String, String> parseQueryParams(final String queryStr){
        HashMap<String, String> queryMap = new HashMap<>();
        String[] queries = queryStr.split("&");
        for(String query:queries) {
            String[] keyValPair = query.split("=");
            if(keyValPair.length==2){
                queryMap.put(keyValPair[0], keyValPair[1]);
            }
        }
        return queryMap;
    }

    /**
     * Builds the DFP preroll ad list. The tag comes from the client param adTagUrl, otherwise from
     * the configured prerollAdTag; with neither, an empty list is returned. The tag's query string
     * is rebuilt: correlator gets a fresh random value, cust_params is merged with the client
     * customParams JSON, and all other parameters are copied over.
     */
    private static ArrayList<Playable> buildPrerollAdPlaylist(){
        ArrayList<Playable> prerollList = new ArrayList<Playable>();
        String prerollUrl = JalvilixConfig.getInstance().dfp.getDFPClientParam(JalvilixConfig.DFPClientParam.adTagUrl);
        if(null==prerollUrl || prerollUrl.equalsIgnoreCase("")) { //fall back to the configured preroll ad tag
            prerollUrl = JalvilixConfig.getInstance().dfp.getParam(JalvilixConfig.DFPParam.prerollAdTag.toString());
        }
        if(null!=prerollUrl && !prerollUrl.equalsIgnoreCase("")) {
            Uri prerollUri = Uri.parse(prerollUrl);
            //build new URL with cleaning up query string
            Uri.Builder prerollUrlBuilder = prerollUri.buildUpon();
            // The query is cleared and rebuilt from the original Uri, so each name from
            // getQueryParameterNames reappears once, with the first value getQueryParameter
            // returns for it.
            prerollUrlBuilder.clearQuery();

            //process cust_params
            HashMap<String, String> customParam = new HashMap<>();
            for (String qParam : prerollUri.getQueryParameterNames()) {
                if (qParam.equalsIgnoreCase("correlator")) {
                    // Gives a number from 100000 to 199999, so the correlator is always six
                    // digits; a Math.random() of 0.42 gives 42000 + 100000 = 142000.
                    String ccRandomNum = "" + ((int) (Math.random() * 100000.0) + 100000);
                    prerollUrlBuilder.appendQueryParameter(qParam, ccRandomNum);
                } else if (qParam.equalsIgnoreCase("cust_params")) {
                    String custParamString = prerollUri.getQueryParameter(qParam);
                    // cust_params is held back here rather than copied, so it can be merged with
                    // the client params and appended once at the end.
                    customParam = parseQueryParams(custParamString);
                } else {
                    prerollUrlBuilder.appendQueryParameter(qParam, prerollUri.getQueryParameter(qParam));
                }
            }

            try {
                String customParamsJsonString = JalvilixConfig.getInstance().dfp.getDFPClientParam(JalvilixConfig.DFPClientParam.customParams);
                // A length above 2 skips null, empty and "{}" without parsing. Client values
                // overwrite same-named keys taken from the tag's cust_params; empty client values
                // are ignored, so the tag's value stays.
                if(null!=customParamsJsonString && customParamsJsonString.length() > 2){
                    JSONObject customParamsJson = new JSONObject(customParamsJsonString);
                    Iterator<String> keys = customParamsJson.keys();
                    while(keys.hasNext()){
                        String key = keys.next();
                        String val = customParamsJson.optString(key);
                        if(null!=val && !val.isEmpty()) {
                            customParam.put(key, val);
                        }
                    }
                }
            } catch (JSONException e) {
                // A customParams string that is not JSON fails in the constructor before any key
                // is added, so the tag's own cust_params still go out.
                e.printStackTrace();
            }

            if (!customParam.isEmpty()) {
                String custParams = "";
                for (String key : customParam.keySet()) {
                    // Each value is passed through ExperienceDataResolver, and a key whose
                    // resolved value is null or empty is dropped. For example pos resolving to
                    // "pre" with no other keys builds "pos=pre&", and the trailing '&' is cut
                    // below to give "pos=pre". Key order follows HashMap iteration and is not
                    // fixed.
                    String val = ExperienceDataResolver.getInstance().resolve(customParam.get(key));
                    if(null!=val && !val.isEmpty()) {
                        custParams += key + "=" + val + "&";
                    }
                }

                if (!custParams.isEmpty()) {
                    // appendQueryParameter encodes the whole joined string, so its inner '=' and
                    // '&' travel percent-encoded inside a single cust_params value.
                    prerollUrlBuilder.appendQueryParameter("cust_params", custParams.substring(0, custParams.length() - 1));
                }
            }

            // A null from the loader becomes an empty list, so buildAdPlaylists can add to the
            // result.
            prerollList = VastAdLoader.loadVastAds(prerollUrlBuilder.build().toString(), true);
            if(null==prerollList) prerollList = new ArrayList<>();

        }
        return prerollList;
    }

    /*
     * Return the VPAID ad playlist
     *
     */
    private static ArrayList<Playable> buildVpaidAdPlaylist(){
        // Loads VAST ads from the configured VPAID ad URL; buildAdPlaylists calls this only when
        // that URL is non-null. A null loader result becomes an empty list.
        String vpaidAdUrl =  JalvilixConfig.getInstance().vpaid.getParam(JalvilixConfig.VpaidParam.adUrl.toString());
        ArrayList<Playable> list = VastAdLoader.loadVastAds(vpaidAdUrl, true);
        if (list == null)
            list = new ArrayList<>();
        return list;
    }

    /**
     * check for TVE authorization with backend server
     * @return true if TVE is authorized - we get json back <br/>
     *         false when server denies access - we get json back with field {'user':{'not_authorized_code':9999, 'not_authorized_reason': 'rand msg'}}
     */
    private static boolean checkTveAuthz(){

        // These groups are compared with the error code divided by 10: 30x and 34x are home-zip
        // problems, 32x, 33x and 35x current-location problems, and 31x device restrictions.
        final int[] homeZipCodes = { 30, 34 };
        final int[] geoZipCodes = {32, 33, 35};
        final int[] deviceCodes = {31};
        AnvtLog.d(LOG_TAG, "Entering TVE Check");
        AnvtLog.d(LOG_TAG, "MVPDID is " + JalvilixConfig.getInstance().userInfo.getUserInfo(JalvilixConfig.UserInfo.mvpdId) + " while homezip is " + JalvilixConfig.getInstance().userInfo.getUserInfo(JalvilixConfig.UserInfo.mvpdId));
        AnvtLog.d(LOG_TAG, "Doing TVE AuthZ check call");
        // f2 is the raw response text; a null f2 is treated below as a network failure.
        Duple<Boolean, String> resp = ApiV2.checkTveAuthorization();

        // Client side handle response
        Bundle data = new Bundle();
        data.putBoolean("f1", resp.f1);
        data.putString("f2", resp.f2);
        final Duple<Boolean, String> loadResponse = new Duple<>(data.getBoolean("f1", resp.f1),
                data.getString("f2", resp.f2));
        try {
            // A null body publishes both a network-failure load event and a backend AuthZ error,
            // and access is denied.
            if (null == loadResponse.f2) {
                reportLoadFailure(JalvilixGlobals.VideoLoadFailureType.NETWORK_FAILURE.getValue(),
                        "Unable to connect to backend");
                reportAuthZError("Unable to access server",
                        JalvilixGlobals.AuthZError.AUTHZ_BACKEND_FAILURE ,
                        new Bundle());
                return false;
            }
            JSONObject responseJson = new JSONObject(loadResponse.f2);
            // getJSONObject throws when "user" is absent, and a body that is not JSON throws in
            // the constructor; both land in the catch below as a backend failure.
            JSONObject userJson = responseJson.getJSONObject("user");
            int errorCode = -1;

            // errorCode stays -1 when no not_authorized_code is sent, and only a negative code
            // grants access, so a code of 0 counts as a denial.
            if (userJson.has("not_authorized_code")) {
                errorCode = userJson.getInt("not_authorized_code");
            }
            if (errorCode < 0) {
                //access granted!
                return true;
            }
            String errorMsg = "TVE authorization has failed.";
            // The load-failure event is published only when the server gives a reason; without
            // one, the default message goes to the AuthZ error alone.
            if (userJson.has("not_authorized_reason")) {
                errorMsg = userJson.getString("not_authorized_reason");
                reportLoadFailure(errorCode, errorMsg);
            }

            //Error codes are grouped by their leading digits
            errorCode = (int) Math.floor(errorCode / 10);

            // Integer division drops the last digit: 345 becomes 34 (home zip), 321 becomes 32
            // (geo zip) and 315 becomes 31 (device). Each loop bound equals its array's length (2,
            // 3 and 1), so changing an array means changing its loop.
            for (int i = 0; i < 2; i++) {
                if (homeZipCodes[i] == errorCode) {
                    // These are issues with what was entered for the Home Zip.
                    reportAuthZError(
                            errorMsg,
                            JalvilixGlobals.AuthZError.AUTHZ_TVE_HOME_ZIP,
                            new Bundle());
                    return false;
                }
            }

            for (int i = 0; i < 3; i++) {
                if (geoZipCodes[i] == errorCode) {
                    // These are issues with what was entered for the current location Zip.
                    reportAuthZError(
                            errorMsg,
                            JalvilixGlobals.AuthZError.AUTHZ_TVE_GEO_ZIP,
                            new Bundle());
                    return false;
                }
            }

            for (int i = 0; i < 1; i++) {
                if (deviceCodes[i] == errorCode) {
                    // These are device restrictions.
                    reportAuthZError(
                            errorMsg,
                            JalvilixGlobals.AuthZError.AUTHZ_DEVICE_RESTRICTION,
                            new Bundle());
                    return false;
                }
            }

            //Any other code is reported as a geozip error.
            reportAuthZError(
                    errorMsg,
                    JalvilixGlobals.AuthZError.AUTHZ_TVE_GEO_ZIP,
                    new Bundle());
            return false;

        } catch (Exception e) {
            // Catches anything thrown while reading the response, including a non-numeric
            // not_authorized_code. It is reported as a backend AuthZ failure and the method then
            // returns false below.
            AnvtLog.e(LOG_TAG, "resp.f2 is not construct JSON");
            reportAuthZError("TVE Authorization has failed parsing error: " + e.getMessage(),
                    JalvilixGlobals.AuthZError.AUTHZ_BACKEND_FAILURE,
                    new Bundle());
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Loads a video from a direct URL description.
     *
     * @param jsonString - JSON object describing the video. <br/>
     *                     Required fields: <br/>
     *                         - 'url': URL we should play <br/>
     *                         - 'isVod': whether the video is VOD <br/>
     *                         - 'video_format': one of 'mp4', 'hls' or 'mpd' <br/>
     *                     Optional fields: <br/>
     *                         - 'def_title': Programmer-defined descriptive title. <br/>
     *                         - 'upload_id': Upload id of the video. <br/>
     * @return A duple containing an array of all playables (VAST / VPAID / content) and a reference to the content. <br/>
     *         Null if the URL is inaccessible or malformed.
     */
    public static Duple<ArrayList<Playable>, Playable> loadDirectUrl(String jsonString, JalvilixPlaybackOptions playbackOptions) {
        // These defaults hold when parsing stops early: isvod true, empty title and upload id, and
        // format null. getString and getBoolean throw on a missing key, which skips every field
        // read after it.
        String directUrl = null;
        String defTitle = "";
        String upload_id = "";
        boolean isvod = true;
        String format = null;
        JSONObject directUrlObject;

        //Attempt to parse out the URL
        try {
            directUrlObject = new JSONObject(jsonString);
            // A missing "url" leaves directUrl null, and the length check below turns that into a
            // developer failure.
            directUrl = directUrlObject.getString("url");
            isvod = directUrlObject.getBoolean("isVod");
            //The default format only applies once 'url' and 'isVod' were read
            format = "m3u8-variant";
            // If "video_format" is absent, getString throws here and parsing stops. The load then
            // goes on with "m3u8-variant" and without def_title or upload_id.
            if (directUrlObject.getString("video_format") != null) {
                if (directUrlObject.getString("video_format").equalsIgnoreCase("mp4")) {
                    format = "mp4";
                } else if (directUrlObject.getString("video_format").equalsIgnoreCase("hls")) {
                    format = "m3u8-variant";
                } else if (directUrlObject.getString("video_format").equalsIgnoreCase("mpd")) {
                    format = "dash";
                } else {
                    // An unknown format is reported as a developer error, but the load goes on
                    // with the "m3u8-variant" set above.
                    reportLoadFailure(JalvilixGlobals.VideoLoadFailureType.DEVELOPER.getValue(),
                            "Illegal format provided to SDK. Format :: " + directUrlObject.getString("video_format"));
                }
            } else {
                reportLoadFailure(JalvilixGlobals.VideoLoadFailureType.DEVELOPER.getValue(),
                        "No format provided to SDK." + "Format is required.");

            }
            if (directUrlObject.has("def_title"))
                defTitle = directUrlObject.getString("def_title");
            else
                defTitle = "";
            if (directUrlObject.has("upload_id"))
                upload_id = directUrlObject.getString("upload_id");
        } catch (JSONException e) {
            //Something went wrong. Continue with whatever was parsed.
            e.printStackTrace();
        }

        //No usable URL was found
        if (directUrl == null || directUrl.length() < 5) {
            // A URL shorter than five characters, such as "x.ts", is rejected here with a
            // developer failure.
            reportLoadFailure(JalvilixGlobals.VideoLoadFailureType.DEVELOPER.getValue(),
                    "Unable to find / Malformed play URL");
            return null;
        }
        //Should be good to create playlist now
        ArrayList<Playable> playlist = new ArrayList<Playable>();
        // format is still null here when 'isVod' was missing or not boolean. A null playable is
        // reported as a developer error and returns null.
        Playable playable = Playable.createNew(directUrl, format, isvod,playbackOptions);
        if (playable == null) {
            AnvtLog.e(LOG_TAG, "Couldn't create playable with the provided URL : " + directUrl);
            reportLoadFailure(JalvilixGlobals.VideoLoadFailureType.DEVELOPER.getValue(),
                    "Unable to find URL create playable. " + directUrl);
            return null;
        }

        // startFromInSec is in seconds and the extra is in milliseconds, so 90 becomes 90000;
        // multiplying by the long 1000l keeps the product long.
        playable.getExtraInfo().putLong("seekTo", playbackOptions.videoInfo.startFromInSec * 1000l);
        playable.getExtraInfo().putString("seekToEventId", playbackOptions.videoInfo.startFromEventId);
        // For direct loads the URL itself fills mcpId and xurl, which parseVideoResponse instead
        // fills from the id and the response JSON.
        playable.getExtraInfo().putString("mcpId", directUrl);
        playable.getExtraInfo().putString("upload_id", upload_id);
        playable.getExtraInfo().putString("def_title", defTitle);

        //For 'xurl', which acts like a key.  For direct urls
        //we just use the value of the playURL.
        playable.getExtraInfo().putString("xurl", directUrl);

        //Publish the load success for analytics
        Bundle data = new Bundle();
        // getPlayURL(0) is the primary URL of the playable just created.
        data.putString("playURL", playable.getPlayURL(0).toString());
        data.putString("mcpid", directUrl);
        data.putString("upload_id", upload_id);
        data.putString("def_title", defTitle);
        data.putLong("seekTo", playbackOptions.videoInfo.startFromInSec * 1000l);
        data.putBoolean("isVod", isvod);

        // The success event is published before ads are loaded, so it goes out whatever ad loading
        // returns.
        JalvilixSDK.publishDataEvent(JalvilixGlobals.DataEvent.VIDEO_LOAD_SUCCESS, "Direct URL play back start", data);

        //Ads first, then the content
        playlist.addAll(buildAdPlaylists(playbackOptions, null));
        // The content comes after the ads. The ads depend only on local config here, because null
        // is passed for the backend plugins JSON.
        playlist.add(playable);

        // f1 is the ordered playlist and f2 is the content item, which is also its last element.
        final Duple<ArrayList<Playable>, Playable> retVal = new Duple<>(playlist, playable);
        return retVal;
    }

    /**
     * Resolves a caller-supplied video description through ApiV2.fetchVideoFromInfo with mediaKey,
     * then parses the result like an API response. An input that is not JSON, or a null result,
     * returns null and is only logged here.
     */
    public static Duple<ArrayList<Playable>, Playable> loadVideoFromJson(String jsonString,
                                                                         boolean isVOD,
                                                                         JalvilixPlaybackOptions playbackOptions,
                                                                         final String mediaKey) {

        JSONObject jsonVideoObject = null;
        try {
            jsonVideoObject = ApiV2.fetchVideoFromInfo(new JSONObject(jsonString), mediaKey);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // sanity check
        if (jsonVideoObject == null) {
            AnvtLog.e(LOG_TAG, "Unable to load video. Network issue???");
            return null;
        }

        // The literal "xurl" is used as the mcpId because JSON-based loads have no Jalvilix id.
        return parseVideoResponse(jsonVideoObject, "xurl", isVOD, playbackOptions);
    }

    /**
     * parse json and build appropriate playables
     */
    private static Duple<ArrayList<Playable>, Playable> parseVideoResponse(JSONObject jsonVideoObject,
                                                                           String jalvilixId,
                                                                           boolean isVOD,
                                                                           JalvilixPlaybackOptions playbackOptions) {
        Long seekTo;
        // A null object means the fetch produced nothing; it is reported as a network failure.
        if (jsonVideoObject == null) {
            reportLoadFailure(JalvilixGlobals.VideoLoadFailureType.NETWORK_FAILURE.getValue(), "Unable to connect to backend");
            return null;
        }

        // An "exception" object always ends the load with null; its code decides which events are
        // published.
        if (jsonVideoObject.has("exception")) {
            try {
                final JSONObject exception = jsonVideoObject.getJSONObject("exception");
                if (exception.has("code")) {
                    int code = exception.getInt("code");

                    Bundle data = new Bundle();
                    data.putInt("errorCode", code);

                    //errorCode 103 is reported as a TVE GEO ZIP AuthZ error so the app
                    //programmer can just listen for this.
                    if (code != 103)
                    {
                        // Codes other than 103 are published as BACKEND_ERROR.
                        // reportLoadFailureWithType keeps that type unless the code equals the
                        // NETWORK_FAILURE or DEVELOPER value.
                        reportLoadFailureWithType(code,
                                exception.optString("desc", exception.optString("user_msg", "Video load error.")),
                                JalvilixGlobals.VideoLoadFailureType.BACKEND_ERROR);
                        return null;
                    }
                    else
                    {
                        // Code 103 publishes an AuthZ geo-zip error whose Bundle carries errorCode
                        // 103. It then leaves the if and also publishes a load failure using
                        // user_msg.
                        reportAuthZError(
                                "Tve AuthZ error",
                                JalvilixGlobals.AuthZError.AUTHZ_TVE_GEO_ZIP,
                                data);
                    }
                }
                //Report -999 if the exception carries no code.
                reportLoadFailure(exception.optInt("code", -999), exception.optString("user_msg", "Jalvilix entitlement error"));
                return null;
            } catch (JSONException e) {
                // Reached when "exception" is not an object or when "code" is not an int.
                e.printStackTrace();
                Bundle extra = new Bundle();
                extra.putString("videojson", jsonVideoObject.toString());

                reportLoadFailure(JalvilixGlobals.VideoLoadFailureType.DEVELOPER.getValue(),
                        "Unable to find play URL");
                return null;
            }
        }
        if (jsonVideoObject.has("user")) {
            AnvtLog.i(LOG_TAG, "User: " + jsonVideoObject.optString("user"));
        }

        //video_type 2 marks live content
        boolean isVodType = true;
        if(jsonVideoObject.has("video_type")){
            // Only video_type 2 counts as live; any other value is VOD, and so is a non-numeric
            // one, since optInt returns 0. This sets the playable's VOD flag, while the caller's
            // isVOD chooses between the URLs below.
            isVodType = jsonVideoObject.optInt("video_type") != 2;
        }
        JSONArray publishedUrls = jsonVideoObject.optJSONArray("published_urls");
        if (publishedUrls == null || publishedUrls.length() < 1) { //if no URL provided, we have exception/error to return
            Bundle extra = new Bundle();
            extra.putString("videojson", jsonVideoObject.toString());
            reportLoadFailure(JalvilixGlobals.VideoLoadFailureType.DEVELOPER.getValue(),
                    "Unable to find play URL");
            return null;
        }

        String bestPlayUrl = null;
        String backupPlayUrl = null;
        String format = null;
        String updateUrl = null;
        String backupUpdateUrl = null;
        String licenseUrl = null;

        // Scans published_urls for the best format; entries that are not objects or have no
        // "format" are skipped.
        for (int i = 0; i < publishedUrls.length(); i++) {
            JSONObject publishedJson = publishedUrls.optJSONObject(i);
            if (null == publishedJson || !publishedJson.has("format")) {
                continue;
            }
            String currentFormat = publishedJson.optString("format");
            //Treat the newly-found format as more useful than the old one
            if (bestPlayUrl == null || Playable.comparePlayableFormats(format, currentFormat) < 0) {
                bestPlayUrl = publishedJson.optString("embed_url", null);
                backupPlayUrl = publishedJson.optString("backup_url", null);
                // license_url falls back to the configured DRM license URL.
                licenseUrl = publishedJson.optString("license_url", JalvilixConfig.getInstance().video.drmLicenseUrl);
                updateUrl = publishedJson.optString("update_url", "");
                backupUpdateUrl = publishedJson.optString("backup_update_url", "");
                format = currentFormat;
            }
        }

        // when isVOD is set and a backup url exists, the backup url is tried first
        // and the embed url becomes the fallback
        if(isVOD && backupPlayUrl != null){
            // Example: embed A and backup B with isVOD true give B as the play URL and A as its
            // backup. If embed_url was absent, B plays and no backup is left.
            String tempUrl = bestPlayUrl;
            bestPlayUrl = backupPlayUrl;
            backupPlayUrl = tempUrl;
        }

        // Null here means the chosen entry had no embed_url and no backup_url was available to
        // swap in.
        if (bestPlayUrl == null) {
            reportLoadFailure(JalvilixGlobals.VideoLoadFailureType.DEVELOPER.getValue(),
                    "Unable to find play URL");
            return null;
        }

        // The failover channel is stored in the extras even when it is null.
        String mcpFailoverChannel = null;
        if (jsonVideoObject.has("failover_channel")) {
            mcpFailoverChannel = jsonVideoObject.optString("failover_channel", null);
            AnvtLog.d(LOG_TAG, "Got failover channel : " + mcpFailoverChannel);
        }

        // Restart rights: rstv.begin overwrites the start position in the caller's
        // playbackOptions, so the seekTo extras and the success event below use it. optLong gives
        // 0 when "begin" is absent or not numeric.
        if (jsonVideoObject.has("rstv")) {
            AnvtLog.d(LOG_TAG, "Restart Rights detected.");
            JSONObject rstv = jsonVideoObject.optJSONObject("rstv");
            seekTo = rstv.optLong("begin");
            playbackOptions.videoInfo.startFromInSec = seekTo;
        }

        //Should be good to create playlist now
        ArrayList<Playable> playlist = new ArrayList<Playable>();
        // The playable takes isVodType from video_type, not the caller's isVOD.
        Playable playable = Playable.createNew(bestPlayUrl, format, isVodType,playbackOptions);
        // When the primary URL cannot make a playable and a backup exists, the backup is tried
        // with the same format.
        if (playable == null) {
            AnvtLog.e(LOG_TAG, "Malformed play url: " + bestPlayUrl);
            if (backupPlayUrl == null) {
                reportLoadFailure(JalvilixGlobals.VideoLoadFailureType.DEVELOPER.getValue(),
                        "Unable to find URL create playable. " + bestPlayUrl);
                return null;
            }
            AnvtLog.d(LOG_TAG, "Trying backup url for playable: " + backupPlayUrl);
            playable = Playable.createNew(backupPlayUrl, format, isVodType,playbackOptions);
            if (playable == null) {
                reportLoadFailure(JalvilixGlobals.VideoLoadFailureType.DEVELOPER.getValue(),
                        "Unable to find URL create playable. " + backupPlayUrl);
                return null;
            }
            // Cleared so the backup now playing is not registered below as its own failover URL.
            backupPlayUrl = null;
        }

        //store update url if present, backend provides different set for vod and live
        String currentUpdateUrl = isVOD ? backupUpdateUrl : updateUrl;
        // The update URL follows the caller's isVOD: backup_update_url when true, update_url
        // otherwise; both default to "".
        playable.setUpdateUrl(currentUpdateUrl);
        // The license type comes from config and the license URL from the chosen published entry
        // or its config fallback.
        final Duple<String, String> drmData = new Duple<String, String>(JalvilixConfig.getInstance().video.drmLicenseType,
                licenseUrl);
        playable.setLicenseInformation(drmData);


        playable.getExtraInfo().putString("mcpFailoverChannel", mcpFailoverChannel);
        // Handle external caption flow.
        if (jsonVideoObject.has("captions")) {
            JSONArray captions = jsonVideoObject.optJSONArray("captions");
            if (captions != null) {
                for (int i = 0; i < captions.length(); i++) {
                    try {
                        // getJSONObject throws on a non-object entry, and getString throws on a
                        // SMPTE-TT entry without url. Either case is logged and the scan moves on,
                        // so a later SMPTE-TT entry can still be used.
                        JSONObject caption = captions.getJSONObject(i);
                        String format_type = caption.optString("format");
                        //Only the first SMPTE-TT caption is used
                        if (null != format_type && format_type.equalsIgnoreCase("SMPTE-TT")) {
                            String url = caption.getString("url");
                            playable.setCaptionUrl(url);
                            break;
                        }
                    } catch (JSONException ee) {
                        AnvtLog.d(LOG_TAG, "Problem occurred during external caption flow.");
                    }
                }
            }
        }

        // This value reflects any rstv begin applied above.
        playable.getExtraInfo().putLong("seekTo", playbackOptions.videoInfo.startFromInSec * 1000l);
        playable.getExtraInfo().putString("seekToEventId", playbackOptions.videoInfo.startFromEventId);
        // mcpId is the id passed in: the Jalvilix id for API loads, the literal "xurl" for JSON
        // loads.
        playable.getExtraInfo().putString("mcpId", jalvilixId);
        playable.getExtraInfo().putString("upload_id", jsonVideoObject.optString("upload_id", ""));
        playable.getExtraInfo().putString("def_title", jsonVideoObject.optString("def_title", ""));

        //For 'xurl', which acts like a key.
        playable.getExtraInfo().putString("xurl", jsonVideoObject.optString("xurl", ""));

        // A backup is still set here only when the primary URL worked and a backup existed.
        if (backupPlayUrl != null) {
            AnvtLog.d(LOG_TAG, "Stream failover back url set to " + backupPlayUrl);
            playable.addBackupPlayURL(backupPlayUrl);
        }

        //Publish the load success for analytics
        Bundle data = new Bundle();
        data.putString("playURL", playable.getPlayURL(0).toString());
        data.putString("mcpid", jalvilixId);
        data.putString("ownerId", jsonVideoObject.optString("owner_id"));
        data.putLong("seekTo", playbackOptions.videoInfo.startFromInSec * 1000l);
        // The full response JSON travels with the success event.
        data.putString("videoJson", jsonVideoObject.toString());

        JalvilixSDK.publishDataEvent(JalvilixGlobals.DataEvent.VIDEO_LOAD_SUCCESS, "MCP play back start", data);

        //Ads first, then the content
        playlist.addAll(buildAdPlaylists(playbackOptions, jsonVideoObject));
        // The content goes after ads chosen from the response's plugins node and local config.
        playlist.add(playable);

        final Duple<ArrayList<Playable>, Playable> retVal = new Duple<>(playlist, playable);
        return retVal;
    }

    /*
     * Reports a video load error with the generic type.
     */
    private static void reportLoadFailure(int errorCode, String message) {
        // GENERIC lets the code tables in reportLoadFailureWithType choose a more specific type.
        reportLoadFailureWithType(errorCode, message, JalvilixGlobals.VideoLoadFailureType.GENERIC);
    }

    /**
     * Publishes VIDEO_LOAD_FAILURE with message, errorType and errorCode. The type starts as the
     * one passed in, and a code equal to the NETWORK_FAILURE or DEVELOPER value overrides it. A
     * GENERIC type is then refined from the tables: 346 becomes a channel restriction, 341 home
     * zip, 380 device. A code found in no table stays GENERIC.
     */
    private static void reportLoadFailureWithType(int errorCode, String message, JalvilixGlobals.VideoLoadFailureType reportedErrorType) {
        //Fix up the message
        if (message == null) {
            message = "Video load has failed.";
        }
        //This takes the incoming error code and attempts to figure out which "type" of error message this is.
        JalvilixGlobals.VideoLoadFailureType type = reportedErrorType; //The error type that will be passed to the app controller.

        // No code appears in two tables, so the order of the checks below cannot change the
        // result. Each loop bound equals its array's length and must be changed with it.
        final int[] channelCodes = {342, 346, 356};
        final int[] geoZipCodes = {305, 327, 321, 324, 325, 338};
        final int[] homeZipCodes = {303, 300, 301, 302, 304, 341};
        final int[] mvpdCodes = {308, 339, 340, 343, 345, 347, 351, 353, 354, 355, 357, 360};
        final int[] deviceCodes = {380,381};

        //Easy case: network is unavailable or the developer did something wrong (probably a bad mcpId)
        if (errorCode == JalvilixGlobals.VideoLoadFailureType.NETWORK_FAILURE.getValue()) {
            type = JalvilixGlobals.VideoLoadFailureType.NETWORK_FAILURE;
        } else if (errorCode == JalvilixGlobals.VideoLoadFailureType.DEVELOPER.getValue())
            type = JalvilixGlobals.VideoLoadFailureType.DEVELOPER;

        //Match generic errors against the known error code tables
        if (type == JalvilixGlobals.VideoLoadFailureType.GENERIC) {
            for (int i = 0; i < 3; i++) {
                if (channelCodes[i] == errorCode) {
                    type = JalvilixGlobals.VideoLoadFailureType.JALVILIX_CHANNEL_RESTRICTION;
                }
            }
        }
        if (type == JalvilixGlobals.VideoLoadFailureType.GENERIC) {
            for (int i = 0; i < 6; i++) {
                if (geoZipCodes[i] == errorCode) {
                    type = JalvilixGlobals.VideoLoadFailureType.JALVILIX_GEOZIP_RESTRICTION;
                }
            }
        }
        if (type == JalvilixGlobals.VideoLoadFailureType.GENERIC) {
            for (int i = 0; i < 6; i++) {
                if (homeZipCodes[i] == errorCode) {
                    type = JalvilixGlobals.VideoLoadFailureType.JALVILIX_HOMEZIP_RESTRICTION;
                }
            }
        }
        if (type == JalvilixGlobals.VideoLoadFailureType.GENERIC) {
            for (int i = 0; i < 12; i++) {
                if (mvpdCodes[i] == errorCode) {
                    type = JalvilixGlobals.VideoLoadFailureType.JALVILIX_MVPD_RESTRICTION;
                }
            }
        }
        if (type == JalvilixGlobals.VideoLoadFailureType.GENERIC) {
            for (int i = 0; i < 2; i++) {
                if (deviceCodes[i] == errorCode) {
                    type = JalvilixGlobals.VideoLoadFailureType.JALVILIX_DEVICE_RESTRICTION;
                }
            }
        }
        //All done. Let's bundle up the data so the app programmer gets everything they want in the listener
        Bundle data = new Bundle();
        data.putString("message", message);
        data.putInt("errorType", type.getValue());
        data.putInt("errorCode", errorCode);
        JalvilixSDK.publishDataEvent(JalvilixGlobals.DataEvent.VIDEO_LOAD_FAILURE, message, data);
    }

    /**
     * Publishes an AUTHZ_ERROR event; the caller's Bundle, or a new one for null, is the one that
     * receives authZErrorID.
     */
    private static void reportAuthZError(String message,
                                         JalvilixGlobals.AuthZError error,
                                         Bundle data) {
        //Craft AuthZ specific error message to pass to the user.
        if (data == null) {
            data = new Bundle();
        }
        // The ID is the enum ordinal, so reordering the AuthZError constants changes the values
        // listeners receive.
        data.putInt("authZErrorID", error.ordinal());
        JalvilixSDK.publishDataEvent(JalvilixGlobals.DataEvent.AUTHZ_ERROR, message, data);
    }

    /**
     * Loads VAST ads from a tag URL sent by the backend; a null loader result becomes an empty
     * list.
     */
    private static ArrayList<Playable> buildAdPlaylistFromTag(String adTag){
        ArrayList<Playable> rollList = new ArrayList<>();
        rollList = VastAdLoader.loadVastAds(adTag, true);
        if(null==rollList) rollList = new ArrayList<>();
        return rollList;
    }

    /*
     * Build the ad playlists from the client side ad tag, DFP preroll and VPAID
     *
     */
    private static ArrayList<Playable> buildAdPlaylists(JalvilixPlaybackOptions playbackOptions, JSONObject json) {
        ArrayList<Playable> rollList = new ArrayList<Playable>();

        /*
        Default values, if there is no plugin/dfp
        */
        String clientAdTag = null;
        // clientSide defaults to true, so DFP stays allowed unless the backend sends a false
        // clientSide flag.
        boolean clientSideEnabled = true;

        //Try extracting "plugins/dfp" settings from Jalvilix content backend, if we have valid json
        if (json != null && json.optJSONObject("plugins") != null) {
            JSONObject dfpJson = json.optJSONObject("plugins").optJSONObject("dfp");
            if (dfpJson != null) {
                // clientSide has two shapes: a boolean flag read with optBoolean, or an object
                // whose adTagUrl supplies the tag. In the object case clientSideEnabled stays
                // true.
                if (dfpJson.optJSONObject("clientSide") == null) { //'clientSide' is a flag here
                    clientSideEnabled = dfpJson.optBoolean("clientSide", clientSideEnabled);
                } else { //there is a 'clientSide' node which carries current ad tag in it
                    clientAdTag = dfpJson.optJSONObject("clientSide").optString("adTagUrl");
                }
            }
        }

        //Decide whether or not to enable DFP and VPAID
        final boolean isDfpOn = JalvilixConfig.getInstance().plugin.isActive(JalvilixConfig.Plugin.dfp) && !JalvilixConfig.getInstance().video.isImaSdkEnabled && clientSideEnabled;
        // DFP preroll needs the dfp plugin active, the IMA SDK off and clientSide not false. VPAID
        // needs its plugin active and a non-null configured ad URL.
        final boolean isVpaidOn = JalvilixConfig.getInstance().plugin.isActive(JalvilixConfig.Plugin.vpaid) && JalvilixConfig.getInstance().vpaid.getParam(JalvilixConfig.VpaidParam.adUrl.toString()) != null;

        // A backend tag takes precedence over DFP. An empty adTagUrl falls back to the DFP check.
        if (null != clientAdTag && !clientAdTag.isEmpty()) {
            rollList = buildAdPlaylistFromTag(clientAdTag);
        } else if (isDfpOn) {
            rollList = buildPrerollAdPlaylist();
        }

        // VPAID ads are appended after whichever preroll list was built, including an empty one.
        if ( isVpaidOn) {
            rollList.addAll(buildVpaidAdPlaylist());
        }

        //Set playback options on the playables drawn from ads
        for (Playable p : rollList) {
            // Every ad playable gets the same playback options as the content.
            p.setJalvilixPlaybackOptions(playbackOptions);
        }
        return rollList;
    }



    /*
     * Perform authorization checks, if needed
     */
    private static boolean isAuthorized(){
        // Both flags are read from the config's access settings at the time of the call.
        final boolean doMvpdAuthenticationLater = JalvilixConfig.getInstance().access.isAuthorizationEnabled(JalvilixConfig.AuthParams.mvpd);
        final boolean doTveAuthenticationLater = JalvilixConfig.getInstance().access.isAuthorizationEnabled(JalvilixConfig.AuthParams.tve);
        String maxRating = JalvilixConfig.getInstance().userInfo.getUserInfo(JalvilixConfig.UserInfo.maxRating);
        boolean gotAuth = false;

        // With MVPD enabled, the result of updateAdobeParameters decides; as shown it returns
        // false, so isAuthorized returns false before TVE is considered. With MVPD disabled,
        // access starts granted and only the TVE check can deny it.
        if (doMvpdAuthenticationLater) {
            gotAuth = updateAdobeParameters(maxRating);
            if (!gotAuth) {
                return gotAuth;
            }
        } else {
            gotAuth = true;
        }

        // When the TVE check runs, its result replaces gotAuth.
        if (doTveAuthenticationLater) {
            // The TVE check is skipped when MVPD authorization is enabled and an MVPD id is known.
            if (!(JalvilixConfig.getInstance().access.isAuthorizationEnabled(JalvilixConfig.AuthParams.mvpd) && JalvilixConfig.getInstance().userInfo.getUserInfo(JalvilixConfig.UserInfo.mvpdId) != null))
            {
                gotAuth = checkTveAuthz();
            }
        }
        return gotAuth;
    }

    /**
     * Place holder method; publishes the "updateAdobeParameters" config command
     * and always returns false.
     *
     * @param gotAdobeMetadata
     */
    protected static boolean updateAdobeParameters(String gotAdobeMetadata) {
        // The command carries an empty ERR_MSG entry.
        Bundle data = new Bundle();
        data.putString(RequestPayload.AuthParam.ERR_MSG.toString(),"");
        // Delivered to the SDK as an internal config command through publishConfigCommand.
        publishConfigCommand("updateAdobeParameters", data);
        return false;
    }

    /**
     * Wraps the command name and its details Bundle under "command" and "commandExtra", and
     * publishes them as an internal HANDLE_CONFIG_COMMAND event.
     */
    private static void publishConfigCommand(String command, Bundle configDetails) {
        Bundle data = new Bundle();
        data.putString("command", command);
        data.putBundle("commandExtra", configDetails);
        JalvilixSDK.publishInternalEvent(((AnalyticsConstants.PlayerEvent)null).HANDLE_CONFIG_COMMAND, data);


    }

    /**
     * Fetches the metadata of a linear event and broadcasts it as NEW_PROGRAM_WILL_START, then
     * NEW_PROGRAM_METADATA, with the same Bundle. When authorization is enabled, it then runs
     * isAuthorized again if the metadata still calls for it. Nothing is returned; outcomes reach
     * the app only as events.
     */
    public static void handleLinearMetadata(final String channelId,
                                            final String webdevId,
                                            final boolean isDamId) {

        final String metadataString = ApiV2.fetchEventMetadata(isDamId, channelId, webdevId);
        // A null or empty response stops here with a log line and no event.
        if (metadataString == null || metadataString.isEmpty()) {
            AnvtLog.e(LOG_TAG, "Unable to fetch metadata from backend.");
            return;
        }

        //Broadcast this message out, in case the video player wants it
        Bundle data = new Bundle();
        data.putString("metaDataString", metadataString);
        JalvilixSDK.publishDataEvent(JalvilixGlobals.DataEvent.NEW_PROGRAM_WILL_START,
                "Linear metadata: " + metadataString, data);

        //Now we have to do AuthZ post-processing for Linear feeds. We don't care about the json at all unless authz is on
        boolean triggerMvpdAuthn = JalvilixConfig.getInstance().access.isAuthorizationEnabled(JalvilixConfig.AuthParams.mvpd);
        // Both flags start from config and can only be narrowed by the metadata below, to false
        // when the field is not "yes"; a check that config turns off is never turned on.
        boolean triggerTveAuthn = JalvilixConfig.getInstance().access.isAuthorizationEnabled(JalvilixConfig.AuthParams.tve);
        final boolean doMvpdAuthenticationLater = triggerMvpdAuthn;
        final boolean doTveAuthenticationLater = triggerTveAuthn;

        // Send new program metadata out in case the user wants it.
        JalvilixSDK.publishDataEvent(
                JalvilixGlobals.DataEvent.NEW_PROGRAM_METADATA,
                "Linear metadata: " + metadataString,
                data);


        //Additional data bundle
        data = new Bundle();
        // data now refers to a fresh Bundle for the rating and flags, separate from the one
        // already published.
        try {
            //If we don't have a parsing error, then see if we have an error message to report
            JSONObject firstJson = new JSONObject(metadataString);
            // A backend "exception" is reported as a backend AuthZ failure, using user_msg when
            // one is present.
            if (firstJson.has("exception")) {
                String message = "TVE authorization has failed.";
                if (firstJson.getJSONObject("exception").has("user_msg")) {
                    message = firstJson.getJSONObject("exception").getString("user_msg");
                }
                reportAuthZError(
                        message,
                        JalvilixGlobals.AuthZError.AUTHZ_BACKEND_FAILURE,
                        new Bundle());
                return;
            }
            // A missing "event" or "custom_metadata_map" throws JSONException and is handled in
            // the catch.
            JSONObject secondJson = firstJson.getJSONObject("event");
            JSONObject custom_metadata_map = secondJson.getJSONObject("custom_metadata_map");
            if (custom_metadata_map == null) {
                reportAuthZError("Invalid response from backend: " + custom_metadata_map,
                        JalvilixGlobals.AuthZError.AUTHZ_BACKEND_FAILURE,
                        new Bundle());
                return;
            }

            //Extract the rating
            if (custom_metadata_map.has("rovi_tv_rating")) {
                data.putString("rating", custom_metadata_map.getString("rovi_tv_rating"));
            }
            if (doMvpdAuthenticationLater && custom_metadata_map.has("authenticated")) {
                // Only the string "yes", in any case, keeps a check on; "no" or "true" turns it
                // off.
                triggerMvpdAuthn = custom_metadata_map.getString("authenticated").equalsIgnoreCase("yes");
            }
            if (doTveAuthenticationLater && custom_metadata_map.has("tveauthorized")) {
                triggerTveAuthn = custom_metadata_map.getString("tveauthorized").equalsIgnoreCase("yes");
            }
            if (triggerMvpdAuthn || triggerTveAuthn) {
                data.putBoolean("mvpd", triggerMvpdAuthn);
                data.putBoolean("tve", triggerTveAuthn);
                // isAuthorized publishes its own events, and its boolean result is not used here.
                isAuthorized();
            }
        } catch (JSONException e) {
            // A parse error is reported only while at least one check is still wanted, and by then
            // either flag may already have been narrowed from the metadata.
            if (!triggerMvpdAuthn && !triggerTveAuthn) return; //don't report if we likely don't care
            reportAuthZError("Unable to parse metadata JSON:" + metadataString + "\t" + e.getMessage(),
                    JalvilixGlobals.AuthZError.AUTHZ_BACKEND_FAILURE,
                    new Bundle());
            return;
        }

    }
}
