/*
 * Holds a request body as three nested section objects kept by reference, so changing a section
 * changes what this object serializes. Setters record auth, content and API values in the
 * sections. toString() writes plugin, ad, token and user data into them from the JalvilixConfig
 * singleton. ApiSection signs a fresh nonce and timestamp with MD5, AdSection builds the ad plugin
 * objects, and UserSection writes the user fields, the rstv object and the plugin objects.
 * ContentSection keeps at most one identifier from each side of BOUNDARY, and clone() copies the
 * serialized form.
 */
package com.jalvilix.androidsdk.api.v2;

import android.content.Context;
import android.util.SparseArray;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixConfig.Plugin;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.RandomString;
import com.jalvilix.androidsdk.util.UtilityFunctions;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request body assembled from api, user, content and ads sections; toString() refreshes every
 * section from JalvilixConfig before serializing, so each call yields a new nonce and token.
 */
public class RequestPayload extends JSONObject {
    private static String TAG = "JalvilixJSON";

    /**
     * Each name, lowercased, becomes a key of the rstv object in the user section.
     */
    public enum AuthParam {
        MVPD, SHORT_TOKEN, RESOURCE, MAXRATING, ERR_MSG
    }

    /**
     * Declaration order matters: ContentSection treats the three names before BOUNDARY as one
     * group and BOUNDARY with the two after it as another, and never sends BOUNDARY itself.
     */
    protected enum ContentParam {
        mcp_video_id, mpx_guid, mcp_channel_id, BOUNDARY, mcp_event_id, mcp_upid
    }

    private ApiSection apiSection;
    private UserSection userSection;
    private ContentSection contentSection;
    private String deviceType = "android";
    private RandomString nonceGen;

    /**
     * Seconds added to the token timestamp; the constructor sets Integer.MIN_VALUE, which
     * hasServerOffset reads as no offset.
     */
    private int serverOffset;
    /**
     * Set by setPalNonce and written as the dfp pal_nonce on each toString() while the pal plugin
     * is active; null means none.
     */
    private String palNonce;

    /**
     * Holds the api object: keys put through setApiParam, plus anvrid, anvstk and anvts written by
     * fillToken.
     */
    private class ApiSection extends JSONObject {
        private String token;
        private String nonce;
        private long timestamp;
        /**
         * One digest instance is reused; digest() resets it after each token, so input from
         * successive calls does not mix.
         */
        private MessageDigest md5;

        public ApiSection() {
            try {
                md5 = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) { e.printStackTrace(); }
        }

        public void putParam(String key, String value) {
            try {
                put(key, value);
            } catch (JSONException e) { e.printStackTrace(); }
        }

        private String toHex(byte bytes[]) {
            BigInteger bi = new BigInteger(1, bytes);
            // A width of two digits per byte keeps leading zeros that the BigInteger drops: a
            // 16-byte MD5 gives the format %032X, always 32 hex characters.
            return String.format("%0" + (bytes.length << 1) + "X", bi);
        }

        /**
         * The token hashes anvack|nonce|timestamp|secKey, with the timestamp in whole seconds plus
         * serverOffset when one is set; e.g. 1000 s with an offset of -5 gives 995.
         */
        public boolean fillToken() {
            nonce = nonceGen.nextString();
            timestamp = System.currentTimeMillis() / 1000;
            if(hasServerOffset()) timestamp += serverOffset;

            String token_str = JalvilixConfig.getInstance().anvack + "|";
            token_str += nonce + "|" + timestamp + "|";
            token_str += JalvilixConfig.getInstance().secKey;
            byte[] bytes = token_str.getBytes();

            md5.update(bytes);
            token = toHex(md5.digest());

            try {
                // If anvstk2 was put through setApiParam, the nonce and token are still computed,
                // but the three generated keys are not written, so any written by an earlier call
                // remain.
                if(has("anvstk2")){
                    AnvtLog.d(TAG, "Token Present. Not filling anvstk.");
                } else {
                    put("anvrid", nonce);
                    put("anvstk", token.toLowerCase(Locale.US));
                    put("anvts", timestamp);
                }
                return true;
            } catch (JSONException e) { e.printStackTrace(); }
            return false;
        }
    }
    
