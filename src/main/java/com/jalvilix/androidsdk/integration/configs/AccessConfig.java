package com.jalvilix.androidsdk.integration.configs;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.PluginConfig;
import com.jalvilix.androidsdk.util.AnvtLog;

/**
 * Represents the "restrictions/authorizations/" portion of jalvilix config files
 * see {@link JalvilixConfig.AuthParams} for parameter descriptions
 */
public class AccessConfig extends PluginConfig
{
    static final String basePath = "restrictions/authorizations/";

    public AccessConfig() {
        super(basePath, JalvilixConfig.createDefaultJSON(JalvilixConfig.AuthParams.class),
                JalvilixConfig.Plugin.auth,  JalvilixConfig.AuthParams.class);
    }

    /**
     * Checks whether the given authorization is set to "yes" in the config.
     * @param auth authorization parameter to look up
     * @return true if enabled, false if not.
     */
    public boolean isAuthorizationEnabled(JalvilixConfig.AuthParams auth) {
        try {
            // An unset value reads as "no", and the match ignores case, so "YES" and "Yes" both
            // enable the authorization.
            return getStringOrDefault(basePath + auth, "no").equalsIgnoreCase("yes");
        } catch (java.lang.NullPointerException npe) {
            AnvtLog.e(TAG, "Configuration exception, isAuthorizationEnabled() failed " + auth + "\t" + npe.getMessage());
            return false;
        }
    }

    /**
     * Stores the given authorization parameter as "yes" or "no".
     * @param param authorization parameter to set
     * @param val whether the authorization is enabled
     * @return the result of {@link #setParam}
     */
    public boolean setAuthParams(JalvilixConfig.AuthParams param, boolean val) { return setParam(param.toString(), val ? "yes" : "no"); }
}
