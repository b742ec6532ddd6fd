/*
 * Reads an HLS master playlist, collects each variant's bandwidth and resolved URL, and picks the
 * variant whose bandwidth is nearest a fixed target. parse must run before selectVariantUrl, and
 * the variant list is never cleared, so repeated parse calls add to it. Prereq and debug tags are
 * at most logged, never stored.
 */
package com.jalvilix.androidsdk.player.hls;

import com.jalvilix.androidsdk.util.AnvtLog;
import com.google.android.exoplayer2.util.UriUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;

public class MasterPlaylist {

    private final static String TAG = "MasterM3U8";
    /**
     * Target for variant choice, compared against the HLS BANDWIDTH attribute, which is in bits
     * per second.
     */
    private final int TARGET_BANDWIDTH = 1240000;

    public class Variant implements Comparable<Variant> {

        private String url;
        private int bandwidth;

        Variant(int bandwidth, String url) {
            this.bandwidth = bandwidth;
            this.url = url;
        }

        @Override
        public int compareTo(Variant v) {
            // Orders by distance from the target; e.g. 800000 is 440000 away and 1500000 is 260000
            // away, so 1500000 sorts first. Equal distances keep their input order because
            // Collections.sort is stable.
            int left = Math.abs(TARGET_BANDWIDTH - bandwidth);
            int right = Math.abs(TARGET_BANDWIDTH - v.bandwidth);

            return left - right;
        }

        public String getUrl() {
            return url;
        }
    }

    private ArrayList<Variant> variants;

    public MasterPlaylist() {
        variants = new ArrayList<>();
    }

    public boolean parse(String url, String text) {

        if (text == null) {
            return false;
        }

        final Scanner scanner = new Scanner(text);
        while (scanner.hasNext()) {
            final String line = scanner.nextLine();

            // The following line is consumed as the variant URI. A stream tag on the last line is
            // not handled, because hasNext fails.
            if (line.startsWith("#EXT-X-STREAM-") && scanner.hasNext()) {
                /* The url is on the next line
                 * e.g.
                 * #EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=161000,RESOLUTION=256x144
                 * 2581.m3u8
                 */

                final String nextLine = scanner.nextLine();
                final Variant variant = parseVariant(url, line, nextLine);
                if (variant != null) {
                    variants.add(variant);
                }

            } else if (line.startsWith("#JALVILIX-PREREQ:URI=\"")) {
                final String data = line.substring(20, line.length() - 1);
                AnvtLog.d(TAG, data);

            } else if (line.startsWith("#JALVILIX-DEBUG ")) {
                final String data = line.substring(14).trim();
                if (data.startsWith("vmap-url:")) {
                    AnvtLog.i(TAG, data);
                }
            }
        }

        scanner.close();

        // True when at least one variant has been parsed so far, including by earlier calls.
        return (variants.size() > 0);
    }

    public String selectVariantUrl() {
        if (variants.size() == 0) {
            return null;
        }

        // Sorting reorders the shared list in place, and index 0 is the variant nearest the
        // target.
        Collections.sort(variants);
        final Variant variant = variants.get(0);

        return variant.getUrl();
    }

    /* Read variant from line segment. Line format as follows:
     * #EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=161000,RESOLUTION=256x144
     * 2581.m3u8
     */
    private Variant parseVariant(String url, String infoLine, String uriLine) {

        try {
            // Keeps the text after the first ':', e.g.
            // "PROGRAM-ID=1,BANDWIDTH=161000,RESOLUTION=256x144"; splitting on commas also breaks
            // quoted values, but only the BANDWIDTH entry is read.
            infoLine = infoLine.split(":")[1];
            String[] templates = infoLine.split(",");

            if (templates.length > 0) {

                int bi = -1;

                /* find bandwidth info */
                for (int i = 0; i < templates.length; i++) {
                    templates[i] = templates[i].trim();
                    // The first attribute starting with BANDWIDTH wins.
                    if (templates[i].startsWith("BANDWIDTH")) {
                        bi = i;
                        break;
                    }
                }

                if (bi >= 0) {
                    String[] segments = templates[bi].split("=");
                    int bandwidth = Integer.parseInt(segments[1]);
                    // Absolute http or https URIs are kept as they are; others are resolved
                    // against the master playlist URL, so ".../master.m3u8" with "2581.m3u8" gives
                    // ".../2581.m3u8".
                    String nurl = (uriLine.startsWith("http://") || uriLine.startsWith("https://")) ?
                            uriLine : UriUtil.resolveToUri(url, uriLine).toString();
                    return new Variant(bandwidth, nurl);
                }
            }
        } catch (Exception e) {
            AnvtLog.e(TAG, "Unable to parse master m3u8 line: " + infoLine + " | " + e.getLocalizedMessage());
        }

        return null;
    }
}
