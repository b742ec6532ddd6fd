package com.jalvilix.androidsdk.integration.api;

/**
 * Public API of the Jalvilix SDK for the analytics plugins (Nielsen opt-out).
 */
public abstract class AnalyticsAPI {

    /**
     * @return the Nielsen user opt-out URL, or null when no Nielsen plugin answers.
     */
    public abstract String getNielsenUserOptOutUrl();

    /**
     * Hands the URL the opt-out page ended on back to the Nielsen plugins.
     */
    public abstract boolean setNielsenUserOptOutUrl(String optOutUrl);
}
