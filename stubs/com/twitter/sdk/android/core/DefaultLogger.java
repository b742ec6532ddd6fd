// Stand-in for Twitter Kit core (com.twitter.sdk.android.core, not served): keeps the configuration
// it is given; no Twitter session is ever opened, so nobody is signed in.
package com.twitter.sdk.android.core;

/**
 * Logs nothing, unlike Twitter Kit's, which writes to android.util.Log.
 */
public class DefaultLogger implements Logger {
    private final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }
}
