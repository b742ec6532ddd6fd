/*
 * Splits a query string, or the part of a URL after its first '?', into an ordered map of
 * URL-decoded keys and values.
 */
package com.jalvilix.androidsdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class UriParser {
    /** "a=1&b=x%20y" (or the query of a URL) as {a: 1, b: "x y"}; a key without "=" maps to "". */
    public static Map<String, String> parsingUrl2Map(String url) {
        Map<String, String> map = new LinkedHashMap<>();
        if (url == null) return map;
        // Everything after the first '?' counts as the query; without one, the whole string is.
        String query = url.contains("?") ? url.substring(url.indexOf('?') + 1) : url;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // A repeated key keeps its first position but takes the later value.
            map.put(decode(key), decode(value));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            // URLDecoder also turns '+' into a space; a bad % escape leaves the text as given.
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
