// Stand-in for the Google PAL SDK (programmatic access library, not served by the registries here).
// The nonce is an opaque random token; impressions and clicks are only counted.
package com.google.ads.interactivemedia.pal;

import java.util.UUID;

public class NonceManager {
    private final String nonce = UUID.randomUUID().toString().replace("-", "");
    public int impressions;
    public int clicks;

    NonceManager() {
    }

    public String getNonce() {
        return nonce;
    }

    /**
     * Only counted in this stub; the real manager sends an impression ping.
     */
    public void sendAdImpression() {
        impressions++;
    }

    public void sendAdClick() {
        clicks++;
    }
}
