/*
 * Wires the SDK's API objects to a background event-queue worker and three ordered listener lists,
 * then routes video, analytics-plugin and data events through them. Each list is tried in
 * registration order and stops at the first listener that returns true: the client's listener
 * first, then the internal event and analytics modules. The worker starts only once a video
 * session exists, and enqueueRequest refuses requests until then and again after close. For live
 * content, a playback error or failover request reloads either the same channel or its failover
 * channel, tracked by shared failover fields.
 */
package com.jalvilix.androidsdk.integration;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.jalvilix.androidsdk.analytics.AnalyticsConstants;
import com.jalvilix.androidsdk.analytics.AnalyticsManager2;
import com.jalvilix.androidsdk.api.v2.ApiV2;
import com.jalvilix.androidsdk.integration.events.EventMessage2;
import com.jalvilix.androidsdk.integration.impl.CastAPIImpl;
import com.jalvilix.androidsdk.integration.impl.EventQueueWorker;
import com.jalvilix.androidsdk.integration.impl.IntegrationVideoApi;
import com.jalvilix.androidsdk.integration.impl.NetworkAPIImpl;
import com.jalvilix.androidsdk.integration.impl.NielsenOptOutAPI;
import com.jalvilix.androidsdk.integration.impl.SdkAPIImpl;
import com.jalvilix.androidsdk.player.playlist.Playable;
import com.jalvilix.androidsdk.util.JalvilixNetwork;
import com.jalvilix.androidsdk.util.AnvtLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.Executors;

/**
 * Implementation class which implements work flow and Event handling logic.
 */
public class JalvilixSdkImpl extends JalvilixSDK {

    /**
     * The tag uses the base class name, so log lines carry "JalvilixSDK" instead of the
     * implementation name.
     */
    private static final String TAG = JalvilixSDK.class.getSimpleName();

    /**
     * Shared with the EventQueueWorker built in the constructor; callers here lock the list's own
     * monitor before adding or clearing, because the worker runs on another thread.
     */
    public final LinkedList<EventMessage2> requestQueue = new LinkedList<>();

    /**
     * Listener array for callers to be notified for relevant player and data events
     */
    public ArrayList<JalvilixGlobals.JalvilixVideoEventListener> videoListeners = new ArrayList<>();
    /**
     * Order matters: dispatchPluginEvent stops at the first handler that returns true, so ApiV2
     * runs before the lifecycle module.
     */
    public ArrayList<AnalyticsConstants.EventHandler> pluginListeners = new ArrayList<>();
    /**
     * Holds the client's listener, then ApiV2, then the lifecycle module; a listener that returns
     * true hides the event from those after it.
     */
    private ArrayList<JalvilixGlobals.JalvilixDataEventListener> dataListeners = new ArrayList<>();
    /**
     * Lock objects for listener operations
     */
    private final Object videoLock = new Object();
    /**
     * Each lock guards iteration of its matching list in the dispatch methods, so dispatches of
     * one kind never run through the list concurrently.
     */
    private final Object pluginLock = new Object();
    private final Object dataLock = new Object();
    /**
     * Meta data fetch related variables
     */
    public boolean ready = false;
    /**
     * Created in the constructor, started at most once by submitWorker, and joined with a time
     * limit in close.
     */
    private Thread requestThread;
    /**
     * Failover logic related variables.
     */
    public long lastFailoverTime = -1;

    /**
     * Starts at 1 and counts tryFailover calls; it is reset to 1 when the previous failover is
     * older than failoverTimeout or when it passes failoverChannelThreshold.
     */
    private int failoverCount = 1;

    /**
     * Flipped on each live failover attempt and forced to false when switching to the failover
     * channel; passed to video.load to select the stream variant.
     */
    public boolean useAlternateChannel = false;

    /**
     * Lifecycle-aware event module
     */
    public AnalyticsManager2 lifecycleModule;
    /**
     * Constructor api which creates live api instance.
     *
     * @param context       Activity context
     * @param videoListener Listener object to video related notifications.
     * @param dataListener  Listener object to data event notifications.
     */
    public JalvilixSdkImpl(Context context, final JalvilixGlobals.JalvilixVideoEventListener videoListener,
                         final JalvilixGlobals.JalvilixDataEventListener dataListener) {

        // Static, so every request built through JalvilixNetwork uses it, e.g. "ANVSDK
        // Android/<sdk version> (Linux; Android <release>; <model>) ".
        JalvilixNetwork.userAgent = "ANVSDK Android/" + JalvilixSDK.getSDKVersion() + " ("
                + "Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ") ";

