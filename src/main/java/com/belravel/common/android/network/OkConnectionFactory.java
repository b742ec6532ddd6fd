/*
 * Creates the shared OkHttpClient on first use. The class lock keeps two threads from building two
 * clients.
 */
package com.belravel.common.android.network;

import okhttp3.OkHttpClient;

/**
 * Hands out the one OkHttpClient the app shares, so every request uses the same connection pool.
 */
public class OkConnectionFactory
{
    private static OkHttpClient client;

    public static synchronized OkHttpClient getCachedClient()
    {
        if (client == null)
            client = new OkHttpClient();
        return client;
    }
}
