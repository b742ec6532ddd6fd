/*
 * String helpers that detect and switch between camelCase and snake_case keys character by
 * character; the two conversions are not exact inverses.
 */
package com.jalvilix.androidsdk.util;

/**
 * Converts parameter keys between camelCase and snake_case.
 */
public class KeyStyleConverter {
    public static boolean hasUpperCase(String s) {
        return !s.equals(s.toLowerCase());
    }

    public static boolean containsUnderScore(String s) {
        return s.contains("_");
    }

    public static String toUnderScoreCase(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            // Each capital becomes '_' plus its lower case: "adId" gives "ad_id", and "URL" gives
            // "_u_r_l".
            if (Character.isUpperCase(c))
                out.append('_').append(Character.toLowerCase(c));
            else
                out.append(c);
        }
        return out.toString();
    }

    public static String toCamelCase(String s) {
        StringBuilder out = new StringBuilder();
        boolean upper = false;
        for (char c : s.toCharArray()) {
            // Underscores are dropped and raise the next character: "ad_id" gives "adId", and
            // "a__b" gives "aB".
            if (c == '_') {
                upper = true;
            } else {
                out.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return out.toString();
    }
}
