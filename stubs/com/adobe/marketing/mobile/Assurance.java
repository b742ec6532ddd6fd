// Stand-in for the Adobe Experience Platform Mobile SDK (Adobe marketing, not served by any registry).
package com.adobe.marketing.mobile;

public class Assurance {
    public static void registerExtension() throws InvalidInitException {
        MobileCore.record("registerExtension Assurance");
    }

    public static void startSession(String url) {
        MobileCore.record("Assurance.startSession " + url);
    }
}
