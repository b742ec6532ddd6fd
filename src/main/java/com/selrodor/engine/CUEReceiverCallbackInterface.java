/*
 * Single-method callback handed one payload string, so a lambda fits.
 */
package com.selrodor.engine;

public interface CUEReceiverCallbackInterface {
    void run(String payload);
}
