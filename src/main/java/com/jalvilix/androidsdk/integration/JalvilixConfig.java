/*
 * Builds and holds the one process-wide SDK configuration. createNew stores the JSON tree in a
 * static field, makes a fresh instance, then builds one config object per plugin, registering each
 * in the instance's PluginStatus map and initialising only those that report active. Other code
 * reaches the current settings through getInstance() and the raw tree through toJSON(); the enum
 * helpers such as AdobeExperienceFields.getValue also go through getInstance(), so createNew must
 * have run before any of them is called. The enums name parameter keys, and createDefaultJSON
 * turns any of them into a placeholder object.
 */
package com.jalvilix.androidsdk.integration;

import android.content.Context;

import com.jalvilix.androidsdk.integration.configs.AccessConfig;
import com.jalvilix.androidsdk.integration.configs.AdobeExperienceConfig;
import com.jalvilix.androidsdk.integration.configs.AkamaiQosConfig;
import com.jalvilix.androidsdk.integration.configs.ApiConfig;
import com.jalvilix.androidsdk.integration.configs.CloudVideoAnalyticsConfig;
import com.jalvilix.androidsdk.integration.configs.ComscoreConfig;
import com.jalvilix.androidsdk.integration.configs.ComscoreVCEConfig;
import com.jalvilix.androidsdk.integration.configs.ConvivaConfig;
import com.jalvilix.androidsdk.integration.configs.DFPConfig;
import com.jalvilix.androidsdk.integration.configs.FWConfig;
import com.jalvilix.androidsdk.integration.configs.GoogleAnalyticsConfig;
import com.jalvilix.androidsdk.integration.configs.GoogleDCMConfig;
import com.jalvilix.androidsdk.integration.configs.HeartbeatConfig;
import com.jalvilix.androidsdk.integration.configs.JalvilixTrackerConfig;
import com.jalvilix.androidsdk.integration.configs.MoatConfig;
import com.jalvilix.androidsdk.integration.configs.NielsenDCRConfig;
import com.jalvilix.androidsdk.integration.configs.NielsenOCRConfig;
import com.jalvilix.androidsdk.integration.configs.NielsenTVRConfig;
import com.jalvilix.androidsdk.integration.configs.OpenMeasurementConfig;
import com.jalvilix.androidsdk.integration.configs.OpenPixelConfig;
import com.jalvilix.androidsdk.integration.configs.PalConfig;
import com.jalvilix.androidsdk.integration.configs.UIConfig;
import com.jalvilix.androidsdk.integration.configs.UserInfoConfig;
import com.jalvilix.androidsdk.integration.configs.VideoConfig;
import com.jalvilix.androidsdk.integration.configs.VpaidConfig;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.KeyStyleConverter;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.EnumMap;

/**
 * The SDK configuration: one JSON tree (roots "api", "restrictions", "plugins") read by every
 * config object, the access key (anvack) and its secret.
 */
public class JalvilixConfig {
    public static String TAG = "JalvilixConfig";
    /**
     * Holds the tree passed to the latest createNew call; toJSON returns this same object, so a
     * caller that edits it changes what every later reader sees.
     */
    public static JSONObject configJSON;
    /**
     * Replaced by every createNew call and null until the first one, so getInstance() returns null
     * before then.
     */
    private static JalvilixConfig instance;

