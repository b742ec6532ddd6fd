/*
 * Forwards cast custom messages to the video session of the shared SDK instance, returning the
 * session's result, or logging an error and returning false when there is no session yet.
 */
package com.jalvilix.androidsdk.integration.impl;

import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.integration.JalvilixSdkImpl;
import com.jalvilix.androidsdk.integration.api.CCastAPI;
import com.jalvilix.androidsdk.util.AnvtLog;

public class CastAPIImpl extends CCastAPI {
    private final static String TAG = JalvilixSDK.class.getSimpleName();

    private final JalvilixSdkImpl sdk;

    public CastAPIImpl(JalvilixSdkImpl sdk) {
        this.sdk = sdk;
    }

    @Override
    public boolean sendCustomMessage(String message) {
        AnvtLog.d(TAG, "JalvilixSDK::sendCustomMessage: " + message);
        // The session is looked up on every call rather than kept, so a session created after this
        // object was built is still used.
        if (sdk.video.getVideoSession() != null) {
            return sdk.video.getVideoSession().sendCustomMessage(message);
        }

        AnvtLog.e(TAG,"Player is not initialized");
        return false;
    }
}
