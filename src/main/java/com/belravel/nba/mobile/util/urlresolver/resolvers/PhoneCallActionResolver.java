/*
 * Turns a PHONE_CALL link into an ACTION_DIAL Intent whose data is "tel:" followed by the
 * inherited url. This opens the dialer with the number filled in instead of placing the call.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nfl.titans.R;

public class PhoneCallActionResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"PHONE_CALL"};
    }

    @Override
    public Intent resolve(YCUrl ycu, Context context) {
        parseYCUrl(ycu);

        Intent i = null;
        try {
            i = new Intent(Intent.ACTION_DIAL);
            // The url is concatenated as-is, without encoding. For example, a url of 5551234
            // becomes tel:5551234.
            i.setData(Uri.parse("tel:" + url));
        } catch (ActivityNotFoundException e) {
            DLog.v("Caught error invoking the phone app");
            if (context instanceof Activity) {
                Popup.popup((Activity)context, context.getString(R.string.call_error_title), context.getString(R.string.call_error_msg, url));
            }
        }
        return i;
    }
}
