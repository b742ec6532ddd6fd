package com.jalvilix.androidsdk.analytics.plugin.adobe;

import com.jalvilix.androidsdk.analytics2.AnalyticsManager2;

/** The hub's Adobe heartbeat plugin (the Adobe heartbeat service can't be had); it reports nothing. */
public class Heartbeat2Manager extends AnalyticsManager2 {
}
