package com.jalvilix.androidsdk.integration.api;

import java.util.ArrayList;

/**
 * Public API of the Jalvilix SDK for MCP feed fetches.
 */
public abstract class JalvilixAPI {

    /**
     * Close the Jalvilix SDK instance.
     */
    public abstract boolean close();

    /**
     * Get MCP data for Media Cloud URLs. The request is queued and each loaded feed is
     * reported later as a data event.
     * @param mcpFeed Array of MCP feeds.
     * @return true on success, false on fail.
     */
    public abstract boolean getMCPFeed(ArrayList<String> mcpFeed);

    /**
     * Get MCP data for Media Cloud URL.
     * @param mcpFeed Single MCP feed
     * @return true on success, false on fail.
     */
    public boolean getMCPFeed(String mcpFeed) {
        // Wraps the single feed in a one-element list so both overloads share the same validation
        // and queueing path; a null feed becomes a list holding null rather than a null list.
        ArrayList<String> feeds = new ArrayList<>();
        feeds.add(mcpFeed);

        return getMCPFeed(feeds);
    }
}
