// Stand-in for the Ticketmaster Presence SDK (not served by any registry): the experience
// settings the app hands the SDK, kept as given.
package com.ticketmaster.presencesdk;

public class ExperienceConfiguration
{
    public final String subDomain, appId, appName, appSource, apiKey, ssoSigningKey, apiVersion;

    private ExperienceConfiguration(Builder b)
    {
        subDomain = b.subDomain;
        appId = b.appId;
        appName = b.appName;
        appSource = b.appSource;
        apiKey = b.apiKey;
        ssoSigningKey = b.ssoSigningKey;
        apiVersion = b.apiVersion;
    }

    public static class Builder
    {
        private final String subDomain, appId, appName, appSource;
        private String apiKey, ssoSigningKey, apiVersion;

        public Builder(String subDomain, String appId, String appName, String appSource)
        {
            this.subDomain = subDomain;
            this.appId = appId;
            this.appName = appName;
            this.appSource = appSource;
        }

        public Builder setApiKey(String apiKey) { this.apiKey = apiKey; return this; }

        public Builder setSsoSigningKey(String key) { ssoSigningKey = key; return this; }

        public Builder setApiVersion(String version) { apiVersion = version; return this; }

        public ExperienceConfiguration build() { return new ExperienceConfiguration(this); }
    }
}
