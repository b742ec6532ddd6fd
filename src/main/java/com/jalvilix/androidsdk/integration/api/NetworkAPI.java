package com.jalvilix.androidsdk.integration.api;

/**
 * Public API of the Jalvilix SDK for network settings.
 */
public abstract class NetworkAPI {

    /**
     * Sets the user agent of every SDK request.
     */
    public abstract void setUserAgent(String userAgent);
}
