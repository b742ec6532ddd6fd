/*
 * Every SSOResult holds one of these; SSOMethod fills in the code, and fills in the error whenever
 * no resource was parsed.
 */
package com.belravel.nba.mobile.accounts.api.base;

/** The HTTP answer of one sign-on call: its code (0 when the server could not be reached) and, on failure, the error. */
public class SSOResponse {
    public int httpResponseCode;
    public SSOErrorResponse error;
}
