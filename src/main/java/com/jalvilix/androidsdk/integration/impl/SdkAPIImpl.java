/*
 * Implements the public SDK API on top of the shared JalvilixSdkImpl: close delegates directly,
 * while getMCPFeed checks its URL list on the caller's thread and queues a JALVILIX_GET_MCP_FEED
 * request that EventQueueWorker later turns into one data event per loaded feed.
 */
package com.jalvilix.androidsdk.integration.impl;

import android.os.Bundle;

import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.integration.JalvilixSdkImpl;
import com.jalvilix.androidsdk.integration.api.JalvilixAPI;
import com.jalvilix.androidsdk.util.AnvtLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class SdkAPIImpl extends JalvilixAPI {
    private final static String TAG = JalvilixSDK.class.getSimpleName();

    private final JalvilixSdkImpl sdk;

    public SdkAPIImpl(JalvilixSdkImpl sdk) {
        this.sdk = sdk;
    }

    @Override
    public boolean close() {
        return sdk.close();
    }

    @Override
    public boolean getMCPFeed(ArrayList<String> mcpFeed) {
        AnvtLog.d(TAG, "JalvilixSDK::getMCPFeed() " + mcpFeed);

        // reject a null url list
        if (mcpFeed == null) {
            AnvtLog.e(TAG, "JalvilixSDK::getMCPFeed: Please don't set urls to null.");
            return false;
        }

        // reject malformed urls
        for (String url : mcpFeed) {
            try {
                new URL(url);
            } catch (MalformedURLException e) {
                AnvtLog.e(TAG, "JalvilixSDK::getMCPFeed: Bad url for mcp feed: " + url);
                return false;
            }
        }

        Bundle extras = new Bundle();
        extras.putStringArrayList("urls", mcpFeed);
        // Success only means the request was queued; the fetches and their data events happen
        // later on the worker thread.
        return sdk.enqueueRequest(EventQueueWorker.Command.JALVILIX_GET_MCP_FEED, extras, null);
    }
}
