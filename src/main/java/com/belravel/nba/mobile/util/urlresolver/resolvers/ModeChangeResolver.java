/*
 * Switches the app's current mode to the one matching the url's id parameter, then notifies the
 * context if it listens for mode switches. It returns null, so nothing is launched.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.mode.Mode;
import com.belravel.common.android.mode.ModeManager;
import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;

public class ModeChangeResolver extends AbstractYcUrlResolver {
    @Override
    public Intent resolve(YCUrl url, Context ctx) {
        parseYCUrl(url);
        Mode newMode = ModeManager.getModeWithId(url.getQueryParameter("id"));
        ModeManager.setCurrentMode(newMode);
        // Only a context that implements the listener interface is told. For any other context,
        // the mode still changes silently.
        if (ctx instanceof ModeManager.OnModeSwitchListener) {
            ((ModeManager.OnModeSwitchListener) ctx).onModeSwitched(newMode);
        }
        return null;
    }

    @Override
    public String[] getFeatures() {
        return new String[]{"CHANGE_MODE"};
    }
}
