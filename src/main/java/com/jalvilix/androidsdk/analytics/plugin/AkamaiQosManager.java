/*
 * Inherits every no-op hook of AnalyticsManager2; the constructor ignores the context and keeps no
 * state.
 */
package com.jalvilix.androidsdk.analytics.plugin;

import android.content.Context;

import com.jalvilix.androidsdk.analytics2.AnalyticsManager2;

/** The hub's Akamai QoS plugin (the Akamai media-analytics service can't be had); built when the config enables akamaiqos, it reports nothing. */
public class AkamaiQosManager extends AnalyticsManager2 {
    public AkamaiQosManager(Context context) {
    }
}
