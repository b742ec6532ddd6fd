// Stand-in for the Ticketmaster Presence SDK (not served by any registry): login back ends and methods.
package com.ticketmaster.presencesdk.login;

public class TMLoginApi
{
    public enum BackendName { ARCHTICS, HOST }

    public enum LoginMethod { PASSWORD, QUICK_LOGIN }
}
