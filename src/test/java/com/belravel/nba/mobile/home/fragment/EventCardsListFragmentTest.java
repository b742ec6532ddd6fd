/*
 * Starts the app's real launcher activity against a mock HTTP server and checks that the EVENTS
 * tab mixes event cards with ad cards. The dispatcher serves two feeds from an in-memory map and
 * everything else from files under stubs/feeds/home, so a map entry overrides any file at the same
 * path. Static mode state is cleared before launch. The test then waits on the UI in stages before
 * reading view types: first the tabs, then the first event title, then the full item count.
 */
package com.belravel.nba.mobile.home.fragment;

import static com.belravel.common.android.ui.menu.YinzMenuActivityTest.waitFor;
import static com.belravel.nba.mobile.gamestats.GameCentreTest.find;
import static com.belravel.nba.mobile.home.recycler.CardsViewHolderFactory.TYPE_AD_G1;
import static com.belravel.nba.mobile.home.recycler.CardsViewHolderFactory.TYPE_EVENT_H3;
import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.mode.ModeManager;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nfl.titans.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The home screen's EVENTS tab, EventCardsListFragment, on the launcher start's feeds (stubs/feeds/home
 * at server_root, 127.0.0.1:8765) with four events and inline ads from the Ads feed.
 */
@RunWith(RobolectricTestRunner.class)
public class EventCardsListFragmentTest
{
    /**
     * Shut down after each test so the fixed port is free for the next server.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception
    {
        server.shutdown();
    }

    /** Its events as event cards, an ad card at starting_index and at each later multiple of frequency. */
    @Test
    public void eventsTabListsTheEventsWithTheHomeScreensAdsMixedIn() throws Exception
    {
        Map<String, String> feeds = new HashMap<>();
        // With four events, starting_index 1 and frequency 2, the expected list has six rows. Ads
        // sit at positions 1 and 3, and the last two events follow with no ad between them.
        feeds.put("/app/Ads", "{\"starting_index\": 1, \"frequency\": 2, \"ads\": [{\"id\": \"a1\", \"type\": \"IMAGE\","
                + " \"image_url\": \"http://127.0.0.1:8765/img/ad.png\"}]}");
        feeds.put("/app/Event/List", "<EventList><Events><Event Id=\"1\" Title=\"Kickoff\" Date=\"2026-09-10T19:30:00Z\"/>"
                + "<Event Id=\"2\" Title=\"Fan Fest\" Date=\"2026-09-12T12:00:00Z\"/><Event Id=\"3\" Title=\"Draft Party\" Date=\"2026-09-14T12:00:00Z\"/>"
                + "<Event Id=\"4\" Title=\"Gala\" Date=\"2026-09-20T12:00:00Z\"/></Events></EventList>");
        server.setDispatcher(new Dispatcher()
        {
            @Override
            public MockResponse dispatch(RecordedRequest request)
            {
                String path = request.getRequestUrl().encodedPath();
                // The map is checked first, so these two paths never fall through to files.
                if (feeds.containsKey(path))
                    return new MockResponse().setBody(feeds.get(path));
                // No side menu: ExpandableNavigationMenu would keep its feed in a static for later tests.
                for (String suffix : path.equals("/app/Menu") ? new String[0] : new String[] {"", ".xml", ".json"})
                {
                    // Tries the path as it is, then with .xml, then with .json, and the first
                    // existing file wins. /app/Menu gets an empty suffix list, so it always
                    // answers 404.
                    File file = new File("stubs/feeds/home" + path + suffix);
                    if (file.isFile())
                        try
                        {
                            return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
                        }
                        catch (java.io.IOException e)
                        {
                            // A read failure ends the search and falls through to the 404 below.
                            break;
                        }
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        // Binds the loopback port that the app's configured server root points at, so the app's
        // feed requests reach this dispatcher.
        server.start(InetAddress.getByName("127.0.0.1"), 8765);
        // Picasso takes its context from this provider, which Robolectric does not start by
        // itself. It must exist before any card loads an image.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        Application app = RuntimeEnvironment.getApplication();
        // Modes that earlier tests left in ModeManager's static list go, as in a new process: the
        // app's config loads the modes feed again.
        ModeManager.getModes().clear();
        Config.loadContextConfig(app);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Resolves the activity from the package's launch intent rather than naming a class, and
        // setup() drives it through create, start and resume.
        Activity home = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        TabLayout tabs = home.findViewById(R.id.home_screen_tabs);
        // The tabs appear only once the home feed has arrived; index 1 is the second tab.
        waitFor(() -> tabs.getTabCount() == 2);
        tabs.getTabAt(1).select();
        waitFor(() -> find(home.findViewById(R.id.nba_homescreen_viewpager), "Kickoff") != null);
        View kickoff = find(home.findViewById(R.id.nba_homescreen_viewpager), "Kickoff");
        // Climbs from the matched title view to its enclosing RecyclerView, whose adapter holds
        // the whole tab's list.
        while (!(kickoff instanceof RecyclerView))
            kickoff = (View) kickoff.getParent();
        RecyclerView.Adapter<?> list = ((RecyclerView) kickoff).getAdapter();
        // Events and ads arrive separately, so the test waits for all six rows rather than
        // stopping at the first event.
        waitFor(() -> list.getItemCount() == 6);
        int[] types = new int[6];
        for (int i = 0; i < 6; i++)
            types[i] = list.getItemViewType(i);
        assertArrayEquals(new int[] {TYPE_EVENT_H3, TYPE_AD_G1, TYPE_EVENT_H3, TYPE_AD_G1, TYPE_EVENT_H3, TYPE_EVENT_H3}, types);
    }
}
