/*
 * Opens CardsTabsActivity on a TABS link through Robolectric. The waistband, header list, NEWS
 * list, media and event feeds are put into the GameCentreTest helper's map before its servers
 * start. The test waits on the tab layout, the header container and the view pager in turn, then
 * switches tabs and checks the recorded request queries. waitForText and listOf find a shown text
 * and climb from it to the RecyclerView holding it, so the events tab's list can be inspected
 * without knowing its id.
 */
package com.belravel.nba.mobile.home;

import static com.belravel.common.android.ui.menu.YinzMenuActivityTest.waitFor;
import static com.belravel.nba.mobile.gamestats.GameCentreTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.gamestats.GameCentreTest;
import com.belravel.nba.mobile.home.recycler.CardsViewHolderFactory;
import com.belravel.nfl.titans.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

/**
 * The screen of waistband tabs, CardsTabsActivity: its tabs' card lists (an events tab is
 * EventCardsListFragment, the events feed as cards) under a header card list, on feeds from the
 * app and cards servers (127.0.0.1:8765).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CardsTabsTest
{
    /** The app's servers on loopback, feeds by path. */
    private final GameCentreTest on = new GameCentreTest();
    private final Map<String, String> feeds = on.feeds;

    /**
     * One Media card whose Source path ends in the title, so /cards/Header draws on
     * /app/Media/Headline and /cards/News on /app/Media/Camp.
     */
    static String mediaList(String title)
    {
        return "<CardsList><Cards><Card Type=\"Single\" ContentType=\"Media\"><Style><Presets><Preset>B4</Preset></Presets></Style></Card></Cards>"
                + "<Sources><Source ContentType=\"Media\" Path=\"/Media/" + title + "\"/></Sources></CardsList>";
    }

    static String media(String title)
    {
        // Id, Title and Url all derive from title, so the title is the text to wait for.
        return "<Media><Section><Item Id=\"" + title + "\" Type=\"ARTICLE\" Title=\"" + title + "\" Url=\"http://127.0.0.1/" + title + "\"/></Section></Media>";
    }

    /**
     * The header list and the two tabs' lists come from the links here. EVENTS carries
     * Default="true", so the selected tab is expected at position 1 although NEWS comes first.
     */
    static final String WAISTBAND = "<Waistband><HeaderList>yc://feature/CARDS?Path=/Header</HeaderList>"
                + "<Tab Title=\"NEWS\"><Action>yc://feature/CARDS?Path=/News</Action><Style><AccessibilityText>News</AccessibilityText></Style></Tab>"
                + "<Tab Title=\"EVENTS\" Default=\"true\"><Action>yc://feature/EVENTS?Path=/Event/List</Action><Style/></Tab>"
                + "<Style><BackgroundColor>#FF0C2340</BackgroundColor></Style></Waistband>";

    @Before
    public void setUp() throws Exception
    {
        feeds.put("/cards/Tabs/Team", WAISTBAND);
        feeds.put("/cards/Header", mediaList("Headline"));
        feeds.put("/cards/News", mediaList("Camp"));
        feeds.put("/app/Media/Headline", media("Headline"));
        feeds.put("/app/Media/Camp", media("Camp"));
        feeds.put("/app/Event/List", "<EventList><Events>"
                + "<Event Id=\"1\" Title=\"Kickoff\" Date=\"2026-09-10T19:30:00Z\"/><Event Id=\"2\" Title=\"Fan Fest\" Date=\"2026-09-12T12:00:00Z\"/>"
                + "<Event Id=\"3\" Title=\"Draft Party\" Date=\"2026-09-14T12:00:00Z\"/><Event Id=\"4\" Title=\"Gala\" Date=\"2026-09-20T12:00:00Z\"/>"
                + "</Events></EventList>");
        // Feeds go in before the helper starts, so every path is there by the first request.
        on.setUp();
    }

    @After
    public void tearDown() throws Exception
    {
        on.tearDown();
    }

    boolean requested(String path, String parameter)
    {
        // The trailing ? keeps only requests to this path that had a query. contains is a plain
        // substring test, so team=ten would also match a longer value starting with it.
        return on.requestsTo(path + "?").contains(parameter);
    }

    static View waitForText(View root, String text) throws InterruptedException
    {
        // Polls until the text shows, then looks it up again to return the view, since the
        // lambda's result is not kept.
        waitFor(() -> find(root, text) != null);
        return find(root, text);
    }

    static RecyclerView listOf(View view)
    {
        // The view must sit inside a RecyclerView; past the window's root the parent is no longer
        // a View and the cast fails.
        while (!(view instanceof RecyclerView))
            view = (View) view.getParent();
        return (RecyclerView) view;
    }

    /**
     * Started by its intent builder with a link's path (with a parameter of its own after '?') and
     * filter (no link of the app opens it): the title, the waistband's tabs, the default
     * one selected, the header card list above them, and each tab's card list, the events tab's
     * events as cards; the tabs' requests carry the link's filter.
     */
    @Test
    public void cardsTabsShowTheWaistbandTabsUnderTheHeaderList() throws Exception
    {
        // The path is percent-encoded so its own ?season=2026 stays part of it. team=ten is a
        // separate parameter, the filter the tab requests must carry.
        YCUrl link = new YCUrl("yc://feature/TABS?path=%2FTabs%2FTeam%3Fseason%3D2026&title=TEAM&team=ten");
        Activity screen = Robolectric.buildActivity(CardsTabsActivity.class, CardsTabsActivity.buildIntent(RuntimeEnvironment.getApplication(), link))
                .setup().get();
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        // Both tabs come from the waistband feed, which loads asynchronously.
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("NEWS", tabs.getTabAt(0).getText().toString());
        assertEquals(1, tabs.getSelectedTabPosition());
        View header = screen.findViewById(R.id.above_waistband_container);
        waitFor(() -> find(header, "Headline") != null);
        View kickoff = waitForText(screen.findViewById(R.id.view_pager), "Kickoff");
        RecyclerView events = listOf(kickoff);
        // Four events in /app/Event/List, one card each.
        assertEquals(4, events.getAdapter().getItemCount());
        assertEquals(CardsViewHolderFactory.TYPE_EVENT_H3, events.getAdapter().getItemViewType(3));
        // Selecting NEWS makes its list load /cards/News, whose Media card shows Camp.
        tabs.getTabAt(0).select();
        waitFor(() -> find(screen.findViewById(R.id.view_pager), "Camp") != null);
        assertTrue(requested("/cards/News", "team=ten"));
        assertTrue(requested("/cards/Tabs/Team", "season=2026"));
        assertNotNull(find(screen.getWindow().getDecorView(), "TEAM"));
    }
}
