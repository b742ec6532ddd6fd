/*
 * A tap on submit shows the spinner, then submit() reads the workflow and the link flag from the
 * launching Intent, builds email-and-password credentials and passes them to
 * BelravelAccountManager with this activity as listener. The manager answers through onSuccess or
 * onFailure, and both hide the spinner. Success ends the screen with RESULT_OK, while failure
 * leaves it open for another attempt.
 */
package com.belravel.nba.mobile.accounts;

import android.widget.EditText;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.Popup;
import com.belravel.nba.mobile.accounts.api.AccountRequestType;
import com.belravel.nba.mobile.accounts.api.AuthenticationType;
import com.belravel.nba.mobile.accounts.api.base.SSOErrorResponse;
import com.belravel.nba.mobile.accounts.data.AccountCredentials;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;
import com.belravel.nfl.titans.R;

/**
 * Sign-in with an email and password, to the Belravel account or to the third-party account of
 * the workflow (extra "LoginActivity workflow config"); with "Login Activity is link account" the
 * account is linked to the signed-in user instead. The result is RESULT_OK once signed in; a
 * refusal shows the sign-on server's error.
 */
public class YCLoginActivity extends YinzMenuActivity implements BelravelAccountManager.AccountRequestListener {
    protected EditText email;
    protected EditText password;

    @Override
    protected void populateViews() {
        setContentView(R.layout.sso_login_activity);
        setTitle(getString(R.string.sso_login_title));
        email = findViewById(R.id.sso_email);
        password = findViewById(R.id.sso_password);
        findViewById(R.id.sso_submit).setOnClickListener(v -> {
            postShowSpinner();
            submit();
        });
    }

    protected void submit() {
        // A missing extra gives null, which authenticationType turns into a sign-in of the default
        // BELRAVEL type.
        SSOConfigData.Workflow workflow = (SSOConfigData.Workflow) getIntent().getSerializableExtra("LoginActivity workflow config");
        AuthenticationType type = authenticationType(workflow);
        AccountCredentials credentials = new AccountCredentials(type, email.getText().toString(), password.getText().toString());
        // Linking and signing in use the same credentials; only the manager call differs, and this
        // activity hears either answer.
        if (getIntent().getBooleanExtra("Login Activity is link account", false))
            BelravelAccountManager.linkAccount(this, credentials);
        else
            BelravelAccountManager.authenticateUser(type, this, credentials);
    }

    /**
     * Maps a workflow type to an account type. FF_LOGIN and FF_REGISTER both give FF, and the six
     * listed types map by identical name, e.g. VERITIX2 gives AuthenticationType.VERITIX2. Every
     * other type, and a missing workflow or type, gives BELRAVEL.
     */
    private static AuthenticationType authenticationType(SSOConfigData.Workflow workflow) {
        if (workflow == null || workflow.type == null)
            return AuthenticationType.BELRAVEL;
        switch (workflow.type) {
            case FF_LOGIN:
            case FF_REGISTER:
                return AuthenticationType.FF;
            case TICKETMASTER:
            case ONESPORT:
            case CLEENG:
            case VERITIX:
            case VERITIX2:
            case INVISION:
                // valueOf throws IllegalArgumentException for a name with no AuthenticationType
                // constant, so any case added to this group needs a constant of the same name.
                return AuthenticationType.valueOf(workflow.type.name());
            default:
                return AuthenticationType.BELRAVEL;
        }
    }

    @Override
    public void onSuccess(AccountRequestType requestType, Object response) {
        postHideSpinner();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFailure(AccountRequestType requestType, int responseCode, SSOErrorResponse response) {
        postHideSpinner();
        // Unlike onSuccess, this path calls neither setResult nor finish(), so the entered email
        // and password stay on screen.
        Popup.popup(this, response.errorTitle, response.errorMessage);
    }
}
