/*
 * Builds an ordered list of plugins from the global JalvilixConfig at construction. It then
 * forwards every lifecycle call (start, stop, reset, attachUi) and every video, data and player
 * event to each plugin in that list order. Nothing in this class adds or removes plugins after the
 * constructor. processRequest is the only method that stops early, returning the first non-null
 * answer. findPlugin lets callers fetch a plugin by its class simple name.
 */
package com.jalvilix.androidsdk.analytics;

import android.content.Context;
import android.os.Bundle;

import com.jalvilix.androidsdk.api.v2.ExperienceDataResolver;
import com.jalvilix.androidsdk.analytics.plugin.AkamaiQosManager;
import com.jalvilix.androidsdk.analytics2.ComScoreManager;
import com.jalvilix.androidsdk.analytics2.ConvivaManager;
import com.jalvilix.androidsdk.analytics.plugin.DefaultAnalyticsManager;
import com.jalvilix.androidsdk.analytics2.GoogleAnalyticsManager;
import com.jalvilix.androidsdk.analytics2.MoatManager;
import com.jalvilix.androidsdk.analytics2.PluginRequest;
import com.jalvilix.androidsdk.analytics2.VideoViewPingTracker;
import com.jalvilix.androidsdk.adobe.metadata.AdobeExperienceManager;
import com.jalvilix.androidsdk.analytics.plugin.adobe.Heartbeat2Manager;
import com.jalvilix.androidsdk.analytics.plugin.adobe.HeartbeatManager;
import com.jalvilix.androidsdk.tracking.cloud.CloudVideoAnalyticsManager;
import com.jalvilix.androidsdk.measurement.OpenMeasurementManager;
import com.jalvilix.androidsdk.heartbeat.nielsen.NielsenSessionHandler;
import com.jalvilix.androidsdk.core.analytics2.nielsen.NielsenTVRManager;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixSDKException;
import com.jalvilix.androidsdk.player.JalvilixPlayerUI;
import com.jalvilix.androidsdk.player.PalManager;
import com.jalvilix.androidsdk.util.AnvtLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Fans player, data and analytics events out to a fixed list of plugins built once from
 * JalvilixConfig. Plugin order is the list order and decides which plugin answers processRequest
 * first.
 */
public class AnalyticsManager2 implements JalvilixGlobals.JalvilixVideoEventListener, AnalyticsConstants.EventHandler, JalvilixGlobals.JalvilixDataEventListener {
    private static final String TAG = "a";
    /**
     * Held weakly so this manager alone does not keep the context from being collected; none of
     * this class's methods reads it after construction.
     */
    protected WeakReference<Context> contextRef;
    /**
     * Gives the dispatch order for every fan-out method below.
     */
    private ArrayList<PluginRequest> plugins = new ArrayList<>();

    /**
     * Requires a non-null context and an initialized JalvilixConfig; either missing throws
     * JalvilixSDKException after logging the same message.
     */
    public AnalyticsManager2(Context context) {
        // The checks run in this order, so a null context is reported even when the config is also
        // missing.
        if (context == null) {
            AnvtLog.e(TAG, "Context is null or invalid! Unable to create Analytics Manager!");
            throw new JalvilixSDKException("Context is null or invalid! Unable to create Analytics Manager!");
        } else if (JalvilixConfig.getInstance() == null) {
            AnvtLog.e(TAG, "JalvilixConfig is not initialized! Unable to create Analytics Manager!");
            throw new JalvilixSDKException("JalvilixConfig is not initialized! Unable to create Analytics Manager!");
        } else {
            this.contextRef = new WeakReference<>(context);
            JalvilixConfig config = JalvilixConfig.getInstance();
            this.plugins = new ArrayList<>();
            // These two plugins are added in every case and so always come first, ahead of any
            // config-driven plugin, which gives them the first chance to answer processRequest.
            this.plugins.add(new ExperienceDataResolver());
            this.plugins.add(new DefaultAnalyticsManager());
            // Each following plugin is added only when its flag is active, in the fixed order
            // written here rather than any order in the config.
            if (JalvilixConfig.getInstance().plugin.isActive(JalvilixConfig.Plugin.pal)) {
                this.plugins.add(new PalManager(context));
            }
            if (config.plugin.isActive(JalvilixConfig.Plugin.akamaiqos)) {
                this.plugins.add(new AkamaiQosManager(context));
            }
            if (config.plugin.isActive(JalvilixConfig.Plugin.comscore)) {
                this.plugins.add(new ComScoreManager(context));
            }
            if (config.plugin.isActive(JalvilixConfig.Plugin.comscorevce)) {
                // This flag only produces a debug log; no plugin is added for it.
                AnvtLog.d(TAG, "Warning! ComScoreVCE is not implemented yet!");
            }
            if (config.plugin.isActive(JalvilixConfig.Plugin.conviva)) {
                // If the constructor throws an Exception, it is dropped and the list simply lacks
                // this plugin; construction goes on with the next flags.
                try {
                    this.plugins.add(new ConvivaManager(context));
                } catch (Exception ignored) {
                }
            }
            if (config.plugin.isActive(JalvilixConfig.Plugin.googleanalytics)) {
                this.plugins.add(new GoogleAnalyticsManager(context));
            }
            if (config.plugin.isActive(JalvilixConfig.Plugin.cloudvideoanalytics)) {
                this.plugins.add(new CloudVideoAnalyticsManager(context));
            }
            if (config.plugin.isActive(JalvilixConfig.Plugin.adobeExperience)) {
                this.plugins.add(new AdobeExperienceManager());
            }
            if (config.plugin.isActive(JalvilixConfig.Plugin.heartbeat)) {
                // When heartbeat is active exactly one of the two heartbeat plugins is added,
                // chosen by mIsHb2Enabled, so both are never present together.
                if (config.heartbeat.mIsHb2Enabled) {
                    this.plugins.add(new Heartbeat2Manager());
                } else {
                    this.plugins.add(new HeartbeatManager());
                }
            }
            if (config.plugin.isActive(JalvilixConfig.Plugin.moat)) {
                this.plugins.add(new MoatManager());
            }
            if (config.plugin.isActive(JalvilixConfig.Plugin.nielsendcr)) {
                this.plugins.add(new NielsenSessionHandler(context));
            }
            if (config.plugin.isActive(JalvilixConfig.Plugin.nielsentvr)) {
                this.plugins.add(new NielsenTVRManager(context));
            }
            if (config.plugin.isActive(JalvilixConfig.Plugin.openmeasurement)) {
                this.plugins.add(new OpenMeasurementManager(context));
            }
            // Added in every case and last, so it receives each event after all other plugins and
            // answers processRequest only if every earlier plugin returned null.
            this.plugins.add(new VideoViewPingTracker());
        }
    }

