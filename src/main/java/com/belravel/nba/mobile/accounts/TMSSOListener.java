/*
 * Callback pair for a linking attempt; the failure side also reports whether a host sign-in was
 * involved, plus the server's error.
 */
package com.belravel.nba.mobile.accounts;

import com.belravel.nba.mobile.accounts.api.base.SSOErrorResponse;

/** Hears how linking a Ticketmaster Presence sign-in to the Belravel account ended. */
public interface TMSSOListener {
    void onTMSSOSuccess();

    void onTMSSOFailure(boolean isHostLogin, SSOErrorResponse response);
}
