/*
 * Single no-argument callback, so a lambda or method reference fits.
 */
package com.selrodor.engine;

public interface CUERefreshPayloadsCompletionHandlerInterface {
    void run();
}
