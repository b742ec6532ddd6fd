/*
 * Routes single sign-on requests to the screen or SDK that handles each workflow type. The
 * constructor keeps an optional activity, reads the SSO config once, and keeps an optional feature
 * URL that only launchYCRegistration uses. launchSSOWorkflow turns the type string into a
 * WorkflowType, looks up its Workflow and hands it to one launcher; every launcher does nothing
 * when the activity is null. Login screens are started for result with request code 12 and
 * registration screens with 10, so the calling activity's result handling must use the same codes.
 * linkAccount and authenticateUser forward to BelravelAccountManager.
 */
package com.belravel.nba.mobile.accounts

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import com.facebook.login.LoginManager
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.RxBus
import com.belravel.common.android.util.YCUrl
import com.belravel.common.integration.util.URLResolver
import com.belravel.integrations.ticketmaster.TicketMasterPresLauncherActivity
import com.belravel.integrations.ticketmaster.YCTMPresenceLoginAPIInitializer
import com.belravel.nba.mobile.accounts.api.AuthenticationType
import com.belravel.nba.mobile.accounts.data.AccountCredentials
import com.belravel.nba.mobile.accounts.data.SSOConfigData
import com.belravel.nba.mobile.accounts.data.SSOConfigData.Workflow
import com.belravel.nba.mobile.accounts.data.SSOConfigData.WorkflowType
import com.belravel.nba.mobile.accounts.register.YCRegisterAccountActivity
import com.belravel.nba.mobile.analytics.events.AnalyticsEventSSOLogin
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver

class SSOManager(activity: Activity?, url: String?) {
    /**
     * When this is null, every launcher below returns without doing anything; linkAccount and
     * authenticateUser never touch it.
     */
    private val activityRef: Activity? = activity
    /**
     * Read once at construction, so this instance does not see later config changes; if it is
     * null, launchSSOWorkflow does nothing.
     */
    private val configData: SSOConfigData? = BelravelAccountManager.getSSOConfig()
    private val featureUrl = url

