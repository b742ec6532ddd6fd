/*
 * Maps MEDIA, MEDIA_PAGE and MEDIA_LIST links to the media screen. When the SSO feature named by
 * ssoFeatureID is enabled but not yet authenticated, it returns that feature's account landing
 * page instead. For the media screen, query values are copied into extras: path, title, the live
 * flag, the analytics major resource, the whole request query string and the include-live-media
 * toggle.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.media.MediaActivity;
import com.belravel.nfl.titans.R;

import java.util.Locale;

public class MediaResolver extends AbstractYcUrlResolver {
    /**
     * getFeatures returns this array itself, so every caller shares one instance.
     */
    private static final String[] features = new String[] {"MEDIA", "MEDIA_PAGE", "MEDIA_LIST"};

    @Override
    public String[] getFeatures() {
        return features;
    }

    @Override
    public Intent resolve(YCUrl ycu, Context context) {
        Intent intent;
        parseYCUrl(ycu);
        String desk_isLiveEvents = ycu.getQueryParameter("isLiveEvents");
        String desk_path = ycu.getQueryParameter("path");
        String desk_includeLiveMedia = ycu.getQueryParameter("includeLiveMedia");
        DLog.v("YCUrlResolver", "path found: "+ desk_path);

        String integrationID = ycu.getQueryParameter("ssoFeatureID");
        boolean integrationEnabled = BelravelAccountManager.isSSOFeature(integrationID);
        boolean featureAuthenticated = BelravelAccountManager.isFeatureAuthenticated(integrationID);

        if (!integrationEnabled || featureAuthenticated) {
            intent = new Intent(context, MediaActivity.class);
            if (!TextUtils.isEmpty(desk_path))
                intent.putExtra("Media Activity extra path", desk_path);

            if (!TextUtils.isEmpty(title))
                intent.putExtra("Media Activity screen title", title);

            // isLiveEvents is upper-cased before comparing, so "true" or "True" also count. Any
            // other value, such as "yes", leaves the live flag unset.
            if (!TextUtils.isEmpty(desk_isLiveEvents) && "TRUE".equals(desk_isLiveEvents.toUpperCase(Locale.US))) {
                // An explicit path wins. Only when no path was given is the live media path from
                // resources put under the same key.
                if (TextUtils.isEmpty(desk_path)) {
                    // we have to load some special live media
                    intent.putExtra("Media Activity extra path", context.getResources().getString(R.string.LOADING_PATH_MEDIA_LIVE));
                }
                intent.putExtra("Media Activity extra is live", true);
            }

            if (!TextUtils.isEmpty(this.majorResource))
                intent.putExtra("Extra analytics major res", majorResource);

            String query = ycu.getRequestQueryString();
            if (!TextUtils.isEmpty(query)) {
                intent.putExtra ("Media Activity param string", query);
            }

            intent.putExtra("Extra default button link label", context.getString(R.string.media_open_link_label));
            // Only presence is checked, so any non-empty value, even "false", adds the toggle as
            // true.
            if (!TextUtils.isEmpty(desk_includeLiveMedia))
                intent.putExtra("Media Activity extra include live media seg button", true);


        } else {
            intent = BelravelAccountManager.initLandingPage(context, integrationID, ycu, false);
        }
        return intent;

    }
}
