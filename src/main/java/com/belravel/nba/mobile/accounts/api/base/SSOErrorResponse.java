/*
 * Gson fills it from the JSON error body of a failed sign-on call, so the field names must match
 * that body's keys; SSOMethod also builds it directly as a fallback.
 */
package com.belravel.nba.mobile.accounts.api.base;

/** The sign-on server's error: a title and a message to show the user. */
public class SSOErrorResponse {
    public String errorTitle;
    public String errorMessage;

    public SSOErrorResponse(String errorTitle, String errorMessage) {
        this.errorTitle = errorTitle;
        this.errorMessage = errorMessage;
    }
}