    /**
     * A new one is built for each toString() and each buildAdsObject(); values are stored by enum
     * ordinal in SparseArrays.
     */
    private static class AdSection extends JSONObject {
        SparseArray<String> fwParams = new SparseArray<String>();
        SparseArray<String> dfpParams = new SparseArray<String>();
        JSONObject customData;   // < -- FreeWheel Custom JSON data Object

        /**
         * Seeding every key of an active plugin with an empty string makes the size checks in
         * fillAdData pass, so that plugin's object is sent even when its server_url is empty.
         */
        private AdSection() {
            if(JalvilixConfig.getInstance().plugin.isActive(JalvilixConfig.Plugin.freewheel)) {
                for(JalvilixConfig.FWParam key : JalvilixConfig.FWParam.values()) {
                    setFwParam(key, "");
                }
            }
            if(JalvilixConfig.getInstance().plugin.isActive(Plugin.dfp)){
                for(JalvilixConfig.DFPParam key : JalvilixConfig.DFPParam.values()) {
                    setDfpParam(key, "");
                }
            }
        }

        private String getDfpParam(JalvilixConfig.DFPParam key) {
            return dfpParams.get(key.ordinal());
        }

        private String getFwParam(JalvilixConfig.FWParam key) {
            return fwParams.get(key.ordinal());
        }

        private void setFwParam(JalvilixConfig.FWParam key, String value) {
            fwParams.put(key.ordinal(), value);
        }

        private void setDfpParam(JalvilixConfig.DFPParam key, String value) {
            dfpParams.put(key.ordinal(), value);
        }

        private void fillAdData() {
            try {
                if(JalvilixConfig.getInstance().plugin.isActive(JalvilixConfig.Plugin.freewheel)){
                    // Config values are copied only when server_url is set. A value equal to the
                    // placeholder [name], such as [server_url], is skipped, and the seeded empty
                    // string stays.
                    if(!JalvilixConfig.getInstance().freewheel.getParam(JalvilixConfig.FWParam.server_url.toString()).isEmpty()) {
                        for (JalvilixConfig.FWParam key : JalvilixConfig.FWParam.values()) {
                            String defaultKey = "["+key.toString()+"]";
                            String valueToPut = JalvilixConfig.getInstance().freewheel.getParam(key.toString());
                            if(!valueToPut.equals(defaultKey)) setFwParam(key, valueToPut);
                        }
                        if(JalvilixConfig.getInstance().freewheel.getFWCustomData() != null){ customData = JalvilixConfig.getInstance().freewheel.getFWCustomData();}
                    }
                }
                if(JalvilixConfig.getInstance().plugin.isActive(Plugin.dfp)){
                    if(!JalvilixConfig.getInstance().dfp.getParam(JalvilixConfig.DFPParam.server_url.toString()).isEmpty()) {
                        for (JalvilixConfig.DFPParam key : JalvilixConfig.DFPParam.values()) {
                            // A PAL nonce set for this request is kept over the config's value.
                            if (key == JalvilixConfig.DFPParam.pal_nonce && !getDfpParam(key).isEmpty()) continue;
                            setDfpParam(key, JalvilixConfig.getInstance().dfp.getParam(key.toString()));
                        }
                    }
                }
                // Keys are written lowercased, in enum order.
                if(fwParams.size() > 0) {
                    JSONObject fW = new JSONObject();
                    for(JalvilixConfig.FWParam key : JalvilixConfig.FWParam.values()) {
                        String val = getFwParam(key);
                        fW.put(key.toString().toLowerCase(Locale.US), val);
                    }

                    // Check for custom
                    if(customData != null)
                        fW.put("custom", customData);


                    put("freewheel", fW);
                }
                if(dfpParams.size() > 0) {
                    JSONObject dfp = new JSONObject();
                    for(JalvilixConfig.DFPParam key : JalvilixConfig.DFPParam.values()) {
                        String val = getDfpParam(key);
                        dfp.put(key.toString().toLowerCase(Locale.US), val);
                    }
                    // Config key-values go in after the fixed keys, so one with the same name
                    // replaces that key.
                    HashMap<String, String> dfpKeyValues = JalvilixConfig.getInstance().dfp.getDFPKeyValues();
                    for(String s: dfpKeyValues.keySet()){
                        dfp.put(s, dfpKeyValues.get(s));
                    }
                    put("dfp", dfp);
                }
            } catch (JSONException e) { e.printStackTrace(); }
        }
    }

