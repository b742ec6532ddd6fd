/*
 * Some constant names must equal the WorkflowType names, because YCLoginActivity maps those
 * workflow types here by valueOf.
 */
package com.belravel.nba.mobile.accounts.api;

/** The kinds of account a user signs in with or links to the Belravel account. */
public enum AuthenticationType {
    BELRAVEL,
    FACEBOOK,
    TICKETMASTER_ARCHTICS,
    TICKETMASTER,
    ONESPORT,
    CLEENG,
    FF,
    VERITIX,
    VERITIX2,
    INVISION
}
