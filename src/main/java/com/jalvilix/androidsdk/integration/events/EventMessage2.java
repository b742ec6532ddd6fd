package com.jalvilix.androidsdk.integration.events;

import android.os.Bundle;

import com.jalvilix.androidsdk.integration.impl.EventQueueWorker;

/**
 * Immutable event passed to the queue worker; the constructor's "data" argument becomes extras and
 * "obj" becomes data.
 */
public class EventMessage2 {
    // Command to process
    public final EventQueueWorker.Command type;
    // Bundle with additional data
    public final Bundle extras;
    // Some data (can be NULL)
    public final Object data;

    public EventMessage2(EventQueueWorker.Command type, Bundle data, Object obj) {
        this.type = type;
        this.extras = data;
        this.data = obj;
    }
}
