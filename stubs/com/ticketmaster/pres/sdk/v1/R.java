// Stand-in for the Ticketmaster Presence SDK's resources (not served by any registry): the
// launcher layout and its two views, defined in the app's res (activity_ticketmaster_launcher).
package com.ticketmaster.pres.sdk.v1;

public final class R
{
    public static final class layout
    {
        public static final int activity_ticketmaster_launcher = com.belravel.common.android.R.layout.activity_ticketmaster_launcher;
    }

    public static final class id
    {
        public static final int signOutButtonPresence = com.belravel.common.android.R.id.signOutButtonPresence;
        public static final int ticketmaster_fragment_container = com.belravel.common.android.R.id.ticketmaster_fragment_container;
    }
}
