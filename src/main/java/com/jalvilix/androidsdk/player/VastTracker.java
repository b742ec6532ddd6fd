/*
 * Turns VAST ad playback into tracking pings. Each incoming VAST JSON becomes the current ad, and
 * player and stream events move it through NEW, STARTED, the three quartiles and COMPLETE. Each
 * milestone publishes one EVENT_PING_REQUEST per tracker URL, and quartiles and completion also
 * publish an ad-progress event. Playhead events measure progress against quartile boundaries
 * computed from the first playhead seen after the ad starts. A stream change, video end or pod end
 * first fires any milestones not yet reached and then drops the ad; the ad and its progress are
 * shared by both event handlers under one reentrant lock.
 */
package com.jalvilix.androidsdk.player;

import android.os.Bundle;

import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoEvent;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.analytics.AnalyticsConstants.EventHandler;
import com.jalvilix.androidsdk.analytics.AnalyticsConstants.PlayerEvent;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.VastAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens on two channels, video events and analytics player events; both handlers return false on
 * every path.
 */
public class VastTracker extends PlayerLifecycle implements JalvilixGlobals.JalvilixVideoEventListener, EventHandler {
    private final String logTag = VastTracker.class.getSimpleName();
    /**
     * Guards the current ad across the two event handlers; because it is reentrant, handleEvent
     * can call startAd while already holding it.
     */
    private ReentrantLock lock = null;
    private VastAd vastAd;

    /**
     * Playhead value at the first playhead event of the current ad; -1 means not yet captured, and
     * startAd resets it so each ad is measured from its own start.
     */
    private long startTime = -1;
    /**
     * Most recent playhead value, read from the "ots" key when present and from "ts" otherwise.
     */
    private long playheadTime;
    /**
     * Progress of the current ad; it starts at COMPLETE so nothing is pinged for progress until
     * startAd sets NEW.
     */
    private AdState state3 = AdState.COMPLETE;
    /**
     * Playhead thresholds for the 25%, 50% and 75% marks, filled on the ad's first playhead event.
     */
    private long[] quartileTimes = new long[3];

    private enum AdState {
        NEW, STARTED, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETE
    }

    protected VastTracker() {
        lock = new ReentrantLock();
    }

    /**
     * Fires, in order, every milestone the ad has not yet reached, so an interrupted ad still
     * reports the start group and each quartile before complete. Each if falls through to the next
     * because it sets the state the next one checks; complete is pinged and published
     * unconditionally.
     */
    private void advanceToComplete() {
        AnvtLog.d(logTag, "Hurry Vast mediaTS:" + (playheadTime - startTime) + " dur" + vastAd.getDuration() + " state" + state3);
        if (state3 == AdState.NEW) {
            pingTrackers("creativeView");
            pingTrackers("impression");
            pingTrackers("start");
            state3 = AdState.STARTED;
            AnvtLog.d(logTag, "Vast push started.");
        }
        if (state3 == AdState.STARTED) {
            pingTrackers("firstQuartile");
            state3 = AdState.FIRST_QUARTILE;
            AnvtLog.d(logTag, "Vast push firstQuartile.");
            JalvilixSDK.publishInternalEvent(PlayerEvent.EVENT_AD_25_PERCENT, null);
        }
        if (state3 == AdState.FIRST_QUARTILE) {
            pingTrackers("midpoint");
            state3 = AdState.MIDPOINT;
            AnvtLog.d(logTag, "Vast push midpoint.");
            JalvilixSDK.publishInternalEvent(PlayerEvent.EVENT_AD_50_PERCENT, null);
        }
        if (state3 == AdState.MIDPOINT) {
            pingTrackers("thirdQuartile");
            state3 = AdState.COMPLETE;
            AnvtLog.d(logTag, "Vast push thirdQuartile.");
            JalvilixSDK.publishInternalEvent(PlayerEvent.EVENT_AD_75_PERCENT, null);
        }
        pingTrackers("complete");
        AnvtLog.d(logTag, "Vast push complete.");
        JalvilixSDK.publishInternalEvent(PlayerEvent.EVENT_AD_COMPLETE, null);
        state3 = AdState.COMPLETE;
    }

    /**
     * Installs a new ad and rearms progress tracking; once the tracker is closed it changes
     * nothing and returns false.
     */
    protected boolean startAd(VastAd vastAd) {
        if (isClosed()) {
            AnvtLog.e(logTag, VastTracker.class + " is called after being closed.");
            return false;
        }
        lock.lock();
        try {
            this.vastAd = vastAd;
        } finally {
            lock.unlock();
        }
        // Clearing startTime makes the next playhead event capture a fresh start and recompute the
        // quartiles.
        startTime = -1;
        state3 = AdState.NEW;
        return true;
    }

    @Override
    public void close() {
        reset();
        super.close();
    }

