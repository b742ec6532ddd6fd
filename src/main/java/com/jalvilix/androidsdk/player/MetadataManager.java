/*
 * Parses timed stream metadata and publishes internal JalvilixSDK events from it. handleEvent
 * receives the raw bytes and timestamp, and parseMetadata splits them into key/value pairs. By
 * "type", it forwards caption text, turns cue tags into broadcast-ad events, and turns beacons
 * into stream-beacon and stream-time events. Cue "cid" tags and beacon event IDs both go through
 * handleEventId. That method keeps a small state machine over lastUpid, currentEventId,
 * changeState and upidChangeTime, and publishes EVENT_NEW_EVENT when the two kinds of identifier
 * agree on a change. handleEvent always returns false.
 */
package com.jalvilix.androidsdk.player;

import android.os.Bundle;

import com.jalvilix.androidsdk.analytics.AnalyticsConstants.EventHandler;
import com.jalvilix.androidsdk.analytics.AnalyticsConstants.PlayerEvent;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.TimedEvent;
import com.jalvilix.androidsdk.util.UriParser;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Turns timed stream metadata into caption, broadcast-ad, beacon and event-change notifications
 * published through JalvilixSDK; it never consumes the events it handles.
 */
public class MetadataManager extends PlayerLifecycle implements EventHandler {
    private static String TAG = "MetadataManager";
    /**
     * Event ID from the most recent beacon; "" after reset means no beacon has been seen yet.
     */
    private String currentEventId = "0";
    /**
     * Identifier from the most recent cue "cid" tag.
     */
    private String lastUpid = "0";
    private long lastTimestamp;
    /**
     * System time in ms when a beacon last brought a different event_id; used to time out waiting
     * for a matching cid tag.
     */
    private long upidChangeTime = 0;

    /**
     * Records which identifier changed first, so that the other one arriving can confirm the
     * change or cancel it.
     */
    private MetadataManager.StreamState changeState = StreamState.NO_CHANGE;

    private enum StreamState {
        WAITING_BEACON_CHANGE,
        WAITING_UPID_CHANGE,
        NO_CHANGE
    }

    public MetadataManager() {
        // Replaces the "0" initial values with "", the value the beacon handling treats as "no
        // previous event".
        reset();
    }

    @Override
    public boolean handleEvent(PlayerEvent eventID, Bundle bundle) {
        if (isClosed()) {
            AnvtLog.e(TAG, String.valueOf(MetadataManager.class) + " is called after being closed.");
            return false;
        }

        if (eventID == PlayerEvent.EVENT_NEW_METADATA) {
            byte[] metadata = bundle.getByteArray("metadata");
            if (metadata == null) {
                AnvtLog.e(TAG, "Null received in metadata");
                return false;
            }

            // Metadata without a timestamp is dropped before any parsing.
            if (!bundle.containsKey("timestamp")) {
                AnvtLog.e(TAG, "No timestamp in the metadata.");
                return false;
            }
            // Stored in the field because the caption branch of parseMetadata reads lastTimestamp
            // and not its parameter.
            lastTimestamp = bundle.getLong("timestamp");
            parseMetadata(metadata, lastTimestamp);
        }

        return false;
    }

    @Override
    public void close() {
        reset();
        super.close();
    }

    @Override
    public void reset() {
        if (isClosed()) {
            AnvtLog.e(TAG, String.valueOf(MetadataManager.class) + " is called after being closed.");
            return;
        }

        // changeState and upidChangeTime are not cleared here, so a pending change state survives
        // a reset.
        currentEventId = "";
        lastUpid = "";
        lastTimestamp = 0;
    }

