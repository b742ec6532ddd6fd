// Stand-in for the Nielsen App SDK (not served by any registry). It measures nothing and sends
// nothing: it keeps what the app hands it (config, play, metadata, playheads, ID3 tags) in
// `calls`, so a run or test can see it, and keeps the user's opt-out choice.
package com.nielsen.app.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppSdk {
    /** Every call made on any instance, in order, as "name argument". */
    public static final List<String> calls = new ArrayList<>();
    /** The page the user opens to opt out or in. */
    public static String optOutPageUrl = "about:blank";

    private final IAppNotifier notifier;
    private boolean valid = true;
    private boolean optedOut;

    public AppSdk(Context context, JSONObject config, IAppNotifier notifier) {
        this(context, String.valueOf(config), notifier);
    }

    public AppSdk(Context context, String config, IAppNotifier notifier) {
        this.notifier = notifier;
        record("init", config);
        try {
            new JSONObject(config);
        } catch (Exception e) {
            valid = false;
        }
    }

    public boolean isValid() {
        return valid;
    }

    public void play(JSONObject channelInfo) {
        record("play", String.valueOf(channelInfo));
    }

    public void play(String channelInfo) {
        record("play", channelInfo);
    }

    public void loadMetadata(JSONObject metadata) {
        record("loadMetadata", String.valueOf(metadata));
    }

    public void loadMetadata(String metadata) {
        record("loadMetadata", metadata);
    }

    public void setPlayheadPosition(long position) {
        record("setPlayheadPosition", String.valueOf(position));
    }

    public void sendID3(String id3) {
        record("sendID3", id3);
    }

    public void stop() {
        record("stop", "");
    }

    public void end() {
        record("end", "");
    }

    public void close() {
        record("close", "");
        valid = false;
    }

    public String userOptOutURLString() {
        return optOutPageUrl;
    }

    /** "nielsenappsdk://1" opts out, "nielsenappsdk://0" opts back in. */
    public boolean userOptOut(String url) {
        record("userOptOut", url);
        if ("nielsenappsdk://1".equals(url))
            optedOut = true;
        else if ("nielsenappsdk://0".equals(url))
            optedOut = false;
        else
            return false;
        return true;
    }

    public boolean getOptOutStatus() {
        return optedOut;
    }

    private void record(String name, String arg) {
        synchronized (calls) {
            calls.add(name + " " + arg);
        }
    }
}