        // These fill fields inherited from JalvilixSDK; the ones given this can call back into
        // this instance's dispatch and enqueue methods.
        analytics = new NielsenOptOutAPI(this);
        jalvilix = new SdkAPIImpl(this);
        network = new NetworkAPIImpl();
        video = new IntegrationVideoApi(this);
        ccast = new CastAPIImpl(this);

        // The executor is a static field, so building a second instance replaces the executor that
        // earlier instances used.
        JalvilixSDK.executor = Executors.newSingleThreadExecutor(); // one worker, so events arrive in the order published
        // The worker receives this instance but is not started here; submitWorker starts it once
        // the SDK is ready.
        requestThread = new Thread(new EventQueueWorker(this));
        requestThread.setName("JalvilixSDK Request Handler");
        // A daemon thread does not keep the process alive after all other threads end.
        requestThread.setDaemon(true);

        // Client listeners go in first, so they get the first chance to consume each event before
        // the internal modules.
        this.videoListeners.add(videoListener);
        this.dataListeners.add(dataListener);


        // Adding player/data event processing module
        ApiV2 eventsManager = ApiV2.create(context);
        // ApiV2 takes plugin and data events but is not added to the video listeners.
        pluginListeners.add(eventsManager);
        dataListeners.add(eventsManager);

        // Adding analytics lifecycle aware module
        lifecycleModule = new AnalyticsManager2(context);
        // The lifecycle module is the last entry in all three lists, so it only sees events no
        // earlier listener consumed.
        videoListeners.add(lifecycleModule);
        pluginListeners.add(lifecycleModule);
        dataListeners.add(lifecycleModule);

