/*
 * Checks that once the Presence login initializer holds a host key and team name, the launcher
 * activity passes that host key to the Presence SDK. It also registers itself with the SDK's login
 * notifier, reports the team name as its analytics minor string and hides the SDK's sign-out
 * button. Recreating the activity must register the new instance again.
 */
package com.belravel.integrations.ticketmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ticketmaster.presencesdk.PresenceSDK;
import com.ticketmaster.presencesdk.login.TmxLoginNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The Ticketmaster launcher configures Presence with the initialised host key and starts it in its screen, again when recreated. */
@RunWith(RobolectricTestRunner.class)
public class TicketMasterPresLauncherActivityTest
{
    @Test
    public void launcherConfiguresAndStartsPresence()
    {
        YCTMPresenceLoginAPIInitializer.initialize(new YCTMPresenceLoginAPIInitializer.Builder().hostKey("host-key").teamName("Titans"));

        // setup() drives the activity through create, start and resume, so everything the launcher
        // does on showing has run before the assertions.
        ActivityController<TicketMasterPresLauncherActivity> controller = Robolectric.buildActivity(TicketMasterPresLauncherActivity.class).setup();
        TicketMasterPresLauncherActivity launcher = controller.get();

        assertEquals("host-key", PresenceSDK.getPresenceSDK(launcher).hostKey);
        assertTrue(TmxLoginNotifier.getInstance().listeners.contains(launcher));
        assertEquals("Titans", launcher.getAnalyticsMinorString());
        // The sign-out button's id comes from the Presence SDK's own resources, not the app's.
        assertEquals(View.GONE, launcher.findViewById(com.ticketmaster.pres.sdk.v1.R.id.signOutButtonPresence).getVisibility());

        // recreated by a configuration change, it starts Presence again
        TicketMasterPresLauncherActivity recreated = controller.recreate().get();
        // recreate() yields a new instance, so finding it among the listeners shows registration
        // ran again for the recreated screen.
        assertTrue(TmxLoginNotifier.getInstance().listeners.contains(recreated));
        assertEquals("Titans", recreated.getAnalyticsMinorString());
    }
}
