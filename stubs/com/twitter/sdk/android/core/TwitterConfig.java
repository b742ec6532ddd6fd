// Stand-in for Twitter Kit core (com.twitter.sdk.android.core, not served): keeps the configuration
// it is given; no Twitter session is ever opened, so nobody is signed in.
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {
    public final Context context;
    public final Logger logger;
    public final TwitterAuthConfig twitterAuthConfig;
    public final boolean debug;

    private TwitterConfig(Builder builder) {
        context = builder.context;
        logger = builder.logger;
        twitterAuthConfig = builder.twitterAuthConfig;
        debug = builder.debug;
    }

    public static class Builder {
        private final Context context;
        private Logger logger;
        private TwitterAuthConfig twitterAuthConfig;
        private boolean debug;

        /**
         * Twitter Kit throws IllegalArgumentException for a null context, logger or auth config;
         * this stub checks none, so a null context throws NullPointerException.
         */
        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            this.twitterAuthConfig = authConfig;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(this);
        }
    }
}