    /**
     * Drops the ad and parks the state at COMPLETE, so later events ping nothing until another ad
     * starts.
     */
    @Override
    public void reset() {
        lock.lock();
        try {
            vastAd = null;
        } finally {
            lock.unlock();
        }
        state3 = AdState.COMPLETE;
    }

    /**
     * Returns the first URL under the lowercased "clickthrough" tracker key, or null when closed,
     * when no ad is set, or when that list is missing or empty; the return inside try still
     * releases the lock through finally.
     */
    protected String getClickThroughUrl() {
        if (isClosed()) {
            AnvtLog.e(logTag, VastTracker.class + " is called after being closed.");
            return null;
        }
        String url = null;
        lock.lock();
        try {
            String key = "ClickThrough".toLowerCase(Locale.US);
            if (vastAd == null ||
                    vastAd.getTrackers().get(key) == null ||
                    vastAd.getTrackers().get(key).size() <= 0)
                return null;
            url = vastAd.getTrackers().get(key).get(0);
        } finally {
            lock.unlock();
        }
        return url;
    }

    /**
     * Reads straight from the current ad without taking the lock.
     */
    protected String getIconClickThroughUrl() {
        return vastAd.getIconClickThroughUrl();
    }

    /**
     * Pause, resume, mute and unmute ping their trackers directly. An ad start in state NEW fires
     * the start group, and any other ad, content or slate start, or a video end, finishes the
     * current ad. Playhead events advance the quartiles.
     */
    @Override
    public boolean onVideoEvent(VideoEvent ve, Bundle vdata) {
        if (isClosed())
            return false;
        lock.lock();
        try {
            if (ve == VideoEvent.VIDEO_PAUSED) {
                pingTrackers("pause");
            } else if (ve == VideoEvent.VIDEO_RESUMED) {
                pingTrackers("resume");
            } else if (ve == VideoEvent.VIDEO_MUTED) {
                pingTrackers("mute");
            } else if (ve == VideoEvent.VIDEO_UNMUTED) {
                pingTrackers("unmute");
            } else if (ve == VideoEvent.STREAMINFO_AD_STARTED && vastAd != null && state3 == AdState.NEW) {
                pingTrackers("creativeView");
                pingTrackers("impression");
                pingTrackers("start");
                state3 = AdState.STARTED;
            } else if (ve == VideoEvent.STREAMINFO_AD_STARTED || ve == VideoEvent.STREAMINFO_CONTENT_STARTED || ve == VideoEvent.VIDEO_ENDED || ve == VideoEvent.STREAMINFO_SLATE_STARTED) {
                if (vastAd != null) {
                    // From THIRD_QUARTILE only complete is still missing; in any other state
                    // advanceToComplete fills in every skipped milestone.
                    if (state3 == AdState.THIRD_QUARTILE) {
                        pingTrackers("complete");
                        state3 = AdState.COMPLETE;
                        JalvilixSDK.publishInternalEvent(PlayerEvent.EVENT_AD_COMPLETE, null);
                    } else {
                        advanceToComplete();
                    }
                }
                // Cleared after finishing so a later boundary event cannot complete the same ad
                // again.
                vastAd = null;
            } else if (ve == VideoEvent.VIDEO_PLAYHEAD) {
                // When both keys are present, "ots" takes precedence over "ts".
                if (vdata.containsKey("ots"))
                    playheadTime = vdata.getLong("ots");
                else
                    playheadTime = vdata.getLong("ts");

                if (state3 == AdState.STARTED && vastAd != null) {
                    if (startTime == -1) {
                        startTime = playheadTime;
                        int dur = vastAd.getDuration();

                        // quartile boundaries measured from the first playhead of the ad
                        int steps = dur / 4;
                        for (int i = 0; i < 3; i++)
                            quartileTimes[i] = startTime + ((i + 1) * steps);
                        AnvtLog.d("VAST_TS", "SET TS \t" + playheadTime + " " + quartileTimes[0] + " | " + quartileTimes[1] + " | " + quartileTimes[2] + "\t" + vastAd.getDuration());
                        // The capturing event cannot cross a threshold, because its playhead
                        // equals startTime and every check below is strictly greater.
                        return false;
                    }
                    // Strictly greater, so reaching the boundary exactly does not count yet.
                    if (playheadTime > quartileTimes[0]) {
                        state3 = AdState.FIRST_QUARTILE;
                        pingTrackers("firstQuartile");
                        AnvtLog.d("VAST_TS", "1/4\t" + playheadTime + " " + quartileTimes[0] + " | " + quartileTimes[1] + " | " + quartileTimes[2] + "\t" + vastAd.getDuration());
                        JalvilixSDK.publishInternalEvent(PlayerEvent.EVENT_AD_25_PERCENT, null);
                    }
                    return false;
                }
                // Because of the early return above and this else-if, each playhead event advances
                // at most one step, so a jump past several boundaries catches up over successive
                // events.
                if (playheadTime > quartileTimes[1] && vastAd != null && state3 == AdState.FIRST_QUARTILE) {
                    state3 = AdState.MIDPOINT;
                    pingTrackers("midpoint");
                    AnvtLog.d("VAST_TS", "2/4\t" + playheadTime + " " + quartileTimes[0] + " | " + quartileTimes[1] + " | " + quartileTimes[2] + "\t" + vastAd.getDuration());
                    JalvilixSDK.publishInternalEvent(PlayerEvent.EVENT_AD_50_PERCENT, null);
                } else if (playheadTime > quartileTimes[2] && vastAd != null && state3 == AdState.MIDPOINT) {
                    state3 = AdState.THIRD_QUARTILE;
                    pingTrackers("thirdQuartile");
                    AnvtLog.d("VAST_TS", "3/4\t" + playheadTime + " " + quartileTimes[0] + " | " + quartileTimes[1] + " | " + quartileTimes[2] + "\t" + vastAd.getDuration());
                    JalvilixSDK.publishInternalEvent(PlayerEvent.EVENT_AD_75_PERCENT, null);
                }
            }
        } finally {
            lock.unlock();
        }
        return false;
    }

