/*
 * Reads an alert's id, text, link and one-time flag, and works out once whether it has a link.
 */
package com.belravel.nba.mobile.home.data;

import android.text.TextUtils;

import com.belravel.common.android.xml.Node;

/** An alert of the home feed, {@code <Alert Id Text Url OneTime/>}; a one-time alert is shown once. */
public class HomeAlert
{
    public final String id, text, url;
    public final boolean one_time, hasUrl;

    public HomeAlert(Node node)
    {
        id = node.getAttributeWithName("Id");
        text = node.getAttributeWithName("Text");
        url = node.getAttributeWithName("Url");
        one_time = node.getBooleanAttributeWithName("OneTime");
        // A null Url and an empty Url both give false, so callers can test hasUrl instead of url.
        hasUrl = !TextUtils.isEmpty(url);
    }
}
