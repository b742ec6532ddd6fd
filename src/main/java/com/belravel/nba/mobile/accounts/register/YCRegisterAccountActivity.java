/*
 * Reuses the sign-in screen's views and form, changing only the title and what submitting does.
 * Because submit does not call super, nothing signs in here. Instead it reads the third-party
 * credentials from the launching intent and asks BelravelAccountManager to register a new account
 * from the typed email and password, linked to those credentials.
 */
package com.belravel.nba.mobile.accounts.register;

import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.YCLoginActivity;
import com.belravel.nba.mobile.accounts.api.AuthenticationType;
import com.belravel.nba.mobile.accounts.data.AccountCredentials;
import com.belravel.nfl.titans.R;

/**
 * Creates a Belravel account with an email and password, linked to the third-party account whose
 * credentials come in extra "belravel registration workflow third party credentials"; the result
 * is RESULT_OK once signed in.
 */
public class YCRegisterAccountActivity extends YCLoginActivity {

    @Override
    protected void populateViews() {
        super.populateViews();
        setTitle(getString(R.string.sso_register_title));
    }

    @Override
    protected void submit() {
        // If the launching intent lacks this extra, thirdParty is null and is passed on as null.
        AccountCredentials thirdParty = (AccountCredentials) getIntent().getSerializableExtra("belravel registration workflow third party credentials");
        BelravelAccountManager.registerAccount(this,
                new AccountCredentials(AuthenticationType.BELRAVEL, email.getText().toString(), password.getText().toString()), thirdParty);
    }
}