    /**
     * Auth values are stored as given; the three plugin maps hold values that were URL-encoded as
     * UTF-8 when set. All maps start with every key set to an empty string.
     */
    private class UserSection extends JSONObject {
        private SparseArray<String> authParams;
        private SparseArray<String> openPixelParams;
        private SparseArray<String> nielsenParams;
        private SparseArray<String> comscoreParams;

        public UserSection() {
            authParams = new SparseArray<String>();
            openPixelParams = new SparseArray<String>();
            nielsenParams = new SparseArray<String>();
            comscoreParams = new SparseArray<String>();
            for(AuthParam auth : AuthParam.values()) {
                setAuth(auth, "");
            }
            for(JalvilixConfig.OpenPixelParam key : JalvilixConfig.OpenPixelParam.values()) {
                setOpenPixel(key, "");
            }
            for(JalvilixConfig.NielsenOCRParam key : JalvilixConfig.NielsenOCRParam.values()) {
                setNielsen(key, "");
            }
            for(JalvilixConfig.ComscoreVCEParam key : JalvilixConfig.ComscoreVCEParam.values()) {
                setComscore(key, "");
            }
        }

        private String getAuth(AuthParam key) {
            return authParams.get(key.ordinal());
        }

        private String getOpenPixel(JalvilixConfig.OpenPixelParam key) {
            return openPixelParams.get(key.ordinal());
        }

        private String getNielsen(JalvilixConfig.NielsenOCRParam key) {
            return nielsenParams.get(key.ordinal());
        }

        private String getComscore(JalvilixConfig.ComscoreVCEParam key) {
            return comscoreParams.get(key.ordinal());
        }

        protected void setAuth(AuthParam key, String value) {
            authParams.put(key.ordinal(), value);
        }

        /**
         * URLEncoder turns, for example, a b&c into a+b%26c; the encoded form is what gets stored
         * and sent.
         */
        protected void setOpenPixel(JalvilixConfig.OpenPixelParam key, String value) {
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
            openPixelParams.put(key.ordinal(), value);
        }

        protected void setNielsen(JalvilixConfig.NielsenOCRParam key, String value) {
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
            nielsenParams.put(key.ordinal(), value);
        }

        protected void setComscore(JalvilixConfig.ComscoreVCEParam key, String value) {
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
            comscoreParams.put(key.ordinal(), value);
        }

        /**
         * Writes each user field under its post key, then device, device_id and an rstv object
         * rebuilt from the auth values on every call.
         */
        private boolean fillUserInfo() {
            try {
                for(JalvilixConfig.UserInfo key : JalvilixConfig.UserInfo.values()) {
                    String val = JalvilixConfig.getInstance().userInfo.getUserInfo(key);
                    put(key.getPostObjectKey(), val);
                }

                put("device", deviceType);
                put("device_id", JalvilixConfig.getInstance().userInfo.getUserInfo(JalvilixConfig.UserInfo.deviceId));

                JSONObject rstv = new JSONObject();
                for(AuthParam key : AuthParam.values()) {
                    String val = getAuth(key);
                    rstv.put(key.toString().toLowerCase(Locale.US), val);
                }
                // An event from setEvent (an rstv without the auth keys) goes out once, with them.
                JSONObject event = optJSONObject("rstv");
                if (event != null && !event.has("mvpd")) rstv.putOpt("event", event.opt("event"));
                put("rstv", rstv);

                JSONObject openPixel = new JSONObject();
                for(JalvilixConfig.OpenPixelParam key : JalvilixConfig.OpenPixelParam.values()) {
                    String val = getOpenPixel(key);
                    openPixel.put(key.toString().toLowerCase(Locale.US), val);
                }

                JSONObject nielsen = new JSONObject();
                for(JalvilixConfig.NielsenOCRParam key : JalvilixConfig.NielsenOCRParam.values()) {
                    String val = getNielsen(key);
                    nielsen.put(key.toString().toLowerCase(Locale.US), val);
                }

                JSONObject comscore = new JSONObject();
                for(JalvilixConfig.ComscoreVCEParam key : JalvilixConfig.ComscoreVCEParam.values()) {
                    String val = getComscore(key);
                    comscore.put(key.toString().toLowerCase(Locale.US), val);
                }

                // Plugin objects are only ever put, never removed, so one written while a plugin
                // was active stays after the plugin is turned off.
                if(JalvilixConfig.getInstance().plugin.isActive(Plugin.openpixel)) {
                    put("openpixel", openPixel);
                }
                if(JalvilixConfig.getInstance().plugin.isActive(Plugin.nielsenocr)) {
                    put("nielsen", nielsen);
                }
                if(JalvilixConfig.getInstance().plugin.isActive(Plugin.comscorevce)) {
                    put("comscore", comscore);
                }
                if(JalvilixConfig.getInstance().plugin.isActive(Plugin.googledcm)){
                    JSONObject dcmInfo = new JSONObject();
                    for(JalvilixConfig.GoogleDCMParam p : JalvilixConfig.GoogleDCMParam.values()){
                       dcmInfo.put(p.toString().toLowerCase(Locale.US), JalvilixConfig.getInstance().googleDCM.getParam(p.toString()));
                    }
                    put("googleDCM", dcmInfo);
                }

                return true;
            } catch (JSONException e) { e.printStackTrace(); }
            return false;
        }
    }