    /**
     * Returns silently when type is null or empty, or when the config is missing or has no
     * workflows; ycUrl is read only for the YC_URL type.
     */
    fun launchSSOWorkflow(type: String?, ycUrl: String?) {
        if (!type.isNullOrEmpty()) {
            if (configData != null) {
                if (!configData!!.workflows.isNullOrEmpty()) {
                    // WorkflowType.valueOf needs an exact, case-sensitive constant name and throws
                    // IllegalArgumentException otherwise, so an unknown type string ends in an
                    // exception rather than reaching the else branch.
                    var workflow = BelravelAccountManager.getWorkflow(SSOConfigData.WorkflowType.valueOf(type!!))
                    when (SSOConfigData.WorkflowType.valueOf(type!!)) {
                        WorkflowType.BELRAVEL_LOGIN -> {
                            launchYCLogin(workflow)
                        }
                        WorkflowType.BELRAVEL_REGISTER -> {
                            launchYCRegistration(workflow, null)
                        }
                        WorkflowType.FACEBOOK -> {
                            launchFacebookFlow(workflow)
                        }
                        WorkflowType.TICKETMASTER_PRESENCE -> {
                            launchTMPresenceFlow(workflow)
                        }
                        // TICKETMASTER, ONESPORT, CLEENG, FF_LOGIN, VERITIX, VERITIX2 and INVISION
                        // all share launchThirdPartyLoginFlow; only the Workflow passed along
                        // differs.
                        WorkflowType.TICKETMASTER -> {
                            launchThirdPartyLoginFlow(workflow)
                        }
                        WorkflowType.ONESPORT -> {
                            launchThirdPartyLoginFlow(workflow)
                        }
                        WorkflowType.CLEENG -> {
                            launchThirdPartyLoginFlow(workflow)
                        }
                        WorkflowType.FF_LOGIN -> {
                           launchThirdPartyLoginFlow(workflow)
                        }
                        WorkflowType.FF_REGISTER -> {
                            // FF_REGISTER goes straight to the native registration screen, without
                            // the flowYcUrl check that BELRAVEL_REGISTER gets in
                            // launchYCRegistration.
                            launchThirdPartyRegFlow(workflow)
                        }
                        WorkflowType.VERITIX -> {
                            launchThirdPartyLoginFlow(workflow)
                        }
                        WorkflowType.VERITIX2 -> {
                          launchThirdPartyLoginFlow(workflow)
                        }
                        WorkflowType.INVISION -> {
                            launchThirdPartyLoginFlow(workflow)
                        }
                        WorkflowType.YC_URL -> {
                            // YC_URL ignores the looked-up workflow and resolves the caller's
                            // ycUrl instead.
                            launchYCUrlWorkflow(ycUrl)
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * With DO_NOT_LAUNCH the resolver only returns an intent, which this method then starts; a
     * null activity or a null or empty URL does nothing.
     */
    fun launchYCUrlWorkflow(ycUrl: String?) {
        if (activityRef != null) {
            if (!ycUrl.isNullOrEmpty()) {
                val intent = YCUrlResolver.get()
                        .resolveUrl(YCUrl(ycUrl), activityRef, URLResolver.LaunchType.DO_NOT_LAUNCH)
                activityRef!!.startActivity(intent)
            }
        }
    }

    // Launches a third party login flow
    fun launchThirdPartyLoginFlow(workflow: Workflow?) {
        if (activityRef != null) {
            var intent = Intent(activityRef, YCLoginActivity::class.java)
            // The receiving activity matches these extra keys as plain strings, so renaming one
            // here breaks the handoff; the link flag is true whenever a user is already
            // authenticated.
            intent.putExtra("LoginActivity workflow config", workflow)
            intent.putExtra("Login Activity is link account", BelravelAccountManager.isUserAuthenticated())
            // launchYCLogin also uses request code 12, so results from both flows arrive under the
            // same code.
            activityRef!!.startActivityForResult(intent, 12)
        }
    }

    // launch a third party registration flow
    fun launchThirdPartyRegFlow(workflow: Workflow?) {
        if (activityRef != null) {
            val intent = Intent(activityRef, YCRegisterAccountActivity::class.java)
            intent.putExtra("belravel registration workflow", workflow)
            // Request code 10 matches the native branch of launchYCRegistration.
            activityRef!!.startActivityForResult(intent, 10)
        }
    }

    fun launchFacebookFlow(workflow: Workflow?) {
        if (activityRef != null) {
            val config = BelravelAccountManager.getAuthAccountConfig(AuthenticationType.FACEBOOK)
            // Uses the configured read permissions when there are any, and otherwise asks only for
            // email.
            if (config.permissions.size > 0) {
                for (perm in config.permissions) {
                    DLog.v("SSO|Facebook", "Facebook LoginButton Permission: $perm")
                }
                LoginManager.getInstance().logInWithReadPermissions(activityRef, config.permissions)
            } else {
                LoginManager.getInstance().logInWithReadPermissions(activityRef, listOf("email"))
            }
        }
    }

    fun launchTMPresenceFlow(workflow: Workflow?) {
        // All three checks must pass and the login step must have non-empty extraData; if any
        // fails, nothing is launched.
        if (activityRef != null
                && workflow != null
                && workflow.type == WorkflowType.TICKETMASTER_PRESENCE) {
            val stepConfig = workflow!!.getStepConfig("login")
            if (stepConfig != null) {
                if (stepConfig.extraData != null && stepConfig.extraData.isNotEmpty()) {
                    // if we need to link the account, it's not enough for SSO client to believe we are logged in to belravel account
                    // here is where we apply the logic for account linking based on YC User state
                    val isFFAccountLogin = (!BelravelAccountManager.isUserAuthenticated())
                            || (BelravelAccountManager.isUserAuthenticated()
                            && !BelravelAccountManager.isAccountLinked(AuthenticationType.TICKETMASTER_ARCHTICS))
                    // isFFAccountLogin is false only when the user is authenticated and already
                    // has a TICKETMASTER_ARCHTICS link; for example, a signed-in but unlinked user
                    // gives true. showTicketsScreen and newAccountManager default to the string
                    // true when absent, and every option is set on the initializer before the
                    // launcher activity is started.
                    YCTMPresenceLoginAPIInitializer.initialize(YCTMPresenceLoginAPIInitializer.Builder()
                            .showTicketsScreen(stepConfig.extraData["showTicketsScreen"]?.toString() ?: "true")
                            .useNewAccountManager(stepConfig.extraData["newAccountManager"]?.toString() ?: "true")
                            .logIntoSSO(stepConfig.extraData["logInToSSO"].toString())
                            .teamName(stepConfig.extraData["teamDisplayName"] as String?)
                            .loginButton(stepConfig.extraData["loginButton"] as String?)
                            .hostKey(stepConfig.extraData["hostKey"] as String?)
                    )
                    // this launches the TicketMaster presence login
                    val intent = Intent(activityRef, TicketMasterPresLauncherActivity::class.java)
                    intent.putExtra("TM SSO for existing users", isFFAccountLogin)
                    // Color.parseColor turns brandingColor into an int color, so the value must be
                    // a color string that method accepts, such as #RRGGBB.
                    intent.putExtra("TM PRESENCE BRANDING COLOR", Color.parseColor(stepConfig.extraData["brandingColor"] as String))
                    // Started without a request code, so this launch delivers no result back to
                    // the activity.
                    activityRef!!.startActivity(intent)
                }
            }
        }
    }

    /**
     * Same screen and request code as launchThirdPartyLoginFlow, but without the link-account
     * extra.
     */
    fun launchYCLogin(workflow: Workflow?) {
        if (activityRef != null) {
            var intent = Intent(activityRef, YCLoginActivity::class.java)
            intent.putExtra("LoginActivity workflow config", workflow)
            activityRef!!.startActivityForResult(intent, 12)
        }
    }

    /**
     * Workflow must be non-null, because the !! on it throws otherwise. An empty flowYcUrl picks
     * the native registration screen, and any other value is resolved as a YC URL.
     */
    fun launchYCRegistration(workflow: Workflow?, creds: AccountCredentials?) {
        if (activityRef != null) {
            // we launch either native or Belravel SSO workflows
            if (workflow!!.flowYcUrl.isNullOrEmpty()) {
                // if we do not have a yc url
                var intent = Intent(activityRef, YCRegisterAccountActivity::class.java)
                intent.putExtra("belravel registration workflow", workflow)
                // Credentials are attached only when given; launchSSOWorkflow always passes null,
                // so only direct callers supply them.
                if (creds != null) {
                    intent.putExtra("belravel registration workflow third party credentials", creds)
                }
                activityRef!!.startActivityForResult(intent, 10)
            } else {
                // featureUrl is appended after & as a ycUrl parameter, which assumes flowYcUrl
                // already holds a query; for example, a flowYcUrl ending in ?a=1 with featureUrl X
                // gives ?a=1&ycUrl=X.
                val url = if (featureUrl != null && !featureUrl!!.isEmpty()) {
                    val urlString = workflow.flowYcUrl + "&ycUrl=" + featureUrl
                    YCUrl(urlString)
                } else {
                    YCUrl(workflow.flowYcUrl)
                }
                // REPLACE_TOP lets the resolver handle the launch, so unlike launchYCUrlWorkflow
                // the returned value is ignored here.
                YCUrlResolver.get()
                        .resolveUrl(url, activityRef, URLResolver.LaunchType.REPLACE_TOP)
            }
        }
    }

    /**
     * Needs no activity, so it works even when the manager was built with a null one.
     */
    fun linkAccount(creds: AccountCredentials?, listener: BelravelAccountManager.AccountRequestListener?) {
        BelravelAccountManager.linkAccount(listener, creds)
    }

    fun authenticateUser(authType: AuthenticationType, listener: BelravelAccountManager.AccountRequestListener?) {
        // The third argument is always null here.
        BelravelAccountManager.authenticateUser(authType, listener, null)
        // The analytics event always reports BELRAVEL, whatever authType was passed, and is posted
        // right after the call, not on completion.
        RxBus.getInstance().post(AnalyticsEventSSOLogin(AuthenticationType.BELRAVEL))
    }
}
