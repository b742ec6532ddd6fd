/*
 * Links only the text present at the time of the call, so call it after setting the text.
 */
package com.selrodor.live.utils;

import android.text.util.Linkify;
import android.widget.TextView;

/**
 * Makes the web addresses and e-mail addresses in a text tappable.
 */
public class LinkUtils {
    public static void formatLinks(TextView textView) {
        Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
    }
}