    protected String getAuthParam(AuthParam key) {
        return userSection.getAuth(key);
    }

    protected void setAuthParam(AuthParam key, String value) {
        userSection.setAuth(key, value);
    }

    protected void setContentParam(ContentParam key, String value) {
        contentSection.setValue(key, value);
    }

    /**
     * Putting anvstk2 here makes fillToken leave the generated token keys out.
     */
    protected void setApiParam(String key, String value) {
        apiSection.putParam(key, value);
    }

    /**
     * Keeps content values in an array indexed by ContentParam ordinal, all starting empty.
     */
    private class ContentSection extends JSONObject {
        private String[] values;

        public ContentSection() {
            values = new String[ContentParam.values().length];
            for(int i = 0; i < values.length; i++)
                values[i] = "";
        }

        /**
         * Setting a key first clears its group: ordinals below BOUNDARY (0 to 2), or BOUNDARY and
         * above (3 to 5). E.g. setValue(mpx_guid, x) clears mcp_video_id and mcp_channel_id, and
         * setValue(BOUNDARY, y) clears mcp_event_id and mcp_upid while storing a value that
         * putValues never sends.
         */
        public void setValue(ContentParam key, String value) {
            int max_param_index = ContentParam.BOUNDARY.ordinal();
            int curr = key.ordinal();
            if(curr < max_param_index) {
                for(int i = 0; i < max_param_index; i++)
                    values[i] = "";
            } else {
                for(int i = max_param_index; i < ContentParam.values().length; i++)
                    values[i] = "";
            }
            values[key.ordinal()] = value;
        }

        private boolean putValues() {
            try {
                for(int i = 0; i < ContentParam.values().length; i++) {
                    if(i == ContentParam.BOUNDARY.ordinal()) continue;
                    String key = ContentParam.values()[i].toString();
                    // Empty values are removed, so cleared IDs do not show up in the content
                    // object.
                    if (values[i] != null && !values[i].isEmpty())
                        put(key, values[i]);
                    else
                        remove(key);
                }
                return true;
            } catch(JSONException e) { e.printStackTrace(); }
            return false;
        }
    }

    /**
     * deviceType defaults to android. TV is checked before tablet, so a device matching both gets
     * androidtv.
     */
    public RequestPayload(Context context) {
        apiSection = new ApiSection();
        userSection = new UserSection();
        contentSection = new ContentSection();
        serverOffset = Integer.MIN_VALUE;
        if(UtilityFunctions.isTV(context))
            deviceType = "androidtv";
        else if(UtilityFunctions.isTablet(context))
            deviceType = "androidtab";

        nonceGen = new RandomString(30);
        palNonce = null;
        try {
            put("api", apiSection);
            put("user", userSection);
            put("content", contentSection);
            put("sdkver", JalvilixSDK.getSDKVersion());

            put("version", "3.0");
        } catch (JSONException e) { e.printStackTrace(); }
    }

