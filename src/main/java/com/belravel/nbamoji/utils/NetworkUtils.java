/*
 * Holds one shared Gson and a blocking GET helper built on the app's cached OkHttp client.
 */
package com.belravel.nbamoji.utils;

import com.belravel.common.android.network.OkConnectionFactory;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Network helpers of the emoji loader: requests go through the app's shared OkHttp client.
 */
public class NetworkUtils {

    public static final Gson gson = new Gson();

    /**
     * Runs a GET request on the calling thread. Gives the response when it succeeded, null when the
     * server answered with an error status; a request that gets no answer throws IOException.
     */
    public static Response getHttpResponse(String url) throws IOException {
        Response response = OkConnectionFactory.getCachedClient()
                .newCall(new Request.Builder().url(url).build()).execute();
        // A successful response comes back open; the caller must close it, or its body, to free
        // the connection.
        if (response.isSuccessful())
            return response;
        // Error responses are closed here, so a null result leaves nothing for the caller to
        // release.
        response.close();
        return null;
    }
}
