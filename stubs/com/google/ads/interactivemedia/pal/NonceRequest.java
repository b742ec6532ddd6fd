// Stand-in for the Google PAL SDK (programmatic access library, not served by the registries here).
package com.google.ads.interactivemedia.pal;

public class NonceRequest {
    final String descriptionUrl;

    private NonceRequest(Builder b) {
        this.descriptionUrl = b.descriptionUrl;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        String descriptionUrl;

        public Builder descriptionURL(String url) { descriptionUrl = url; return this; }

        /**
         * These setters drop their values, so the nonce here does not reflect them as the real PAL
         * nonce does.
         */
        public Builder omidVersion(String version) { return this; }

        public Builder omidPartnerName(String name) { return this; }

        public Builder omidPartnerVersion(String version) { return this; }

        public Builder playerType(String type) { return this; }

        public Builder playerVersion(String version) { return this; }

        public Builder ppid(String ppid) { return this; }

        public Builder videoPlayerWidth(int width) { return this; }

        public Builder videoPlayerHeight(int height) { return this; }

        public Builder willAdAutoPlay(boolean autoPlay) { return this; }

        public Builder willAdPlayMuted(boolean muted) { return this; }

        public Builder iconsSupported(boolean supported) { return this; }

        public NonceRequest build() {
            return new NonceRequest(this);
        }
    }
}
