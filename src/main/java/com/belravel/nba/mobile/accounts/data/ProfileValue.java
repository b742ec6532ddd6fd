/*
 * Gson fills value and type from each profile entry; the web bridge makes an empty pair for keys
 * the profile lacks.
 */
package com.belravel.nba.mobile.accounts.data;

/** One value of the user's profile. */
public class ProfileValue {
    public String value;
    public String type;

    public ProfileValue(String value, String type) {
        this.value = value;
        this.type = type;
    }
}
