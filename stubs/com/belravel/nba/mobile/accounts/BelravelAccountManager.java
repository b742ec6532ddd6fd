// Stand-in for the team's sign-in service (the Belravel SSO account server and its device
// store), which can't be had here: nobody is ever signed in, and the device is not registered.
package com.belravel.nba.mobile.accounts;

public class BelravelAccountManager {
    /** Would register this device in the account server's device store; there is no server here. */
    public static void registerInDeviceStore() {
    }
}
