/*
 * Blocking HTTP over HttpURLConnection. Every public fetch and post funnels into request, which
 * applies one timeout to both connect and read, sends the given user agent and returns the whole
 * body as UTF-8 text or null. Android forbids network calls on the main thread, so callers run
 * these elsewhere, as JalvilixAsyncUtil does.
 */
package com.jalvilix.androidsdk.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain blocking HTTP helpers of the SDK. Timeouts given as small numbers are seconds.
 */
public class JalvilixNetwork {
    private static final String TAG = "JalvilixNetwork";
    public static String userAgent = "ANVSDK Android";
    /**
     * Copied from userAgent once at class load; later changes to userAgent do not reach it.
     */
    public static String proxyServerUserAgent = userAgent;

    public static String getDefaultUserAgent() {
        return userAgent;
    }

    /** GET a text body; null on any failure. */
    public static String wgetText(String url, int timeoutSec) {
        // Converts seconds to milliseconds: 10 gives a 10000 ms connect and read timeout.
        return request(url, null, null, timeoutSec * 1000, userAgent);
    }

    /** POST a body; returns the reply text, or null on any failure. */
    public static String wpostString(String url, String body, String contentType) {
        // Posts always use a fixed 10000 ms timeout.
        return request(url, body, contentType, 10000, userAgent);
    }

    public static void wgetToFile(String url, int timeoutSec, File file) throws IOException {
        String text = wgetText(url, timeoutSec);
        // A null result covers HTTP errors and exceptions alike, so the cause only appears in the
        // log.
        if (text == null)
            throw new IOException("Download failed: " + url);
        // FileOutputStream truncates an existing file; the text is written back as UTF-8 bytes.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Escapes the characters a URL may not hold, keeping its reserved ones. */
    public static String encodeURI(String url) {
        try {
            URL u = new URL(url);
            return new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(),
                    u.getQuery(), u.getRef()).toASCIIString();
        } catch (Exception e) {
            // Malformed input comes back unchanged.
            return url;
        }
    }

    static String request(String url, String body, String contentType, int timeoutMs, String agent) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            if (agent != null)
                conn.setRequestProperty("User-Agent", agent);
            // A non-null body turns the request into a POST; otherwise it stays the default GET.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                if (contentType != null)
                    conn.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Statuses of 400 and up give null without reading the error body.
            if (conn.getResponseCode() >= 400) {
                AnvtLog.e(TAG, "HTTP " + conn.getResponseCode() + " for " + url);
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                // Reads to the end of the stream and buffers the whole body before decoding, so
                // multi-byte characters split across chunks still decode correctly.
                while ((n = in.read(chunk)) > 0)
                    buf.write(chunk, 0, n);
                return buf.toString("UTF-8");
            }
        } catch (Exception e) {
            AnvtLog.e(TAG, "Request failed for " + url + ": " + e);
            return null;
        } finally {
            // Disconnect runs on every path, including the early null returns.
            if (conn != null)
                conn.disconnect();
        }
    }
}
