/*
 * Adds nothing to AnalyticsManager2, so every hook keeps the base class's empty behavior.
 */
package com.jalvilix.androidsdk.analytics.plugin;

import com.jalvilix.androidsdk.analytics2.AnalyticsManager2;

/** The hub's plugin for the SDK's default analytics plugin; no call reaches past its construction. */
public class DefaultAnalyticsManager extends AnalyticsManager2 {
    public DefaultAnalyticsManager() {
    }
}
