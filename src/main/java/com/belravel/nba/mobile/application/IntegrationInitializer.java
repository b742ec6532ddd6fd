/*
 * Registers the TicketMasterPresUrlResolver and TMPurchaseUrlResolver on the shared YCUrlResolver,
 * both given the team primary colour from resources. It then initialises the VR feature with its
 * localised title and the "YINZ_VR" key. Only the activity's Application is used.
 */
package com.belravel.nba.mobile.application;

import android.app.Activity;
import android.app.Application;

import androidx.core.content.ContextCompat;

import com.belravel.integrations.ticketmaster.TMPurchaseUrlResolver;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.TicketMasterPresUrlResolver;
import com.belravel.nfl.titans.R;

public class IntegrationInitializer {

    public void init(Activity activity) {
        Application application = activity.getApplication();
        int primaryColor = ContextCompat.getColor(application, R.color.team_primary);

        YCUrlResolver.get().addOrOverrideFeatureResolver(new TicketMasterPresUrlResolver(primaryColor));
        YCUrlResolver.get().addOrOverrideFeatureResolver(new TMPurchaseUrlResolver(primaryColor));

        String cardboardFeatureTitle = application.getResources().getString(R.string.cardboard_activity_title);
        YinzVRInitializer.initialize(cardboardFeatureTitle, "YINZ_VR");
    }
}
