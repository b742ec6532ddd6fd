/*
 * Starts the integration once on Robolectric's Application and then checks each bridge against the
 * shared Rover instance. Push tags reach the user info, push tokens reach the push receiver, only
 * messages carrying a rover key are taken, and the authorizer's member id is set by the
 * credentials and cleared by the logout event on the bus. All steps share that one instance, so
 * their order matters: the credentials must be set before the logout is posted.
 */
package com.belravel.android.integrations.rover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belravel.common.android.bus.events.TicketMasterLogOutEvent;
import com.belravel.common.android.util.RxBus;

import io.rover.campaigns.core.RoverCampaigns;
import io.rover.campaigns.core.events.UserInfoInterface;
import io.rover.campaigns.notifications.PushReceiverInterface;
import io.rover.campaigns.ticketmaster.TicketmasterAuthorizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

/** The Rover integration as the Application starts it: push tags, push token, Rover messages and the Ticketmaster logout. */
@RunWith(RobolectricTestRunner.class)
public class RoverIntegrationTest {

    @Test
    public void startedIntegrationHandsTagsTokenAndMessagesToRover() {
        Application app = RuntimeEnvironment.getApplication();
        // The completion callback returns Kotlin's Unit because the integration takes a Kotlin
        // function type; from Java, Unit.INSTANCE is the value to return.
        RoverIntegration.INSTANCE.initRoverIntegration("token", app, Collections.singletonList("nflapp"),
                Collections.singletonList("nflapp.example"), 0, null, completion -> Unit.INSTANCE);
        assertTrue(RoverIntegration.INSTANCE.getInitialized());
        // Every later check resolves its service from this one shared instance.
        RoverCampaigns rover = RoverCampaigns.getShared();

        RoverIntegration.INSTANCE.setPushTags(Collections.singleton("news"));
        // The tag set is expected under the tags key of the current user info, unchanged.
        assertEquals(Collections.singleton("news"), rover.resolve(UserInfoInterface.class).getCurrentUserInfo().get("tags"));

        PushReceiverInterface push = rover.resolve(PushReceiverInterface.class);
        RoverIntegration.INSTANCE.setPushToken("");
        assertNull(push.getToken());
        RoverIntegration.INSTANCE.setPushToken("fcm-token");
        // A real token is handed through unchanged.
        assertEquals("fcm-token", push.getToken());

        Map<String, String> message = new HashMap<>();
        message.put("title", "Game day");
        // A message without the rover key is refused and not stored. The next one, with any value
        // under that key, is taken, so the receiver ends up holding exactly one message.
        assertFalse(RoverIntegration.INSTANCE.processRoverMessage(message));
        message.put("rover", "{}");
        assertTrue(RoverIntegration.INSTANCE.processRoverMessage(message));
        assertEquals(1, push.getMessages().size());

        RoverIntegration.INSTANCE.setTMCredentials("member-1", "fan@example.com", "Sam");
        assertEquals("member-1", rover.resolve(TicketmasterAuthorizer.class).getMemberId());
        // The logout event posted on the shared bus is expected to clear the member id that was
        // set just above.
        RxBus.getInstance().post(new TicketMasterLogOutEvent());
        assertNull(rover.resolve(TicketmasterAuthorizer.class).getMemberId());
    }
}
