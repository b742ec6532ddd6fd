/*
 * Advances onboarding by posting an OpenNextOnboardingPageEvent with the pageId parameter on the
 * shared RxBus. It returns null, so no screen is started, and it is registered under
 * EXIT_ONBOARDING.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.bus.events.OpenNextOnboardingPageEvent;
import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.YCUrl;

public class NextOnboardingPageActionResolver extends AbstractYcUrlResolver {
    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        // parseYCUrl is not called here. majorResource comes straight from pageId, so it is null
        // when that parameter is absent.
        majorResource = ycUrl.getQueryParameter("pageId");
        RxBus.getInstance().post(new OpenNextOnboardingPageEvent(majorResource));
        return null;
    }

    @Override
    public String[] getFeatures() {
        return new String[]{"EXIT_ONBOARDING"};
    }
}
