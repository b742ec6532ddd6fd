/*
 * Passed back to listeners so that one callback can tell which request has ended.
 */
package com.belravel.nba.mobile.accounts.api;

/** The account request a listener's answer belongs to. */
public enum AccountRequestType {
    AUTHENTICATE,
    REGISTER,
    LINK_ACCOUNT,
    UNLINK_ACCOUNT,
    GET_TICKET
}
