// Stand-in for the session of the Jalvilix cloud video analytics library (its service can't be
// had): holds the log level and the geo-location switch.
package com.jalvilix.androidsdk.analytics.tracking.cloud.api.core;

public class CloudSession {
    private static final CloudSession instance = new CloudSession();
    public Boolean geoLocationEnabled = false;
    public int logLevel;

    public static CloudSession getInstance() {
        return instance;
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }
}
