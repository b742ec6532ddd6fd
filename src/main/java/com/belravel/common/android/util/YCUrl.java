/*
 * Wraps a link string and answers questions about its scheme, host, path and query by parsing the
 * string again with Uri on every call, so only the string and the query map are kept and
 * serialized. A link counts as a feature link when its scheme is "yc" and its host is "feature",
 * and the feature name is its first path segment. The query map is built on the first call that
 * asks for it. From then on, getRequestQueryString encodes the query from that map, so changes a
 * caller makes to the map change the query later requests send.
 */
package com.belravel.common.android.util;

import android.net.Uri;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An in-app link (yc://feature/NAME?key=value...) or web URL, kept as its string so it can travel
 * in intents and events.
 */
public class YCUrl implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String url;
    /**
     * Null until getQueryParameterToValueMap builds it; once it is non-null, getRequestQueryString
     * encodes from it instead of from the link string.
     */
    private LinkedHashMap<String, String> queryMap;

    public YCUrl(String url)
    {
        this.url = url;
    }

    public String toStringUrl()
    {
        return url;
    }

    public String getQueryParameter(String key)
    {
        return uri().getQueryParameter(key);
    }

    public String getQueryParameterIgnoreCase(String key)
    {
        Uri uri = uri();
        // Walks the names in query order and returns the first case-insensitive match, so "?ID=5"
        // answers "5" for key "id".
        for (String name : uri.getQueryParameterNames())
        {
            if (name.equalsIgnoreCase(key))
                return uri.getQueryParameter(name);
        }
        return null;
    }

    /** A yc:// link, opened inside the app. */
    public boolean isYCLink()
    {
        return "yc".equalsIgnoreCase(uri().getScheme());
    }

    /** A yc://feature/... link. */
    public boolean isBelraVelFeature()
    {
        return isYCLink() && "feature".equalsIgnoreCase(uri().getHost());
    }

    /** A yc://feature/NAME link of this feature name. */
    public boolean isBelraVelFeature(String name)
    {
        return isBelraVelFeature() && name != null && name.equalsIgnoreCase(getFirstPathSegment());
    }

    /** A link to the Ticketmaster Presence sign-in (yc://feature/TM_PRESENCE). */
    public boolean isLinkTicketmasterFeature()
    {
        return isBelraVelFeature("TM_PRESENCE");
    }

    public String getRequestQueryString()
    {
        // Before the map exists, the link's encoded query comes back exactly as written. After
        // that it is encoded again from the map, keeping insertion order, with one value per key.
        if (queryMap == null)
            return uri().getEncodedQuery();
        Uri.Builder builder = new Uri.Builder();
        for (Map.Entry<String, String> entry : queryMap.entrySet())
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        return builder.build().getEncodedQuery();
    }

    /** The link's query parameters, one map a link: what a caller puts in it goes with the link's requests. */
    public Map<String, String> getQueryParameterToValueMap()
    {
        if (queryMap != null)
            return queryMap;
        Uri uri = uri();
        queryMap = new LinkedHashMap<>();
        for (String name : uri.getQueryParameterNames())
            queryMap.put(name, uri.getQueryParameter(name));
        return queryMap;
    }

    public String getPath()
    {
        return uri().getPath();
    }

    public String getFirstPathSegment()
    {
        List<String> segments = uri().getPathSegments();
        // Gives "" rather than null when the link has no path.
        return segments.isEmpty() ? "" : segments.get(0);
    }

    public String getLastPathSegment()
    {
        return uri().getLastPathSegment();
    }

    private Uri uri()
    {
        // A null link parses as an empty one, so the getters give null or empty answers instead of
        // throwing.
        return Uri.parse(url == null ? "" : url);
    }
}
