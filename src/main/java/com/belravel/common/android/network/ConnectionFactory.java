/*
 * Builds and runs synchronous OkHttp requests on the shared client. The query is merged from the
 * default parameters, a copy of the last stored location, and the call's own parameters, in that
 * order, so later keys override earlier ones. Headers merge the same way, from the defaults and
 * then the call's own. An IOException, or a URL or header OkHttp rejects, is logged and turned
 * into a Connection without data, so callers test successfulResponse instead of catching.
 */
package com.belravel.common.android.network;

import android.net.Uri;

import com.belravel.common.android.util.DLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Makes the app's feed requests. Every request can carry the default query parameters (such as
 * the current mode), the default headers and the last reported location.
 */
public class ConnectionFactory
{
    public enum RequestMethod { GET, POST }

    /**
     * Shared mutable maps the app fills. getConnection reads them on every call that asks for
     * them.
     */
    public static final Map<String, String> DEFAULT_PARAMETERS = new HashMap<>();
    public static final Map<String, String> DEFAULT_HEADERS = new HashMap<>();
    /**
     * Guarded by the class lock through setLocationParameters and getGeoParameters.
     */
    private static final Map<String, String> GEO_PARAMETERS = new HashMap<>();

    public static String urlToHttps(String url)
    {
        if (url != null && url.startsWith("http://"))
            return "https://" + url.substring("http://".length());
        return url;
    }

    public static synchronized void setLocationParameters(double latitude, double longitude, double accuracy)
    {
        // Values are stored as text, so latitude 40.44 becomes "40.44" under lat. Each call
        // overwrites the previous location.
        GEO_PARAMETERS.put("lat", String.valueOf(latitude));
        GEO_PARAMETERS.put("lon", String.valueOf(longitude));
        GEO_PARAMETERS.put("accuracy", String.valueOf(accuracy));
    }

    public static synchronized Map<String, String> getGeoParameters()
    {
        // Returns a copy, so the caller can iterate it while another thread stores a new location.
        return new HashMap<>(GEO_PARAMETERS);
    }

    public static String addQueryParameters(String url, Map<String, String> parameters)
    {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (parameters != null)
        {
            for (Map.Entry<String, String> p : parameters.entrySet())
                builder.appendQueryParameter(p.getKey(), p.getValue());
        }
        return builder.build().toString();
    }

    /**
     * Runs the request on the calling thread. A failed request gives a Connection with code 0 and
     * no data.
     */
    public static Connection getConnection(String url, RequestMethod method, Map<String, String> parameters,
                                           Map<String, String> headers, byte[] body, boolean addDefaultParameters,
                                           boolean addDefaultHeaders, boolean addGeoParameters)
    {
        Map<String, String> query = new HashMap<>();
        if (addDefaultParameters)
            query.putAll(DEFAULT_PARAMETERS);
        if (addGeoParameters)
            query.putAll(getGeoParameters());
        if (parameters != null)
            query.putAll(parameters);
        Map<String, String> allHeaders = new HashMap<>();
        if (addDefaultHeaders)
            allHeaders.putAll(DEFAULT_HEADERS);
        if (headers != null)
            allHeaders.putAll(headers);

        Connection connection = new Connection();
        try
        {
            Request.Builder request = new Request.Builder()
                    .url(addQueryParameters(url, query))
                    .headers(Headers.of(allHeaders));
            if (method == RequestMethod.POST)
                request.post(RequestBody.create(body != null ? body : new byte[0], MediaType.parse("application/x-www-form-urlencoded")));
            // The response is closed by try-with-resources, after its whole body has been read
            // into memory.
            try (Response response = OkConnectionFactory.getCachedClient().newCall(request.build()).execute())
            {
                connection.code = response.code();
                connection.data = response.body() != null ? response.body().bytes() : null;
            }
        } catch (IOException | IllegalArgumentException e)
        {
            // data stays null on either failure. code stays 0 unless the failure came while
            // reading the body, after the code was set.
            DLog.e("Request failed: " + url, e);
        }
        return connection;
    }
}