    private void parseMetadata(byte[]metadata, long timestamp) {
        if (isClosed()) {
            AnvtLog.e(TAG, String.valueOf(MetadataManager.class) + " is called after being closed.");
            return;
        }

        String metaString = new String(metadata);

        try {
            Map<String, String> properties = new HashMap<>();
            String[] parts;
            // For example, "type=caption&payload=text%3Dhi" gives type="caption" and
            // payload="text=hi" once the value is URL-decoded.
            String[] elements = metaString.split("&");
            // String.split drops trailing empty strings, so this is reached only for input made up
            // entirely of '&' characters; an empty string still yields one empty element.
            if (elements.length == 0) {
                AnvtLog.e(TAG, "Unable to parse metadata " + metaString);
            } else {
                for (String element : elements) {
                    // An element with no '=' or with more than one unencoded '=' has a parts
                    // length other than 2 and is skipped.
                    parts = element.split("=");
                    if (parts.length == 2)
                        properties.put(parts[0], URLDecoder.decode(parts[1], "UTF-8"));
                }
                String eventType = properties.get("type");
                String eventPayload = properties.get("payload");

                String instream = properties.get("instream");
                String tsAbs = properties.get("ts_abs");

                TimedEvent timedEvent;
                // The caption payload is itself parsed into a map, and its "text" value becomes
                // the caption.
                if (eventType != null && eventPayload != null && eventType.equalsIgnoreCase("caption")) {
                    Map<String, String> ccProperties = UriParser.parsingUrl2Map(eventPayload);
                    String cc = ccProperties.get("text");

                    // lastTimestamp equals the timestamp argument here, because handleEvent sets
                    // it just before calling.
                    timedEvent = new TimedEvent(lastTimestamp, TimedEvent.MetadataType.EVENT_CC);
                    timedEvent.addString("caption", cc);
                    Bundle eventBundle = new Bundle();
                    eventBundle.putLong("ts", timedEvent.getTime());
                    eventBundle.putBundle("bundle", timedEvent.getBundle());
                    JalvilixSDK.publishInternalEvent(PlayerEvent.EVENT_INCOMING_CC_TEXT, eventBundle);

                } else if (eventType != null && eventPayload != null && eventType.equalsIgnoreCase("cue")) {
                    Map<String, String> cueProperties = UriParser.parsingUrl2Map(eventPayload);
                    boolean eventPresent = false;
                    String cid = "";

                    // A cue payload without its own type is logged and dropped.
                    if (cueProperties.get("type") == null) {
                        AnvtLog.e(TAG, "Metadata type is not set??? " + eventPayload + " ts:" + timestamp);
                        return;
                    }
                    // For cid tags, "upip" is used when present, otherwise "dtmf"; a tag with
                    // neither is logged and dropped.
                    if (cueProperties.get("type").equalsIgnoreCase("cid")) {
                        AnvtLog.d(TAG, "CID tag: " + cueProperties.toString());
                        if (cueProperties.containsKey("upip")) {
                            cid = cueProperties.get("upip");
                            eventPresent = true;
                        } else if (cueProperties.containsKey("dtmf")) {
                            cid =cueProperties.get("dtmf");
                            eventPresent = true;
                        } else {
                            AnvtLog.e(TAG, "Unknown CID tag: " + cueProperties.toString());
                        }
                        if (eventPresent) {
                            handleEventId(cid, false);
                        }
                        // Cid tags are handled before the instream check, so they are processed
                        // even for instream ads.
                        return; // cid tag processing ends here.
                    } //if type cid ends here

                    //instream ads processing
                    if (instream != null && instream.equalsIgnoreCase("1"))
                        return; //don't do anything with instream ads.

                    // broadcast ad metadata handling
                    if ("ret".equals(cueProperties.get("type"))) {
                        // A "ret" cue publishes only the type and the timestamp.
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "ret");
                        bundle.putLong("ts", timestamp);
                        JalvilixSDK.publishInternalEvent(PlayerEvent.EVENT_NEW_BROADCAST_AD, bundle);

                    } else if ("lad".equals(cueProperties.get("type"))) {
                        // A missing or non-numeric "dur" makes parseInt throw; the outer catch
                        // logs it and nothing is published.
                        int duration = Integer.parseInt(cueProperties.get("dur"));
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "lad");
                        // Each "lad" cue is reported as a one-ad pod, so both duration and podDur
                        // equal "dur".
                        bundle.putInt("seq", 1);
                        bundle.putDouble("duration", duration);
                        bundle.putInt("podDur", duration);
                        bundle.putInt("numAds", 1);
                        bundle.putLong("ts", timestamp);
                        JalvilixSDK.publishInternalEvent(PlayerEvent.EVENT_NEW_BROADCAST_AD, bundle);

                    } else if ("nad".equals(cueProperties.get("type"))) {
                        // "nad" produces the same one-ad pod bundle as "lad", differing only in
                        // type.
                        int duration = Integer.parseInt(cueProperties.get("dur"));
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "nad");
                        bundle.putInt("seq", 1);
                        bundle.putDouble("duration", duration);
                        bundle.putInt("podDur", duration);
                        bundle.putInt("numAds", 1);
                        bundle.putLong("ts", timestamp);
                        JalvilixSDK.publishInternalEvent(PlayerEvent.EVENT_NEW_BROADCAST_AD, bundle);
                    }

                    //cue event handling is ended here.
                } else if(eventType != null && eventPayload != null && eventType.equalsIgnoreCase("scte")) {
                    // Ignored.
                } else if(eventType != null && eventType.equalsIgnoreCase("cue_end")) {
                    // Ignored.
                } else if (eventType != null && eventType.equalsIgnoreCase("beacon")) {
                    AnvtLog.d(TAG, "Beacon payload: " + eventPayload);

                    // Built outside the inner try, so a malformed beacon payload is caught by the
                    // outer catch and nothing is published.
                    JSONObject json = new JSONObject(eventPayload);
                    try {
                        Bundle eventBundle = new Bundle();
                        eventBundle.putString("json", eventPayload);

                        if (json.has("event_id")) {
                            String eventId = json.getString("event_id");
                            // newEvent is true only when a previous non-empty ID differs. It is
                            // false when the ID repeats, and it is absent on the first beacon
                            // after a reset.
                            if (!eventId.equals(currentEventId)) {
                                if (!currentEventId.equals("")) {
                                    // New event ID
                                    eventBundle.putBoolean("newEvent", true);
                                    AnvtLog.d(TAG, "EVENT HAS CHANGED!!!");
                                }
                            } else {
                                eventBundle.putBoolean("newEvent", false);
                            }
                            // Called after the comparison above, because handleEventId overwrites
                            // currentEventId.
                            handleEventId(eventId, true);

                            eventBundle.putString("event_id", eventId);

                        } else {
                            // Beacons without an event_id still publish, with an empty ID.
                            eventBundle.putString("event_id", "");
                        }
                        if (json.has("external_id")) {
                            eventBundle.putString("external_id", json.getString("external_id"));
                        }
                        if (json.has("title")) {
                            eventBundle.putString("title", json.getString("title"));
                        }

                        JalvilixSDK.publishInternalEvent(PlayerEvent.EVENT_STREAM_BEACON, eventBundle);

                        // A stream-time event is published only when the outer metadata carried
                        // ts_abs, and only after the beacon event.
                        if (tsAbs != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("timestamp", tsAbs);
                            JalvilixSDK.publishInternalEvent(PlayerEvent.EVENT_STREAM_TIME, bundle);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        AnvtLog.e(TAG, "Exception while parsing metadata");
                    }

                } else if(eventType != null && eventType.equalsIgnoreCase("black_input")) {
                    // Ignored.
                }
            }
        } catch (Exception ex) {
            // Any exception during parsing ends processing of this metadata; events already
            // published stay published.
            ex.printStackTrace();
            AnvtLog.e("Exception", "Metadataexception: " + ex.getMessage());
        }
    }

    /**
     * Two identifiers report the same event change: cid tags (fromMcpidTag false) and beacon
     * event_ids (true). If a cid change comes first, it publishes "upid" at once and waits for the
     * beacon change, which then only returns the state to NO_CHANGE. If a beacon change comes
     * first, nothing is published until either a new cid arrives (publishing "upid") or repeated
     * beacons keep the same ID for longer than upidInterval (publishing "mcpid").
     */
    private synchronized void handleEventId(String uid, boolean fromMcpidTag) {
        // Config period in seconds converted to ms; for example, upidPeriod 5 gives a 5000 ms
        // wait.
        double upidInterval = JalvilixConfig.getInstance().video.upidPeriod * 1000.0D;
        boolean changed = false;
        long ts = System.currentTimeMillis();

        // Every new cid value publishes, whatever the current state.
        if (!fromMcpidTag) {
            if (!uid.equals(lastUpid)) {
                if (changeState == StreamState.NO_CHANGE) {
                    changeState = StreamState.WAITING_BEACON_CHANGE;
                } else if (changeState == StreamState.WAITING_UPID_CHANGE) {
                    changeState = StreamState.NO_CHANGE;
                } else {
                    changeState = StreamState.WAITING_BEACON_CHANGE;
                }
                changed = true;
            }

            lastUpid = uid;

        } else {
            // A new beacon ID restarts the timer and either opens a wait or closes a wait opened
            // by a cid change.
            if (!uid.equals(currentEventId)) {
                upidChangeTime = ts;
                if (changeState == StreamState.NO_CHANGE) {
                    changeState = StreamState.WAITING_UPID_CHANGE;
                } else if (changeState == StreamState.WAITING_BEACON_CHANGE) {
                    changeState = StreamState.NO_CHANGE;
                } else {
                    changeState = StreamState.WAITING_UPID_CHANGE;
                }
            } else {
                // A repeated beacon ID after the interval confirms a change that no cid tag has
                // reported. For example, a change at t=0 and a beacon at t=6000 with a 5000 ms
                // interval publish "mcpid".
                if (ts - upidChangeTime > upidInterval) {
                    if (changeState == StreamState.WAITING_UPID_CHANGE) {
                        changeState = StreamState.NO_CHANGE;
                        changed = true;
                    }
                }
            }
            currentEventId = uid;
        }

        // The published type says which identifier caused the change, and id is that identifier's
        // value.
        if (changed) {
            Bundle bundle = new Bundle();
            bundle.putString("id", uid);
            if (fromMcpidTag)
                bundle.putString("type", "mcpid");
            else
                bundle.putString("type", "upid");
            AnvtLog.e(TAG, " <<<  <<< <<< NEW EVENT >>> >>> >>>  " + bundle.getString("type") + " " + uid);
            JalvilixSDK.publishInternalEvent(PlayerEvent.EVENT_NEW_EVENT, bundle);
        }
    }
}
