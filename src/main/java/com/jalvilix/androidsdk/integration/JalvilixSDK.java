/*
 * Holds the SDK's API handles and a process-wide queue that decouples event publishers from event
 * dispatch. Each publish method appends one EventHolder under the queue's lock and then submits
 * one EventWorker to the shared executor. Each worker removes the event at the head and passes it
 * to the instance's dispatch method for that event's kind. Delivery order follows queue order only
 * as far as the executor runs workers in submission order. getInstance requires JalvilixConfig to
 * exist, and each call replaces the static instance that workers dispatch to.
 */
package com.jalvilix.androidsdk.integration;

import android.content.Context;
import android.os.Bundle;

import com.jalvilix.androidsdk.integration.JalvilixGlobals.JalvilixDataEventListener;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.JalvilixVideoEventListener;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.DataEvent;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoEvent;
import com.jalvilix.androidsdk.integration.api.AnalyticsAPI;
import com.jalvilix.androidsdk.integration.api.JalvilixAPI;
import com.jalvilix.androidsdk.integration.api.CCastAPI;
import com.jalvilix.androidsdk.integration.api.NetworkAPI;
import com.jalvilix.androidsdk.integration.api.VideoAPI;
import com.jalvilix.androidsdk.analytics.AnalyticsConstants.PlayerEvent;
import com.jalvilix.androidsdk.player.JalvilixPlayerUI;
import com.jalvilix.androidsdk.util.AnvtLog;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * Base class for Jalvilix SDK, holds the API handles and dispatches queued events
 */
public abstract class JalvilixSDK {
    private static final String LOG_TAG = "JalvilixSDK";
    /**
     * Workers read this at run time, not when the event is published. Events queued before
     * getInstance replaces it go to the replacement, and while it is null they are logged and
     * dropped.
     */
    private static JalvilixSdkImpl instance;
    /**
     * Must be assigned before any publish call, because submitWorker calls execute on it directly.
     */
    protected static ExecutorService executor;
    /**
     * Shared by all publisher threads and workers. Every offer and poll runs inside
     * synchronized(eventQueue), because LinkedList has no locking of its own.
     */
    protected static final LinkedList<EventHolder> eventQueue = new LinkedList<>();
    public JalvilixAPI jalvilix;
    public VideoAPI video;
    public JalvilixPlayerUI ui;
    public NetworkAPI network;
    public AnalyticsAPI analytics;
    public CCastAPI ccast;

    public abstract boolean close();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onDestroy();

    public abstract void onBackPressed();
    /**
     * Returns the SDK version
     */
    public static String getSDKVersion() {
        return "6.0.7";
    }

    /**
     * Returns the SDK version (long format)
     */
    public static String getSDKVersionLong() {
        return "Jalvilix Android SDK/6.0.7";
    }

    /**
     * Returns the player name
     */
    public static String getPlayerName() {
        return "Jalvilix Android SDK";
    }

    /**
     * Creates a new SDK instance
     *
     * @param context       application context
     * @param videoListener video listener
     * @param dataListener  data listener
     * @return JalvilixSDK instance
     */
    public static JalvilixSDK getInstance(Context context, JalvilixVideoEventListener videoListener,
                                        JalvilixDataEventListener dataListener) {
        // JalvilixConfig must be set up before the SDK, otherwise this throws.
        if (JalvilixConfig.getInstance() == null)
            throw new JalvilixSDKException("JalvilixConfig instance cannot be null");

        instance = new JalvilixSdkImpl(context, videoListener, dataListener);
        return instance;
    }

    /**
     * Send message to data event listener
     *
     * @param DataEvent data message event
     * @param message   string message
     * @param bundle    message data
     */
    public static void publishDataEvent(DataEvent DataEvent, String message, Bundle bundle) {
        synchronized (eventQueue) {
            eventQueue.offer(new EventHolder(DataEvent, message, bundle));
        }

        // Submitted after the lock is released, so the executor call never holds up other threads
        // waiting on the queue.
        submitWorker();
    }

    /**
     * Send message to internal event listener
     *
     * @param internalEvent internal message event
     * @param bundle        message data
     */
    public static void publishInternalEvent(PlayerEvent internalEvent, Bundle bundle) {
        synchronized (eventQueue) {
            eventQueue.offer(new EventHolder(internalEvent, bundle));
        }

        submitWorker();
    }

    /**
     * Send message to video event listener
     *
     * @param videoEvent video message event
     * @param bundle     message data
     */
    public static void publishVideoEvent(VideoEvent videoEvent, Bundle bundle) {
        synchronized (eventQueue) {
            eventQueue.offer(new EventHolder(videoEvent, bundle));
        }

        submitWorker();
    }


    /**
     * One worker is submitted per published event. If the executor rejects the task, the event
     * stays queued and is taken later by whichever worker finds it at the head.
     */
    private static void submitWorker() {
        try {
            executor.execute(new EventWorker());

        } catch (RejectedExecutionException exception) {
            // intentionally blank
        }
    }

    /**
     * Each constructor sets one of the three event fields. toString and EventWorker both test
     * those fields in the order video, internal, data. dataParam is set only by the data
     * constructor.
     */
    private static class EventHolder {

        private VideoEvent videoEvent;
        private PlayerEvent internalEvent;
        private DataEvent dataEvent;
        private Bundle bundle;
        private String dataParam;

        @Override
        public String toString() {
            if (videoEvent != null)
                return videoEvent.toString();
            else if (internalEvent != null)
                return internalEvent.toString();
            else if (dataEvent != null)
                return dataEvent.toString();

            // Reached only when the holder was built with a null event.
            return "Event is not set.";
        }

        private EventHolder(VideoEvent videoEvent, Bundle bundle) {
            this.videoEvent = videoEvent;
            this.bundle = bundle;
        }

        private EventHolder(PlayerEvent internalEvent, Bundle bundle) {
            this.internalEvent = internalEvent;
            this.bundle = bundle;
        }

        private EventHolder(DataEvent dataEvent, String dataParam, Bundle bundle) {
            this.dataEvent = dataEvent;
            this.dataParam = dataParam;
            this.bundle = bundle;
        }
    }

    private static class EventWorker implements Runnable {

        @Override
        public void run() {
            EventHolder holder;
            // Only the poll holds the lock. Dispatch runs outside it, so a slow listener does not
            // block publishers.
            synchronized (eventQueue) {
                holder = eventQueue.poll();
            }

            if (null == holder) {
                AnvtLog.e(LOG_TAG, "Event list empty, cannot publish anything");
                return;
            }

            // The event has already been removed from the queue, so returning here discards it.
            if (null == instance) {
                AnvtLog.e(LOG_TAG, "Jalvilix SDK is closed! Cannot publish event:" + holder);
                return;
            }

            // A holder whose three event fields are all null falls through every branch and is not
            // dispatched.
            if (null != holder.videoEvent)
                instance.dispatchVideoEvent(holder.videoEvent, holder.bundle);
            else if (null != holder.internalEvent)
                instance.dispatchPluginEvent(holder.internalEvent, holder.bundle);
            else if (null != holder.dataEvent)
                instance.dispatchDataEvent(holder.dataEvent, holder.dataParam, holder.bundle);
        }
    }
}
