/*
 * ssoResponse is created together with the result, so callers can read it without a null check.
 */
package com.belravel.nba.mobile.accounts.api.base;

/** What a sign-on call gives back: the response and, on success, the parsed resource. */
public class SSOResult<T> {
    public final SSOResponse ssoResponse = new SSOResponse();
    public T resource;
}