    /**
     * Parsing that.toString() refreshes the source first, so the copy holds that call's nonce and
     * token. The nonce generator instance is shared with the source.
     */
    private RequestPayload(RequestPayload that) throws JSONException{
        super(that.toString());
        this.serverOffset = that.serverOffset;
        this.nonceGen = that.nonceGen;
        this.palNonce = that.palNonce;
        // The new sections are not in the JSON tree, so values set on a clone are not sent.
        this.apiSection = new ApiSection();
        this.userSection = new UserSection();
        this.contentSection = new ContentSection();
    }

    /**
     * Returns null if the copy cannot be built. In the copy, toString() still replaces ads, but
     * its api, user and content objects stay as parsed and keep the nonce and token made during
     * cloning.
     */
    @Override
    public RequestPayload clone(){
        this.toString();

        try{
            return new RequestPayload(this);
        }catch(Exception e){ e.printStackTrace();}
        return null;
    }

    public void setServerOffset(int serverOffset) {
        this.serverOffset = serverOffset;
    }
    public void setEvent(String event) {
        try {
            JSONObject rstvEvent = new JSONObject();
            rstvEvent.put("event", event);
            // Replaces any rstv object; the next toString() sends the event with the auth params
            // and the one after drops it.
            userSection.put("rstv", rstvEvent);
        } catch(JSONException e) { e.printStackTrace(); }
    }

    public void setPalNonce(String nonce){
        palNonce = nonce;
    }

    /**
     * Builds the ads object from config alone; unlike toString(), no PAL nonce is applied.
     */
    public static JSONObject buildAdsObject(){
        AdSection adSection = new AdSection();
        adSection.fillAdData();
        return adSection;
    }
    // Whether a server time offset has been set
    public boolean hasServerOffset() {
        return serverOffset != Integer.MIN_VALUE;
    }

    /**
     * Order matters here. Plugin values are loaded before fillUserInfo copies them out, and the
     * PAL nonce is set before fillAdData so the config's value does not replace it. Every call
     * makes a new nonce, timestamp and token.
     */
    @Override
    public String toString() {
        if(JalvilixConfig.getInstance().plugin.isActive(JalvilixConfig.Plugin.openpixel)){
            for(JalvilixConfig.OpenPixelParam key : JalvilixConfig.OpenPixelParam.values()) {
                userSection.setOpenPixel(key, JalvilixConfig.getInstance().openPixel.getParam(key.toString()));
            }
        }
        if(JalvilixConfig.getInstance().plugin.isActive(JalvilixConfig.Plugin.nielsenocr)){
            for(JalvilixConfig.NielsenOCRParam key : JalvilixConfig.NielsenOCRParam.values()) {
                userSection.setNielsen(key, JalvilixConfig.getInstance().nielsenOCR.getParam(key.toString()));
            }
        }
        if(JalvilixConfig.getInstance().plugin.isActive(JalvilixConfig.Plugin.comscorevce)){
            for(JalvilixConfig.ComscoreVCEParam key : JalvilixConfig.ComscoreVCEParam.values()) {
                userSection.setComscore(key, JalvilixConfig.getInstance().comscoreVCE.getParam(key.toString()));
            }
        }
        //Add Ads JSON
        AdSection adSection = new AdSection();
        // Setting the nonce makes dfpParams non-empty, so fillAdData puts a dfp object even when
        // the dfp plugin itself is off.
        if(JalvilixConfig.getInstance().plugin.isActive(Plugin.pal) && palNonce != null) {
            adSection.setDfpParam(JalvilixConfig.DFPParam.pal_nonce, palNonce);
        }
        adSection.fillAdData();

        try {
            put("ads", adSection);
        }catch (JSONException e) {
            AnvtLog.e(TAG, "Error putting adJSON into JalvilixPost");
            e.printStackTrace();
        }

        apiSection.fillToken();
        userSection.fillUserInfo();
        contentSection.putValues();

        return super.toString();
    }
}
