/*
 * Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher), which no registry
 * here serves. Only the members that the app calls.
 */
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    /**
     * Carries no backoff here, and setRetryStrategy ignores it, unlike the real linear strategy.
     */
    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy();
}
