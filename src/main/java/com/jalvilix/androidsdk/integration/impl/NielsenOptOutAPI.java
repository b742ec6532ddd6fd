/*
 * Bridges the Nielsen opt-out calls of the analytics API to the plugin system: each method turns
 * its call into a NielsenCommand request handled by the SDK's lifecycle module, and the getter
 * reads the optOutUrl field of the reply.
 */
package com.jalvilix.androidsdk.integration.impl;

import com.jalvilix.androidsdk.analytics2.PluginRequest;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.integration.JalvilixSdkImpl;
import com.jalvilix.androidsdk.integration.api.AnalyticsAPI;
import com.jalvilix.androidsdk.util.AnvtLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NielsenOptOutAPI extends AnalyticsAPI {
    private final static String TAG = JalvilixSDK.class.getSimpleName();

    private final JalvilixSdkImpl sdk;

    public NielsenOptOutAPI(JalvilixSdkImpl sdk) {
        this.sdk = sdk;
    }

    @Override
    public String getNielsenUserOptOutUrl() {
        AnvtLog.d(TAG, "JalvilixSDK::getNielsenUserOptOutUrl()");
        JSONObject result = sdk.lifecycleModule.processRequest(PluginRequest.NielsenCommand.NIELSEN_GET_OPT_OUT_URL, null);

        // A null reply and a reply without the optOutUrl key both give null, so callers cannot
        // tell these two cases apart.
        if (result != null && result.has("optOutUrl")) {
            return result.optString("optOutUrl", null);
        }
        else {
            return null;
        }
    }

    @Override
    public boolean setNielsenUserOptOutUrl(String optOutUrl) {
        AnvtLog.d(TAG, "JalvilixSDK::setNielsenUserOptOutUrl() " + optOutUrl);
        JSONObject json = new JSONObject();

        try {
            json.put("optOutUrl", optOutUrl);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        // The reply of processRequest is ignored, so true only means the request was built and
        // handed over, not that any plugin applied the URL.
        sdk.lifecycleModule.processRequest(PluginRequest.NielsenCommand.NIELSEN_SET_OPT_OUT_URL, json);
        return true;
    }
}
