/*
 * Only a segments constructor exists, so the call always has a null body, which makes it a GET,
 * and its result is stored like any segment read.
 */
package com.belravel.nba.mobile.accounts.api;

/** Reads the user's profile values of several segments at once (a comma-separated path such as "basic,address"). */
public class CombinedProfileGETMethod extends ProfileSegmentMethod {

    public CombinedProfileGETMethod(String segments) {
        super(segments);
    }
}