    public enum Plugin {
        api, auth, adobeExperience, akamaiqos, anvatotracker, cloudvideoanalytics, comscore, comscorevce,
        conviva, dfp, freewheel, googleanalytics, googledcm, heartbeat, heartbeatNielsen, moat, nielsendcr,
        nielsenocr, nielsentvr, openmeasurement, openpixel, pal, vpaid
    }
    public enum AuthParams { mvpd, tve }
    public enum ApiParam { tve, time, video, event_metadata_by_mcpeventid, event_metadata_by_upid, seckey }
    public enum AdobeExperienceParams { adobeAppId, griffonUrl }
    public enum AdobeExperienceFields {
        adBreakName, adName, adID, chapterName, videoName, videoID;
        /** The value configured for this field under the Adobe Experience plugin, or null. */
        public String getValue() { return getInstance().adobeExperienceConfig.getParam(name()); }
    }
    public enum HeartbeatFields {
        ;
        public String getValue() { return getInstance().heartbeat.getParam(name()); }
    }
    public enum AkamaiQosParam { }
    public enum ConvivaParam { }
    public enum HeartBeatParams { }
    public enum JalvilixTrackerParam { }
    public enum OpenMeasurementParam { }
    public enum PalParam { }
    public enum ClouldVideoAnalyticsParam { trackerId, configUrl, enableGeoLocation }
    public enum ComscoreParam { appname, c2, c3, c4, brandname, implementation_id, project_id }
    public enum ComscoreVCEParam { did_x, impl_type, platform, device }
    public enum DFPParam { clientSide, server_url, prerollAdTag, pal_nonce }
    public enum DFPClientParam { adTagUrl, customParams }
    public enum FWParam {
        server_url;
        /**
         * Computed once per constant when the enum is first loaded, by passing the constant's name
         * to KeyStyleConverter.toCamelCase.
         */
        public final String camelCaseString = KeyStyleConverter.toCamelCase(name());
    }
    public enum GoogleAnalyticsParam { tracker_id }
    public enum GoogleAnalyticsCustomDimensionFields { videoSecondsViewed }
    public enum GoogleAnalyticsCustomMetricFields {
        videoPlayerLoad, videoStart, videoContentPlay, videoAdStart, videoAdComplete, videoPause, videoComplete,
        videoView10SecondsCheckPoint, videoView25CheckPoint, videoView50CheckPoint, videoView75CheckPoint
    }
    public enum GoogleDCMParam { }
    public enum HeartbeatNielsenParams {
        assetID, program, title, length, segB, segC, adLoadType, adModel, airDate, isFullEpisode, vcID, channel
    }
    public enum MoatParam { partnerCode }
    public enum NielsenDCRParam { app_name, app_version, sf_code, app_id, channel }
    public enum NielsenOCRParam { app_id, device_group, C9, platform, did_google_adv_id, did_android_id }
    public enum NielsenTVRParam { app_id, app_name, sf_code, app_version }
    public enum OpenPixelParam { ximpid, dv_type, dv_sdk, dv_app }
    public enum VpaidParam { adUrl, player_url }
    public enum UserInfo {
        mvpdId, mvpdToken, maxRating, deviceId, latitude, longitude, geoZip;
        /** The key of this value in a request body. */
        public String getPostObjectKey() { return KeyStyleConverter.toUnderScoreCase(name()); }
    }

    /** Whether a plugin's block is present in the config. */
    public class PluginStatus {
        /**
         * Filled by put during createNew, keyed by plugin; a plugin with no entry here is treated
         * as inactive.
         */
        final EnumMap<Plugin, PluginConfig> configs = new EnumMap<>(Plugin.class);

        /**
         * False both when the plugin was never registered and when its registered config reports
         * itself inactive.
         */
        public boolean isActive(Plugin plugin) {
            PluginConfig config = configs.get(plugin);
            return config != null && config.isActive();
        }
    }

    public final String anvack;
    public final String secKey;
    /**
     * Held weakly so the config does not keep the Context alive; get() returns null once it has
     * been collected, so readers must check.
     */
    public final WeakReference<Context> context;
    public final PluginStatus plugin = new PluginStatus();
    /**
     * This and the config fields below are assigned by createNew right after construction, so they
     * are null only while createNew is still running.
     */
    public AccessConfig access;
    public ApiConfig api;
    public AdobeExperienceConfig adobeExperienceConfig;
    public AkamaiQosConfig akamaiQos;
    public CloudVideoAnalyticsConfig cloudVideoAnalytics;
    public ComscoreConfig comscore;
    public ComscoreVCEConfig comscoreVCE;
    public ConvivaConfig conviva;
    public DFPConfig dfp;
    public FWConfig freewheel;
    public GoogleAnalyticsConfig googleAnalytics;
    public GoogleDCMConfig googleDCM;
    public HeartbeatConfig heartbeat;
    public JalvilixTrackerConfig jalvilixTracker;
    public MoatConfig moat;
    public NielsenDCRConfig nielsenDCR;
    public NielsenOCRConfig nielsenOCR;
    public NielsenTVRConfig nielsenTVR;
    public OpenMeasurementConfig openMeasurement;
    public OpenPixelConfig openPixel;
    public PalConfig pal;
    public VpaidConfig vpaid;
    /**
     * These three are made with each instance and are never registered in plugin, so they always
     * exist and no plugin status covers them.
     */
    public UserInfoConfig userInfo = new UserInfoConfig();
    public VideoConfig video = new VideoConfig();
    public UIConfig ui = new UIConfig();

