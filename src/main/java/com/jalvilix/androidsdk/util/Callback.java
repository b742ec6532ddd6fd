/*
 * Single-method interface used both for async results and for polled conditions.
 */
package com.jalvilix.androidsdk.util;

/**
 * One-argument callback for asynchronous results.
 */
public interface Callback {
    Object call(Object arg);
}