    @Override
    public boolean handleEvent(PlayerEvent evt, Bundle args) {
        if (isClosed())
            return false;
        lock.lock();
        try {
            // A new VAST ad that arrives while one is still set first finishes the old one with
            // all its remaining milestones.
            if (evt == PlayerEvent.EVENT_INCOMING_VAST_AD) {
                if (vastAd != null)
                    advanceToComplete();
                String vastStr = args.getString("vast");
                try {
                    JSONObject vjson = new JSONObject(vastStr);
                    // startAd locks again the lock already held here, which ReentrantLock permits.
                    startAd(new VastAd(vjson));
                } catch (JSONException ex) {
                    AnvtLog.e(logTag, "Unable to parse vast json: " + ex.getLocalizedMessage() + "\t\t" + vastStr);
                }
            } else if (evt == PlayerEvent.EVENT_AD_POD_END) {
                if (vastAd != null) {
                    if (state3 == AdState.THIRD_QUARTILE) {
                        pingTrackers("complete");
                        state3 = AdState.COMPLETE;
                        JalvilixSDK.publishInternalEvent(PlayerEvent.EVENT_AD_COMPLETE, null);
                    } else {
                        advanceToComplete();
                    }
                    vastAd = null;
                }
                // The pod-end arguments are republished as a ping request whether or not an ad was
                // active.
                JalvilixSDK.publishInternalEvent(PlayerEvent.EVENT_PING_REQUEST, args);
            } else if (evt == PlayerEvent.EVENT_VAST_CLICKED) {
                // pingTrackers lowercases the name, so this reads the "clicktracking" list.
                pingTrackers("ClickTracking");
            } else if (evt == PlayerEvent.EVENT_VAST_ICON_CLICKED) {
                if (vastAd == null) {
                    AnvtLog.e(logTag, "VAST object is null when pinging icon click trackers.");
                } else {
                    // Icon trackers come from dedicated lists on the ad, not from the tracker map.
                    pingUrls(vastAd.getIconClickTrackingUrls(), "IconClickTracking");
                }
            } else if (evt == PlayerEvent.EVENT_VAST_ICON_DISPLAYED) {
                if (vastAd == null) {
                    AnvtLog.e(logTag, "VAST object is null when pinging icon click trackers.");
                } else {
                    pingUrls(vastAd.getIconViewTrackingUrls(), "IconViewTracking");
                }
            }
        } finally {
            lock.unlock();
        }
        return false;
    }

    /**
     * Publishes one EVENT_PING_REQUEST per URL stored under the lowercased event name, each
     * carrying that name as its reason; a missing map or key only logs at info level. Every caller
     * holds the lock.
     */
    private void pingTrackers(String eventName) {
        if (vastAd == null || eventName == null)
            return;
        eventName = eventName.toLowerCase(Locale.US);
        if (vastAd.getTrackers() == null || vastAd.getTrackers().get(eventName) == null) {
            AnvtLog.i(logTag, "Cannot ping " + eventName + "Event tracker not found.");
            return;
        }
        ArrayList<String> tracker = vastAd.getTrackers().get(eventName);
        for (String url : tracker) {
            Bundle ping = new Bundle();
            ping.putString("reason", eventName);
            ping.putString("url", url);
            AnvtLog.d(logTag, "Ping for " + eventName);
            JalvilixSDK.publishInternalEvent(PlayerEvent.EVENT_PING_REQUEST, ping);
        }
    }

    /**
     * Builds the same ping as pingTrackers but from an explicit list, and keeps the reason name in
     * its given case.
     */
    private void pingUrls(List<String> trackerUrls, String eventName) {
        for (String url : trackerUrls) {
            Bundle ping = new Bundle();
            ping.putString("reason", eventName);
            ping.putString("url", url);
            JalvilixSDK.publishInternalEvent(PlayerEvent.EVENT_PING_REQUEST, ping);
        }
    }
}
