// Stand-in for the Ticketmaster Presence SDK (not served by any registry).
package com.ticketmaster.presencesdk.login;

public interface PresenceInternalLoginListener
{
    void onLoginAllCompleted();

    void onLoginWindowDidDisplay(TMLoginApi.BackendName backendName);
}
