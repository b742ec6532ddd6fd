// Stand-in for Twitter Kit core (com.twitter.sdk.android.core, not served): keeps the configuration
// it is given; no Twitter session is ever opened, so nobody is signed in.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    private final String consumerKey;
    private final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
