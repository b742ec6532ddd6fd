package com.jalvilix.androidsdk.integration.api;

/**
 * Public API of the Jalvilix SDK for Chromecast.
 */
public abstract class CCastAPI {

    /**
     * Sends a custom message to the cast receiver.
     */
    public abstract boolean sendCustomMessage(String message);
}
