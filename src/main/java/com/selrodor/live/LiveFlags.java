/*
 * Holds a process-wide switch that any thread may set or read; the class cannot be instantiated.
 */
package com.selrodor.live;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Switches of the live screens: with the camera disabled, camera screens open no camera.
 */
public final class LiveFlags {
    public static final AtomicBoolean cameraDisabled = new AtomicBoolean(false);

    private LiveFlags() {
    }
}
