/*
 * Built by YCLoginActivity from email and password, or by the web bridge from a page's ticket, and
 * handed to BelravelAccountManager. The type field tells which kind of account the values belong
 * to.
 */
package com.belravel.nba.mobile.accounts.data;

import com.belravel.nba.mobile.accounts.api.AuthenticationType;

import java.io.Serializable;

/** What a user signs in or links with: an account type and either its token or an email and password. */
public class AccountCredentials implements Serializable {
    public AuthenticationType type;
    public String token;
    public String email;
    public String password;

    /**
     * Token form: email and password stay null.
     */
    public AccountCredentials(AuthenticationType type, String token) {
        this.type = type;
        this.token = token;
    }

    /**
     * Email form: token stays null.
     */
    public AccountCredentials(AuthenticationType type, String email, String password) {
        this.type = type;
        this.email = email;
        this.password = password;
    }
}
