/*
 * Queues ping requests and sends each one from a single background thread, fetching the URL and
 * logging the result and elapsed time. handleEvent adds items to pingQueue under its monitor and
 * wakes the worker, and PingerThread takes them one at a time in arrival order. The constructor
 * starts no thread, so pings are only sent after reset() has created the worker. close() clears
 * the shared running flag, which ends the worker loop.
 */
package com.jalvilix.androidsdk.player;

import android.os.Bundle;

import com.jalvilix.androidsdk.analytics.AnalyticsConstants.EventHandler;
import com.jalvilix.androidsdk.analytics.AnalyticsConstants.PlayerEvent;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.util.JalvilixNetwork;
import com.jalvilix.androidsdk.util.AnvtLog;

import java.util.ArrayList;
import java.util.Date;

public class HttpPinger extends PlayerLifecycle implements EventHandler{
    private final String TAG = "HttpPinger";

    private PingerThread pingerThread;
    /**
     * Shared by the event thread (producer) and PingerThread (consumer); every access locks on the
     * list itself.
     */
    private final ArrayList<PingItem> pingQueue = new ArrayList<>();
    /**
     * Read by the worker on each pass and on each wake-up; once close() clears it, nothing in this
     * class sets it back to true.
     */
    private boolean running = true;

    public HttpPinger()
    {

    }

    /**
     * Close current {@link HttpPinger} instance and release allocated resources.
     */
    @Override
    public void close() {
        // Cleared before joining so the worker's wait loop sees it on its next 300 ms wake-up and
        // exits.
        this.running = false;
        super.close();
        if (pingerThread != null && pingerThread.isAlive()) {
            try {
                // Waits at most 500 ms, so close() can return while a ping that is already in
                // progress is still running.
                pingerThread.join(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void reset() {
        if (isClosed()) {
            AnvtLog.e(TAG, String.valueOf(HttpPinger.class) + " is called after being closed.");
            return;
        }
        // One worker thread keeps the pings in arrival order: a reset starts one only when none runs.
        if (pingerThread == null || !pingerThread.isAlive())
            pingerThread = new PingerThread();
        // Pending pings that have not been sent yet are dropped.
        synchronized (pingQueue) {
            pingQueue.clear();
        }
    }

    @Override
    public boolean handleEvent(PlayerEvent eventID, Bundle bundle)
    {
        if (eventID == PlayerEvent.EVENT_PING_REQUEST) {
            // Requests are dropped, not queued, while ad tracking is disabled in the config.
            if(!JalvilixConfig.getInstance().video.isAdTrackingEnabled)
                return false;

            String reason = bundle.getString("reason");
            String url = bundle.getString("url");

            // A request missing either the reason or the url is ignored.
            if (reason != null && url != null) {
                PingItem item = new PingItem(reason, url);
                synchronized ( pingQueue ) {
                    AnvtLog.d(TAG, "Ping request received for: " + reason);
                    pingQueue.add(item);
                    // Wakes the worker if it is blocked in wait() on an empty queue.
                    pingQueue.notify();
                }
            }
        }

        return false;
    }

    private class PingItem {
        private String reason;
        private String url;

        private PingItem(String reason, String url) {
            this.reason = reason;
            this.url = url;
        }
    }

    private class PingerThread extends Thread {
        public PingerThread() {
            super("PingerThread");
            AnvtLog.d(TAG, "Pinger thread is created");
            // The thread starts itself, so constructing it is enough to begin consuming the queue.
            start();
        }

        @Override
        public void run() {
            while ( running ) {
                PingItem item;

                synchronized (pingQueue) {
                    // Waits in 300 ms slices so a cleared running flag is noticed even when no
                    // notify arrives.
                    while(pingQueue.size() == 0 && running) {
                        try {
                            pingQueue.wait(300L);
                        } catch (InterruptedException e) {
                            // ignored
                        }
                    }
                    if ( !running ) {
                        AnvtLog.d(TAG, "Pinger is terminated.");
                        return;
                    }
                    // Takes the head of the list, which keeps first-in, first-out order.
                    item = pingQueue.remove(0);
                    pingQueue.notify();
                }

                // The network call happens outside the queue lock, so new requests can be enqueued
                // while a ping is in progress.
                synchronized (this) {
                    AnvtLog.d(TAG, "Pinging for : " + item.reason);
                    Date date = new Date();
                    long start = date.getTime();
                    String res = JalvilixNetwork.wgetText(item.url, 3);
                    // Wall-clock milliseconds spent in wgetText, used only for the log line.
                    long duration = new Date().getTime() - start;
                    if (res != null) {
                        // Successful pings whose reason is "Index update" (in any case) are not
                        // logged.
                        if (!item.reason.equalsIgnoreCase("Index update")) {
                            AnvtLog.i(TAG, "Pinged for " + item.reason + " in " + duration + " ms: " + item.url);
                        }
                    } else {
                        // A null result from wgetText is reported as a failed ping.
                        AnvtLog.i(TAG, "PINGING FAILED. " + item.reason + " ==> " + item.url);
                    }
                }
            }
            AnvtLog.d(TAG, "Pinger is terminated.");
        }
    }
}
