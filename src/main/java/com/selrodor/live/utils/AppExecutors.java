/*
 * Creates one shared set of executors on first use. diskIO and the background executor each run
 * one task at a time in submission order, while networkIO runs up to three at once.
 */
package com.selrodor.live.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide executors: one thread for disk work, a pool for network calls and one for other
 * background work.
 */
public class AppExecutors {
    private static AppExecutors sInstance;

    private final ExecutorService diskIO = Executors.newSingleThreadExecutor();
    private final ExecutorService networkIO = Executors.newFixedThreadPool(3);
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    public static synchronized void init() {
        if (sInstance == null) {
            sInstance = new AppExecutors();
        }
    }

    /**
     * Goes through the synchronized init on every call, so racing threads still create only one
     * instance.
     */
    public static AppExecutors getInstance() {
        init();
        return sInstance;
    }

    public Executor diskIO() {
        return diskIO;
    }

    public Executor networkIO() {
        return networkIO;
    }

    public Executor getBackgroundExecutor() {
        return background;
    }
}
