/*
 * Turns each analytics broadcast it receives into a TM_PRESENCE analytics action.
 */
package com.belravel.integrations.ticketmaster.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.analytics.AnalyticsManager;

/**
 * Counts the Ticketmaster Presence SDK's analytics broadcasts (my tickets shown, transfer and
 * resale steps, ...) as app analytics actions named by the action's last part.
 */
public class TMPresenceAnalyticsBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (action != null)
            AnalyticsManager.registerAction("TM_PRESENCE", action.substring(action.lastIndexOf('.') + 1), null, null);
    }
}
