/*
 * Sets the user agent for the SDK's network helper by writing it into the static
 * JalvilixNetwork.userAgent field, so the value applies process-wide and not to this instance.
 */
package com.jalvilix.androidsdk.integration.impl;

import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.integration.api.NetworkAPI;
import com.jalvilix.androidsdk.util.JalvilixNetwork;
import com.jalvilix.androidsdk.util.AnvtLog;

public class NetworkAPIImpl extends NetworkAPI {
    private final static String TAG = JalvilixSDK.class.getSimpleName();

    public NetworkAPIImpl() {
    }

    @Override
    public void setUserAgent(String pUserAgent) {
        AnvtLog.d(TAG, "JalvilixSDK::setUserAgent: " + pUserAgent);
        JalvilixNetwork.userAgent = pUserAgent;
    }
}