    /**
     * Private, so createNew is the only way to get an instance and the static instance field
     * always points at the latest one.
     */
    private JalvilixConfig(Context context, String anvack, String secKey) {
        this.context = new WeakReference<>(context);
        this.anvack = anvack;
        this.secKey = secKey;
    }

    /** Makes the config from the given JSON tree; the config objects read it from then on. */
    public static JalvilixConfig createNew(Context context, String anvack, String secKey, JSONObject config) {
        // The tree and the instance are published before any config object is built, so every
        // object made below sees this call's tree, and getInstance() already returns the new
        // config while its fields are still being filled.
        configJSON = config;
        JalvilixConfig c = instance = new JalvilixConfig(context, anvack, secKey);
        // Each put returns the object it was given, so one line both registers it under its plugin
        // key and stores it in the typed field.
        c.access = put(c, Plugin.auth, new AccessConfig());
        c.api = put(c, Plugin.api, new ApiConfig());
        c.adobeExperienceConfig = put(c, Plugin.adobeExperience, new AdobeExperienceConfig());
        c.akamaiQos = put(c, Plugin.akamaiqos, new AkamaiQosConfig());
        c.cloudVideoAnalytics = put(c, Plugin.cloudvideoanalytics, new CloudVideoAnalyticsConfig());
        c.comscore = put(c, Plugin.comscore, new ComscoreConfig());
        c.comscoreVCE = put(c, Plugin.comscorevce, new ComscoreVCEConfig());
        c.conviva = put(c, Plugin.conviva, new ConvivaConfig());
        c.dfp = put(c, Plugin.dfp, new DFPConfig());
        c.freewheel = put(c, Plugin.freewheel, new FWConfig());
        c.googleAnalytics = put(c, Plugin.googleanalytics, new GoogleAnalyticsConfig());
        c.googleDCM = put(c, Plugin.googledcm, new GoogleDCMConfig());
        c.heartbeat = put(c, Plugin.heartbeat, new HeartbeatConfig());
        // heartbeatNielsen has no field of its own: its status comes from the object nested in
        // heartbeat, so this line must follow the one that sets c.heartbeat.
        put(c, Plugin.heartbeatNielsen, c.heartbeat.heartbeatNielsen);
        c.jalvilixTracker = put(c, Plugin.anvatotracker, new JalvilixTrackerConfig());
        c.moat = put(c, Plugin.moat, new MoatConfig());
        c.nielsenDCR = put(c, Plugin.nielsendcr, new NielsenDCRConfig());
        c.nielsenOCR = put(c, Plugin.nielsenocr, new NielsenOCRConfig());
        c.nielsenTVR = put(c, Plugin.nielsentvr, new NielsenTVRConfig());
        c.openMeasurement = put(c, Plugin.openmeasurement, new OpenMeasurementConfig());
        c.openPixel = put(c, Plugin.openpixel, new OpenPixelConfig());
        c.pal = put(c, Plugin.pal, new PalConfig());
        c.vpaid = put(c, Plugin.vpaid, new VpaidConfig());
        return c;
    }

    /**
     * Registers before checking activity, so an inactive plugin still has an entry and isActive
     * asks its config; init runs once per config in createNew, and only for active ones.
     */
    private static <T extends PluginConfig> T put(JalvilixConfig c, Plugin plugin, T config) {
        c.plugin.configs.put(plugin, config);
        if (config.isActive()) config.init(config.mDefVal); // unset params read as their "[name]" placeholders
        return config;
    }

    public static JalvilixConfig getInstance() {
        return instance;
    }

    public static JSONObject toJSON() {
        return configJSON;
    }

    /** An object with a "[name]" placeholder for each constant of the enum. */
    public static JSONObject createDefaultJSON(Class<? extends Enum<?>> params) {
        // Keys and placeholders both come from toString(): for MoatParam the result is
        // {"partnerCode":"[partnerCode]"}, and an enum with no constants gives an empty object.
        JSONObject json = new JSONObject();
        for (Enum<?> e : params.getEnumConstants()) {
            try {
                json.put(e.toString(), "[" + e + "]");
            } catch (JSONException ex) {
                AnvtLog.e(TAG, "Unable to create the default entry " + e);
            }
        }
        return json;
    }
}
