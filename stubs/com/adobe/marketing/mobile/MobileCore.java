// Stand-in for the Adobe Experience Platform Mobile SDK (Adobe marketing, not served by any registry).
// Nothing is sent to Adobe: the core keeps what it is told (app id, lifecycle, registered
// extensions) in `calls`, and start() answers at once.
package com.adobe.marketing.mobile;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobileCore {
    public static final List<String> calls = new ArrayList<>();

    static void record(String call) {
        synchronized (calls) {
            calls.add(call);
        }
    }

    public static void setApplication(Application application) {
        record("setApplication");
    }

    public static void setLogLevel(LoggingMode mode) {
        record("setLogLevel " + mode);
    }

    public static void start(AdobeCallback<Object> callback) {
        record("start");
        callback.call(null);
    }

    public static void configureWithAppID(String appId) {
        record("configureWithAppID " + appId);
    }

    /**
     * The data map is dropped in this stub; the real SDK adds it to the lifecycle hit.
     */
    public static void lifecycleStart(Map<String, String> data) {
        record("lifecycleStart");
    }

    public static void lifecyclePause() {
        record("lifecyclePause");
    }
}
