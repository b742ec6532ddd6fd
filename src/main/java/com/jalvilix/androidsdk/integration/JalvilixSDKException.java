/*
 * Unchecked, so setup code can throw it without declaring it; it carries only a message.
 */
package com.jalvilix.androidsdk.integration;

/**
 * Thrown when the SDK cannot be set up (no JalvilixConfig, no context, no player view, ...).
 */
public class JalvilixSDKException extends RuntimeException {
    public JalvilixSDKException(String message) {
        super(message);
    }
}
