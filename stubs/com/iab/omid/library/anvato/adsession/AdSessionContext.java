// Stand-in for the IAB Open Measurement SDK (partner build "anvato", not served by any registry).
package com.iab.omid.library.anvato.adsession;

import java.util.ArrayList;
import java.util.List;

public class AdSessionContext {
    final Partner partner;
    final List<VerificationScriptResource> resources;

    private AdSessionContext(Partner partner, List<VerificationScriptResource> resources) {
        this.partner = partner;
        this.resources = new ArrayList<>(resources);
    }

    /**
     * Ignores customReferenceData; the OM SDK rejects one longer than 256 characters.
     */
    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent,
            List<VerificationScriptResource> resources, String customReferenceData) {
        if (partner == null || omidJsScriptContent == null || resources == null)
            throw new IllegalArgumentException("partner, OM SDK script and resources are required");
        return new AdSessionContext(partner, resources);
    }
}
