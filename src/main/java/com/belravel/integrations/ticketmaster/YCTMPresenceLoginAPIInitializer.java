/*
 * Holds one process-wide set of login and experience parameters, which the launcher activity reads
 * through the static instance. Callers fill a Builder with chained setters and hand it to
 * initialize, which keeps or replaces the instance under a class lock. The launcher activity sets
 * the instance back to null in onDestroy unless the configuration is changing.
 */
package com.belravel.integrations.ticketmaster;

import android.content.Context;
import android.text.TextUtils;

public class YCTMPresenceLoginAPIInitializer {
    /**
     * Volatile so that a replacement made inside initialize's lock is seen by readers that take no
     * lock. It is null until initialize runs and again after the activity clears it.
     */
    public static volatile YCTMPresenceLoginAPIInitializer instance;

    /**
     * The launcher activity reads this builder's package-visible fields and getters directly.
     */
    public Builder params;

    /**
     * Instances are created only inside initialize.
     */
    private YCTMPresenceLoginAPIInitializer(Builder params) {
        this.params = params;
    }

    /**
     * The first call stores the builder. Later calls replace it only when the host key differs,
     * and other changed fields with the same host key are ignored. A null host key is compared
     * like any other value.
     */
    public static void initialize(Builder builder) {
        synchronized (YCTMPresenceLoginAPIInitializer.class) {
            // Example: a first call with host key "A" stores it. A second call with "A" and a new
            // team name is ignored, and a third call with "B" replaces the instance.
            if (instance == null)
                instance = new YCTMPresenceLoginAPIInitializer(builder);
            else if(!TextUtils.equals(instance.params.hostKey, builder.hostKey)){
                instance = new YCTMPresenceLoginAPIInitializer(builder);
            }
        }

    }


    /**
     * A mutable parameter holder whose setters return this for chaining. Nothing is validated, so
     * any field left unset stays null.
     */
    public static class Builder {

        String apiKey;
        String uwd;
        String secret;
        String client;
        String redirect;
        Context context;
        String teamName;
        String hostKey;
        String attraction;
        String venue;
        String hostSecret;
        /**
         * The account-manager and tickets-screen defaults are true and SSO linking is off. The
         * string setters below restore these defaults on null or empty input.
         */
        boolean useNewAccountManager = true;
        boolean showTicketsScreen = true;
        boolean logInToSSO = false;
        String loginButton;
        String expSubDomain;
        String expAppID;
        String expAppName;
        String expAppSource;
        String expAPIKey;
        String expSSOSigningKey;
        String expAPIVersion;

        public String getTeamName() {
            return teamName;
        }

        public String getHostKey() {
            return hostKey;
        }

        public boolean shouldUseNewAccountManager() {
            return useNewAccountManager;
        }

        public boolean showTicketsScreen() {
            return showTicketsScreen;
        }

        public boolean logIntoSSO(){
            return logInToSSO;
        }

        public Builder clientId(String clientId) {
            this.client = clientId;
            return this;
        }

        public Builder clientSecret(String clientSecret) {
            this.secret = clientSecret;
            return this;
        }

        public Builder uwd(String uwd) {
            this.uwd = uwd;
            return this;
        }

        public Builder teamName(String teamName) {
            this.teamName = teamName;
            return this;
        }

        public Builder attraction(String attraction) {
            this.attraction = attraction;
            return this;
        }

        public Builder venue(String venue) {
            this.venue = venue;
            return this;
        }
        public Builder apiKey(String key) {
            this.apiKey = key;
            return this;
        }

        public Builder redirect(String redirect) {
            this.redirect = redirect;
            return this;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder hostKey(String hostKey) {
            this.hostKey = hostKey;
            return this;
        }

        public Builder hostSecret (String hostSecret) {
            this.hostSecret = hostSecret;
            return this;
        }

        public Builder loginButton (String loginButton) {
            this.loginButton = loginButton;
            return this;
        }

        public Builder expSubDomain (String subDomain) {
            this.expSubDomain = subDomain;
            return this;
        }

        public Builder expAppID (String expAppID) {
            this.expAppID = expAppID;
            return this;
        }

        public Builder expAppName (String expAppName) {
            this.expAppName = expAppName;
            return this;
        }

        public Builder expAppSource (String expAppSource) {
            this.expAppSource = expAppSource;
            return this;
        }

        public Builder expAPIKey (String expAPIKey) {
            this.expAPIKey = expAPIKey;
            return this;
        }

        public Builder expSSOSigningKey (String expSSOSigningKey) {
            this.expSSOSigningKey = expSSOSigningKey;
            return this;
        }

        public Builder expAPIVersion (String expAPIVersion) {
            this.expAPIVersion = expAPIVersion;
            return this;
        }

        /**
         * Null or empty input gives true. Otherwise Boolean.parseBoolean applies, so only "true"
         * in any letter case gives true, and "yes" gives false.
         */
        public Builder useNewAccountManager(String flag) {
            if (TextUtils.isEmpty(flag))
                this.useNewAccountManager = true;
            else this.useNewAccountManager = Boolean.parseBoolean(flag);
            return this;
        }

        /**
         * Follows the same rule as useNewAccountManager: null or empty input shows the tickets
         * screen.
         */
        public Builder showTicketsScreen(String show) {
            if (TextUtils.isEmpty(show))
                this.showTicketsScreen = true;
            else this.showTicketsScreen = Boolean.parseBoolean(show);
            return this;
        }

        /**
         * Unlike the two setters above, null or empty input gives false here.
         */
        public Builder logIntoSSO(String log) {
            if(TextUtils.isEmpty(log)){
                this.logInToSSO = false;
            }else
                this.logInToSSO = Boolean.parseBoolean(log);
            return this;
        }
    }


}
