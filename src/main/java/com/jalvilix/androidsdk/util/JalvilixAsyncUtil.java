/*
 * Runs blocking JalvilixNetwork requests on a shared cached thread pool, either waiting for the
 * result on the caller's thread or passing it to a callback from a pool thread.
 */
package com.jalvilix.androidsdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Fetches text off the calling thread, either waiting up to a timeout (ms) or handing the
 * result (or null) to a callback.
 */
public class JalvilixAsyncUtil {
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static String asyncWget(String url, int timeoutMs) {
        return asyncWget(url, timeoutMs, JalvilixNetwork.userAgent);
    }

    public static String asyncWget(final String url, final int timeoutMs, final String userAgent) {
        Future<String> f = pool.submit(() -> JalvilixNetwork.request(url, null, null, timeoutMs, userAgent));
        try {
            // The same timeout bounds both this wait and the connection's own timeouts; a timeout,
            // failure or interruption gives null.
            return f.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            f.cancel(true);
            return null;
        }
    }

    public static void asyncWget(final String url, final int timeoutMs, final Callback cb) {
        // The callback runs on a pool thread, not the caller's, and receives null on failure.
        pool.execute(() -> cb.call(asyncWget(url, timeoutMs)));
    }
}
