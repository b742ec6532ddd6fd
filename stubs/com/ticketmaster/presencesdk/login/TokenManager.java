// Stand-in for the Ticketmaster Presence SDK (not served by any registry): nobody is logged in,
// so there is no access token.
package com.ticketmaster.presencesdk.login;

import android.content.Context;

public class TokenManager
{
    private static final TokenManager INSTANCE = new TokenManager();

    public static TokenManager getInstance(Context context) { return INSTANCE; }

    public String getAccessToken(TMLoginApi.BackendName backendName) { return null; }
}