    /**
     * Asks plugins in list order and returns the first non-null JSONObject; once one answers,
     * later plugins are not called. Example: if DefaultAnalyticsManager, second in the list,
     * returns data, none of the config-driven plugins sees the command. Returns null when every
     * plugin returns null.
     */
    public JSONObject processRequest(PluginRequest.NielsenCommand command, JSONObject metadata) {
        for (PluginRequest request : this.plugins) {
            JSONObject data = request.processRequest(command, metadata);
            if (data != null) {
                return data;
            }
        }
        return null;
    }

    /**
     * Starts plugins in list order; an exception thrown by one plugin propagates out of the loop
     * and skips those after it, which holds for every loop in this class.
     */
    public void start() {
        Iterator<PluginRequest> it = this.plugins.iterator();
        while (it.hasNext()) {
            PluginRequest request = it.next();
            request.start();
        }
    }

    /**
     * Stops plugins in the same order they were started, not reversed.
     */
    public void stop() {
        for (PluginRequest pluginRequest : this.plugins) {
            pluginRequest.stop();
        }
    }

    /**
     * Every plugin receives the event and their results are not read; false is returned in every
     * case, so the caller cannot tell from the result whether any plugin handled it.
     */
    @Override // com.jalvilix.androidsdk.integration.JalvilixGlobals.JalvilixDataEventListener
    public boolean onDataEvent(JalvilixGlobals.DataEvent dataEvent, String guid, Bundle payload) {
        for (PluginRequest request : this.plugins) {
            request.onDataEvent(dataEvent, guid, payload);
        }
        return false;
    }

    /**
     * Same fan-out as onDataEvent, applied to video events, and likewise always returns false.
     */
    @Override // com.jalvilix.androidsdk.integration.JalvilixGlobals.JalvilixVideoEventListener
    public boolean onVideoEvent(JalvilixGlobals.VideoEvent videoEvent, Bundle payload) {
        for (PluginRequest request : this.plugins) {
            request.onVideoEvent(videoEvent, payload);
        }
        return false;
    }

    /**
     * Forwards reset to each plugin but keeps the list itself, so the same plugin instances stay
     * in place afterwards.
     */
    public void reset() {
        for (PluginRequest request : this.plugins) {
            request.reset();
        }
    }

    /**
     * Each player event goes to every plugin whatever its type, and the result is always false.
     */
    @Override // com.jalvilix.androidsdk.analytics.AnalyticsConstants.EventHandler
    public boolean handleEvent(AnalyticsConstants.PlayerEvent playerEvent, Bundle data) {
        for (PluginRequest request : this.plugins) {
            request.handleEvent(playerEvent, data);
        }
        return false;
    }

    /**
     * Hands the same UI instance to every plugin in list order.
     */
    public void attachUi(JalvilixPlayerUI ui) {
        for (PluginRequest request : this.plugins) {
            request.attachUi(ui);
        }
    }

    /**
     * Compares getSimpleName, so the package is ignored and the first plugin in list order with
     * that name wins. Returns null when none matches. Example: asking for "Heartbeat2Manager"
     * returns null when mIsHb2Enabled was false, because HeartbeatManager was added instead.
     */
    public PluginRequest findPlugin(String pluginClassName) {
        ArrayList<PluginRequest> arrayList = this.plugins;
        if (arrayList != null) {
            for (PluginRequest request : arrayList) {
                if (request.getClass().getSimpleName().equals(pluginClassName)) {
                    return request;
                }
            }
            return null;
        }
        return null;
    }
}
