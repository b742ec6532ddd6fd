// Stand-in for the Nielsen App SDK (not served by any registry): the event callback of AppSdk.
package com.nielsen.app.sdk;

public interface IAppNotifier {
    void onAppSdkEvent(long timestamp, int code, String description);
}
