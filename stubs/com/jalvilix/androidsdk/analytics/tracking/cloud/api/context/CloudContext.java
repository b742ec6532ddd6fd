// Stand-in for the context holder of the Jalvilix cloud video analytics library.
package com.jalvilix.androidsdk.analytics.tracking.cloud.api.context;

import android.content.Context;

public class CloudContext {
    public static Context appContext;
}
