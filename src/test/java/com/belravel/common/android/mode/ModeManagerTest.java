/*
 * Tests, under Robolectric, that the mode manager fetches an XML modes feed from a local
 * MockWebServer, makes the feed's IsDefault mode current, posts events on the named mode-update
 * bus when modes load or the current mode changes, and falls back to the last saved modes when a
 * fetch fails. setUp registers a collector for every bus event, waits out the Application's own
 * startup load, then clears the static mode list and the collected events so each test starts
 * empty. ModeManager's state is static and outlives a test, so tearDown clears the list again.
 */
package com.belravel.common.android.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.belravel.common.android.bus.events.ForceRefreshDataEvent;
import com.belravel.common.android.bus.events.ModeUpdateRxEvent;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.RxBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.robolectric.Shadows.shadowOf;

/** ModeManager loads the modes feed, picks the feed's default mode and tells the bus about switches. */
@RunWith(RobolectricTestRunner.class)
public class ModeManagerTest
{
    /**
     * Two modes: only "stadium" has IsDefault and ResetOnSelect, so a fresh load should make it
     * current. "team" carries the league and colour that the switching test reads back.
     * ModeSwitchUrl is a root attribute, read through getModeSwitchUrl.
     */
    static final String MODES = "<AppModes ModeSwitchUrl=\"yc://feature/CARDS?path=/Card/Venue\">"
            + "<Mode Id=\"team\" Name=\"Team\" League=\"NFL\"><AppServerBaseUrl>http://127.0.0.1/app</AppServerBaseUrl>"
            + "<PrimaryColor>#112233</PrimaryColor><TitlebarLogo>http://127.0.0.1/team.png</TitlebarLogo></Mode>"
            + "<Mode Id=\"stadium\" Name=\"Stadium\" IsDefault=\"true\"><ResetOnSelect>true</ResetOnSelect>"
            + "<TitlebarLogo>http://127.0.0.1/logo.png</TitlebarLogo></Mode>"
            + "</AppModes>";

    private final MockWebServer server = new MockWebServer();
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception
    {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // Registering for Object.class collects every event type on the bus, so ModeUpdateRxEvent
        // and ForceRefreshDataEvent arrive in one list in posting order.
        RxBus.getNamedInstance("MODE_UPDATE_BUS").register(Object.class, events::add);
        // the Application's start loads the app's own modes feed, which no one serves here: that ends first
        waitFor(() -> events.stream().anyMatch(e -> e instanceof ModeUpdateRxEvent));
        // Clearing after the wait, not before, keeps the startup load from refilling the list once
        // the test has begun.
        ModeManager.getModes().clear();
        events.clear();
    }

    @After
    public void tearDown() throws Exception
    {
        server.shutdown();
        // the next test's Application starts, as a fresh process does, without the modes loaded here
        ModeManager.getModes().clear();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException
    {
        // Polls up to 500 times with 10 ms sleeps, about five seconds, and idles the main looper
        // each round so work posted to the main thread runs. On timeout it returns quietly, so the
        // assertion that follows is what fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void init()
    {
        // Each init points at this server's feed and passes a built-in default mode, "builtin",
        // which stays current until a fetched feed replaces it.
        ModeManager.init(server.url("/modes.xml").toString(), RuntimeEnvironment.getApplication(),
                new Mode("builtin", "Built-in", null, null, null, true, false));
    }

    @Test
    public void loadsModesFeedAndSwitchingTellsTheListeners() throws Exception
    {
        server.enqueue(new MockResponse().setBody(MODES));
        init();
        // Checked straight after init, before the background fetch can finish, the built-in mode
        // is still current.
        assertEquals("builtin", ModeManager.getCurrentMode().getId());

        waitFor(() -> events.stream().anyMatch(e -> e instanceof ModeUpdateRxEvent));
        // takeRequest gives the first recorded request, showing the manager asked for exactly the
        // path it was handed.
        assertEquals("/modes.xml", server.takeRequest().getPath());
        assertEquals(2, ModeManager.getModes().size());
        Mode current = ModeManager.getCurrentMode();
        assertEquals("stadium", current.getId());
        assertTrue(current.isResetOnSelect());
        assertEquals("http://127.0.0.1/logo.png", current.getTitlebarLogoUrl());
        assertEquals("yc://feature/CARDS?path=/Card/Venue", ModeManager.getModeSwitchUrl());

        events.clear();
        Mode team = ModeManager.getModeWithId("team");
        ModeManager.setCurrentMode(team);
        assertEquals("team", ModeManager.getCurrentMode().getId());
        assertEquals("NFL", team.getLeague());
        assertEquals("#112233", team.getPrimaryColor());
        // Switching also writes the new mode id into the shared default request parameters under
        // "mode", so later requests carry it.
        assertEquals("team", ConnectionFactory.DEFAULT_PARAMETERS.get("mode"));
        // The first event after a switch is a forced data refresh, not a mode update.
        assertTrue(events.get(0) instanceof ForceRefreshDataEvent);

        events.clear();
        ModeManager.setCurrentMode(ModeManager.getModeWithId("team"));
        assertTrue("switching to the current mode tells nobody", events.isEmpty());

        // a later init keeps the mode the user chose
        server.enqueue(new MockResponse().setBody(MODES));
        // The same feed again names stadium as default, yet team stays current: a later load keeps
        // the user's choice rather than reapplying IsDefault.
        init();
        waitFor(() -> events.stream().anyMatch(e -> e instanceof ModeUpdateRxEvent));
        assertEquals("team", ModeManager.getCurrentMode().getId());
    }

    @Test
    public void failedFetchFallsBackToTheLastSavedModes() throws Exception
    {
        server.enqueue(new MockResponse().setBody(MODES));
        init();
        waitFor(() -> ModeManager.getModes().size() == 2);

        ModeManager.getModes().clear();
        events.clear();
        // A 500 reply makes this fetch fail, so the manager must use what the first load saved.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("down"));
        init();
        // Waits for any event rather than a specific type; the last one is then checked to be a
        // mode update.
        waitFor(() -> !events.isEmpty());
        // The list was cleared before this init, so two modes here can only come from the saved
        // copy of the earlier successful load.
        assertEquals(2, ModeManager.getModes().size());
        assertEquals("stadium", ModeManager.getCurrentMode().getId());
        assertTrue(events.get(events.size() - 1) instanceof ModeUpdateRxEvent);
    }
}