        // On success, the event queue worker is started as a separate thread, which in turn
        // endlessly waits on events put into requestQueue.
        submitWorker();
    }
    /**
     * Enqueue event notification so that event queue worker can dequeue, process and send notification
     * on listener objects.
     *
     * @param cmd    command to indicate video event or data event.
     * @param b      bundle that contains necessary parameters to identify event.
     * @param errMsg error string in case event type is data.
     * @return TRUE only if SDK is instantiated properly. FALSE otherwise.
     */
    public boolean enqueueRequest(EventQueueWorker.Command cmd, final Bundle b, final Object errMsg) {
        // Before submitWorker sets ready, or after close clears it, the event is dropped and false
        // returned; callers must check the result.
        if (!ready) {
            return false;
        }

        // The worker thread and close touch the same list, so adds happen under its monitor.
        synchronized (requestQueue) {
            requestQueue.add(new EventMessage2(cmd, b, errMsg));
        }

        return true;
    }
    /**
     * Book keeping routine which starts event queue worker.
     */
    public void submitWorker() {
        // Guards against starting requestThread twice, since Thread.start throws on a second call.
        if (ready) {
            return;
        }

        // With no video session, ready stays false and nothing starts; the constructor's call then
        // has no effect and a later call must start the worker.
        if (video.getVideoSession() == null) {
            return;
        }

        // Set before SDK_READY is published, so enqueueRequest accepts requests made in response
        // to it.
        ready = true;

        // Event queue handler
        requestThread.start();

        // Tell the client that the SDK is ready.
        JalvilixSDK.publishDataEvent(JalvilixGlobals.DataEvent.SDK_READY, "JalvilixSDK is ready.", new Bundle());
    }
    /**
     * Finalize and stop any operations.
     *
     * @return TRUE always.
     */
    @Override
    public boolean close() {
        AnvtLog.d(TAG, "JalvilixSDK::close:");
        // Cleared first so enqueueRequest rejects new events before the queue is emptied.
        ready = false;

        synchronized (requestQueue) {
            requestQueue.clear();
        }

        try {
            // Waits at most 500 ms and never interrupts the worker, so it may still be running
            // when close returns; an interrupt during the wait is ignored.
            requestThread.join(500);
        } catch (InterruptedException ignored) {
        }

        // The session is closed after the worker has had its chance to stop.
        if (video.getVideoSession() != null) {
            video.getVideoSession().close();
        }

        if (lifecycleModule != null) {
            // Stopped and then set to null so later onPause and onResume calls skip the module.
            lifecycleModule.stop();
            lifecycleModule = null;
        }

        // Fresh empty lists mean later dispatches find no listeners and return false.
        videoListeners = new ArrayList<>();
        pluginListeners = new ArrayList<>();

        dataListeners = new ArrayList<>();

        if (ui != null) {
            ui = null;
        }

        return true;
    }

    /**
     * Tries to fail over the current live stream. Once the failover threshold is exceeded,
     * the failover channel of the content is loaded instead.
     *
     * @return TRUE if a new load was started. FALSE otherwise.
     */
    public boolean tryFailover() {
        AnvtLog.d(TAG, "Trying fail over flow....");
        Playable content;
        try {
            // A missing video session raises a NullPointerException here, which the catch turns
            // into a false result.
            content = video.getVideoSession().getCurrentPlayable();
        }
        catch(RuntimeException e){
            e.printStackTrace();
            AnvtLog.e(TAG, "Error trying to find content playable");
            return false;
        }
        // Only live content fails over; null or VOD content falls through to the final false.
        if (content != null && !content.isVod()) {
            String indicatedChannel = content.getExtraInfo().getString("mcpId");
            useAlternateChannel = !useAlternateChannel;
            // E.g. with failoverChannelThreshold 2 and calls inside the timeout window, the count
            // goes 2, then 3; 3 exceeds 2, so it resets to 1 and the channel switches.
            failoverCount++;
            if (lastFailoverTime + JalvilixConfig.getInstance().video.failoverTimeout < System.currentTimeMillis()) {
                failoverCount = 1;
            }
            boolean switchChannel;
            if (failoverCount > JalvilixConfig.getInstance().video.failoverChannelThreshold) {
                failoverCount = 1;
                switchChannel = true;
            } else {
                switchChannel = false;
            }
            if (switchChannel) {
                // Switching replaces the current channel id with the extra "mcpFailoverChannel";
                // if that is absent, listeners get VIDEO_FAILOVER_FAILURE and no load happens.
                indicatedChannel = content.getExtraInfo().getString("mcpFailoverChannel");
                if (indicatedChannel == null) {
                    AnvtLog.d(TAG, "There is no failover channel. We have run out of options!");
                    dispatchDataEvent(JalvilixGlobals.DataEvent.VIDEO_FAILOVER_FAILURE, "There is no failover channel", new Bundle());
                    indicatedChannel = null;
                } else {
                    // The failover channel is loaded with the alternate flag cleared, whatever the
                    // toggle above set it to.
                    useAlternateChannel = false;
                    AnvtLog.d(TAG, "Found fail over channel. We will try to play " + indicatedChannel);
                    Bundle eventData = new Bundle();
                    eventData.putString("failoverchannel", indicatedChannel);
                    dispatchDataEvent(JalvilixGlobals.DataEvent.VIDEO_FAILOVER_SUCCESS, "There is failover channel. It's " + indicatedChannel, eventData);
                }
            }
            // Empty or null ids are skipped, and URL-type playback is never reloaded by channel id
            // here.
            if (indicatedChannel != null && !indicatedChannel.isEmpty()
                    && video.getCurrentPlayingVideoType() != JalvilixGlobals.VideoType.VIDEO_TYPE_URL) {
                JalvilixPlaybackOptions playbackOptions = content.getJalvilixPlaybackOptions();
                // The resume point comes from the content's extras, defaulting to 0 seconds and an
                // empty event id.
                playbackOptions.videoInfo.startFromInSec = content.getExtraInfo().getLong("seekTo", 0L);
                playbackOptions.videoInfo.startFromEventId = content.getExtraInfo().getString("seekToEventId", "");
                video.load(indicatedChannel, JalvilixGlobals.VideoType.VIDEO_TYPE_MCP, playbackOptions, useAlternateChannel, null);
                return true;
            }
            AnvtLog.d(TAG, "Not successful in failing over. . .");
            return false;
        }
        AnvtLog.e(TAG, "This fail over flow is for Live stream only. Fail over unsuccessful. . .");
        return false;
    }
    /**
     * Activity lifecycle callbacks
     */
    @Override
    public void onBackPressed() {
        // Only logs; back presses change no state here.
        AnvtLog.d(TAG, "JalvilixSDK::onBackPressed:");
    }

    @Override
    public void onDestroy() {
        AnvtLog.d(TAG, "JalvilixSDK::onDestroy:");
        // Destroy releases everything through close, after which enqueueRequest returns false.
        close();
    }

    @Override
    public void onPause() {
        AnvtLog.d(TAG, "JalvilixSDK::onPause:");
        if (lifecycleModule != null) {
            // Analytics is reset before the session pauses; onResume restarts it after the session
            // resumes.
            lifecycleModule.reset();
        }

        if (video.getVideoSession() != null) {
            video.getVideoSession().pause();
        }
    }

    @Override
    public void onResume() {
        AnvtLog.d(TAG, "JalvilixSDK::onResume:");
        if (video.getVideoSession() != null) {
            video.getVideoSession().onResume();
        }

        // Start analytics module
        if (lifecycleModule != null) {
            lifecycleModule.start();
        }

        // Restore the UI if previously possessed
        if (ui != null) {
            ui.onResume();
        }
    }
    
    /**
     * Dispatch methods which invoke concrete implementation's event handler.
     */
    // VIDEO EVENT DISTRIBUTION
    public boolean dispatchVideoEvent(JalvilixGlobals.VideoEvent videoEvent, Bundle bundle) {
        // Listeners always receive a bundle, never null.
        if (bundle == null) {
            bundle = new Bundle();
        }

        // Only playback errors with a live session get the reload handling; all other events go
        // straight to the listeners.
        if(videoEvent == JalvilixGlobals.VideoEvent.VIDEO_PLAYBACK_ERROR && video.getVideoSession() != null) {
            // The session gets the first say; if it handles the error, no listener is notified.
            if (video.getVideoSession().onVideoEvent(videoEvent, bundle)) {
                AnvtLog.d(TAG, video.getVideoSession().getClass() + " handled event: " + videoEvent);
                return true;
            }
            Playable content;
            try {
                // A RuntimeException here makes the method return false without notifying any
                // listener.
                content = video.getVideoSession().getCurrentPlayable();
            }
            catch(RuntimeException e){
                e.printStackTrace();
                AnvtLog.e(TAG, "Error trying to find content playable");
                return false;
            }
            if (content != null && !content.isVod()) {
                boolean retry;
                // Toggled on every live playback error, before deciding between retry and
                // failover.
                useAlternateChannel = !useAlternateChannel;
                // Retry the same channel once the failover timeout has passed
                retry = lastFailoverTime + JalvilixConfig.getInstance().video.failoverTimeout < System.currentTimeMillis();
                // With retry true, the same channel reloads; otherwise the failover channel from
                // the extras is tried.
                String indicatedChannel = content.getExtraInfo().getString("mcpId");
                if (!retry) {
                    indicatedChannel = content.getExtraInfo().getString("mcpFailoverChannel");
                    if (indicatedChannel == null) {
                        dispatchDataEvent(JalvilixGlobals.DataEvent.VIDEO_FAILOVER_FAILURE, "There is no failover channel", new Bundle());
                        indicatedChannel = null;
                    } else {
                        useAlternateChannel = false;
                        Bundle eventData = new Bundle();
                        eventData.putString("failoverchannel", indicatedChannel);
                        // If a data listener consumes VIDEO_FAILOVER_SUCCESS, the id is cleared so
                        // no reload happens here, and the error goes on to the video listeners.
                        if (dispatchDataEvent(JalvilixGlobals.DataEvent.VIDEO_FAILOVER_SUCCESS, "There is failover channel. It's " + indicatedChannel, eventData)) {
                            indicatedChannel = null;
                        }
                    }
                }
                if (indicatedChannel != null && !indicatedChannel.isEmpty()) {
                    if (video.getCurrentPlayingVideoType() != JalvilixGlobals.VideoType.VIDEO_TYPE_URL) {
                        JalvilixPlaybackOptions playbackOptions = content.getJalvilixPlaybackOptions();
                        playbackOptions.videoInfo.startFromInSec = content.getExtraInfo().getLong("seekTo", 0L);
                        playbackOptions.videoInfo.startFromEventId = content.getExtraInfo().getString("seekToEventId", "");
                        // The alternate variant is requested only on a retry of the same channel.
                        video.load(indicatedChannel, JalvilixGlobals.VideoType.VIDEO_TYPE_MCP, playbackOptions, retry && useAlternateChannel, null);
                        return true;
                    }
                }
            }
        }
        // Reached when no reload started; the error or event is offered to each video listener in
        // order.
        synchronized (videoLock) {
            // Iterate over all listeners and call their video event handler method
            for (final JalvilixGlobals.JalvilixVideoEventListener listener : videoListeners) {
                if (listener.onVideoEvent(videoEvent, bundle)) {
                    AnvtLog.d(TAG, listener.getClass() + " handled event: " + videoEvent);
                    return true;
                }
            }
        }
        return false;
    }
    // ANALYTICS PLUGIN EVENT DISTRIBUTION
    public boolean dispatchPluginEvent(AnalyticsConstants.PlayerEvent playerEvent, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }

        // A new event is turned into a HANDLE_NEW_EVENT request for the worker, holding the event
        // id, type and the playing content's "upload_id".
        if(playerEvent == AnalyticsConstants.PlayerEvent.EVENT_NEW_EVENT){

            if(!JalvilixConfig.getInstance().video.isMetadataFetchEnabled) {
                AnvtLog.d(TAG, "Fetching metadata from Cloud Media backend disabled.");
                return false;
            }

            Bundle eventBundle = new Bundle();
            eventBundle.putString("id", bundle.getString("id"));
            eventBundle.putString("channelId", video.getVideoSession().getCurrentPlayable().getExtraInfo().getString("upload_id"));
            eventBundle.putString("type", bundle.getString("type"));

            // The result of enqueueRequest is ignored; the event still goes on to the plugin
            // listeners below.
            this.enqueueRequest(EventQueueWorker.Command.HANDLE_NEW_EVENT, eventBundle, null);
        } else if(playerEvent == AnalyticsConstants.PlayerEvent.REQUEST_GO_LIVE || playerEvent == AnalyticsConstants.PlayerEvent.REQUEST_RESTART_VIDEO_SESSION){

            // Go-live and restart requests reload the current live content from its "upload_id";
            // VOD or missing content returns false.
            if(video.getVideoSession() == null){
                AnvtLog.e(TAG, "Player is not initialized");
                return false;
            }

            Playable content = video.getVideoSession().getCurrentPlayable();
            if(content == null || content.isVod()){
                return false;
            }
            if(video.getCurrentPlayingVideoType() != JalvilixGlobals.VideoType.VIDEO_TYPE_URL) {
                JalvilixPlaybackOptions playbackOptions = content.getJalvilixPlaybackOptions();
                playbackOptions.videoInfo.startFromInSec = content.getExtraInfo().getLong("seekTo", 0L);
                playbackOptions.videoInfo.startFromEventId = content.getExtraInfo().getString("seekToEventId", "");

                video.load(content.getExtraInfo().getString("upload_id"), JalvilixGlobals.VideoType.VIDEO_TYPE_MCP, playbackOptions);
            }
        } else if(playerEvent == AnalyticsConstants.PlayerEvent.REQUEST_VIDEO_FAILOVER){
            // A failed failover is reported as a playback error with canRetry false, which
            // dispatchVideoEvent may still handle with its own reload.
            if(!tryFailover()){
                Bundle eventData = new Bundle();
                eventData.putBoolean("canRetry", false);
                dispatchVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_PLAYBACK_ERROR, eventData);
            }
        }

        // After any special handling above that did not return early, the event is still offered
        // to each plugin listener in order.
        synchronized (pluginLock) {
            // Iterate over all listeners and call their process method
            for (final AnalyticsConstants.EventHandler listener : pluginListeners) {
                if (listener.handleEvent(playerEvent, bundle)) {
                    AnvtLog.d(TAG, listener.getClass() + " handled event: " + playerEvent);
                    return true;
                }
            }
        }
        return false;
    }

    // DATA EVENT DISTRIBUTION
    public boolean dispatchDataEvent(JalvilixGlobals.DataEvent dataEvent, String message, Bundle bundle) {
        // Listeners always receive a bundle, never null.
        if (bundle == null) {
            bundle = new Bundle();
        }
        // The first listener that returns true ends delivery and makes the method return true.
        synchronized (dataLock) {
            // Iterate over all listeners and call their process method
            for (final JalvilixGlobals.JalvilixDataEventListener listener : dataListeners) {
                if (listener.onDataEvent(dataEvent, message, bundle)) {
                    AnvtLog.d(TAG, listener.getClass() + " handled event: " + dataEvent);
                    return true;
                }
            }
        }
        return false;
    }
}
