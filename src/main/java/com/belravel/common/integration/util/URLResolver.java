/*
 * Sets the contract for turning a link string into the intent that opens it. The launch type tells
 * the resolver whether to start the intent on top, start it in place of the top screen, or not
 * start it at all.
 */
package com.belravel.common.integration.util;

import android.content.Context;
import android.content.Intent;

/**
 * Turns an in-app link (yc://...) or web URL into the intent that opens it. The launch type says
 * whether the resolver also starts it on top, in place of the top screen, or not at all.
 */
public abstract class URLResolver
{
    public enum LaunchType { PUSH_TOP, REPLACE_TOP, DO_NOT_LAUNCH }

    public abstract Intent intentForUrl(String url, Context context, LaunchType launchType);
}
