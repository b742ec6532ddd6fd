// Stand-in for Twitter Kit core (com.twitter.sdk.android.core, not served): keeps the configuration
// it is given; no Twitter session is ever opened, so nobody is signed in.
package com.twitter.sdk.android.core;

public class Twitter {
    private static Twitter instance;
    private final TwitterConfig config;

    private Twitter(TwitterConfig config) {
        this.config = config;
    }

    public static void initialize(TwitterConfig config) {
        instance = new Twitter(config);
    }
}
