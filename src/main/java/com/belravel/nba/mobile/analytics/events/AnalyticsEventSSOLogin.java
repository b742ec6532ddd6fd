/*
 * The account type is final and fixed at construction, so every receiver of one posted event sees
 * the same type.
 */
package com.belravel.nba.mobile.analytics.events;

import com.belravel.nba.mobile.accounts.api.AuthenticationType;

/** Bus event for analytics: a sign-in with the given account type. */
public class AnalyticsEventSSOLogin {
    public final AuthenticationType type;

    public AnalyticsEventSSOLogin(AuthenticationType type) {
        this.type = type;
    }
}
