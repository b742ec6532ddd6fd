/*
 * Builds fixed-length strings from 62 letters and digits using SecureRandom; one instance reuses
 * its buffer for every call.
 */
package com.jalvilix.androidsdk.util;

import java.security.SecureRandom;

/**
 * Generates random alphanumeric strings of a fixed length.
 */
public class RandomString {
    private static final String SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private final SecureRandom random = new SecureRandom();
    private final char[] buf;

    public RandomString(int length) {
        buf = new char[length];
    }

    public String nextString() {
        for (int i = 0; i < buf.length; i++)
            buf[i] = SYMBOLS.charAt(random.nextInt(SYMBOLS.length()));
        // new String copies the buffer, so later calls do not change strings already returned.
        return new String(buf);
    }
}
