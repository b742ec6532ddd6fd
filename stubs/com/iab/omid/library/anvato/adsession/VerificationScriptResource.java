// Stand-in for the IAB Open Measurement SDK (partner build "anvato", not served by any registry).
package com.iab.omid.library.anvato.adsession;

import java.net.URL;

public class VerificationScriptResource {
    public final String vendor;
    public final URL url;
    public final String parameters;

    private VerificationScriptResource(String vendor, URL url, String parameters) {
        this.vendor = vendor;
        this.url = url;
        this.parameters = parameters;
    }

    public static VerificationScriptResource createVerificationScriptResourceWithoutParameters(String vendor, URL url) {
        return new VerificationScriptResource(vendor, url, null);
    }

    /**
     * No checks here; OMID rejects an empty vendor, a null URL or empty parameters.
     */
    public static VerificationScriptResource createVerificationScriptResourceWithParameters(String vendor, URL url, String parameters) {
        return new VerificationScriptResource(vendor, url, parameters);
    }
}
