/*
 * Drives the launcher activity under Robolectric against feeds served by a GameCentreTest fixture,
 * and forwards setUp and tearDown to that fixture so each test gets it for its own run. Each test
 * first puts the feed bodies it needs into the shared map, then launches, then polls with waitFor
 * until the asynchronous loads reach the views. Two pieces of process-wide state cross test
 * boundaries: ModeManager's mode list, which the mode test clears and reloads, and the menu's
 * static bottom-navigation flag, which the More test resets in a finally block so later tests see
 * a plain menu.
 */
package com.belravel.nba.mobile.home;

import static com.belravel.common.android.ui.menu.YinzMenuActivityTest.rowTitled;
import static com.belravel.common.android.ui.menu.YinzMenuActivityTest.slide;
import static com.belravel.common.android.ui.menu.YinzMenuActivityTest.waitFor;
import static com.belravel.nba.mobile.gamestats.GameCentreTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.belravel.common.android.bus.events.NetworkMenuReloadRequested;
import com.belravel.common.android.mode.ModeManager;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.ui.menu.side.ExpandableNavigationMenu;
import com.belravel.common.android.util.RxBus;
import com.belravel.nba.mobile.gamestats.GameCentreTest;
import com.belravel.nba.mobile.mode.DropDownModeSwitcherFragment;
import com.belravel.nba.mobile.scores.ScoresActivity;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nfl.titans.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

/**
 * The screen shell as the launcher (NBAHomeActivity on the manifest's Application) opens it, on
 * feeds from the app server (127.0.0.1:8765): the mode switcher, the bottom tabs' More, the sponsor bar.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeShellTest
{
    /** The app's servers on loopback, feeds by path. */
    private final GameCentreTest on = new GameCentreTest();
    /**
     * This is the same map object as the fixture's, not a copy, so entries put here change what
     * its server answers. A put must come before the load that reads that path.
     */
    private final Map<String, String> feeds = on.feeds;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception
    {
        // Each test hands setup to the fixture; the feeds map it owns is what the tests fill in
        // before launching.
        on.setUp();
    }

    @After
    public void tearDown() throws Exception
    {
        on.tearDown();
    }

    private NBAHomeActivity launch()
    {
        // Opens the activity with the intent the package manager gives for the app's launcher
        // entry, as a home-screen tap would. setup() carries it through create, start and resume
        // before returning it.
        return Robolectric.buildActivity(NBAHomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    /** The fragment of the type, or null. */
    private static <T> T fragment(NBAHomeActivity home, Class<T> type)
    {
        // Scans the attached fragments in order; the first whose class is the type or a subtype
        // wins, and with none attached the caller gets null.
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        return null;
    }

    /** The title bar's mode logo opens the switcher, whose icon switches the mode; a CHANGE_MODE link switches back and closes it. */
    @Test
    public void modeSwitcherOpensFromTheLogoAndSwitchesModes() throws Exception
    {
        // Both modes carry the same title bar logo, served from the fixture's image path.
        String logo = "<TitlebarLogo>http://127.0.0.1:8765/img/ad.png</TitlebarLogo>";
        feeds.put("/app/Modes", "<AppModes><Mode Id=\"TITANS\" Name=\"Titans\" IsDefault=\"true\">" + logo + "</Mode>"
                + "<Mode Id=\"VENUE\" Name=\"Venue\">" + logo + "</Mode></AppModes>");
        // the modes as the Application loads them in a process whose server is up
        ModeManager.getModes().clear();
        Config.loadContextConfig(app);
        // The list was cleared just above, so reaching two entries shows this reload read the
        // two-mode feed rather than modes left from the application's own start.
        waitFor(() -> ModeManager.getModes().size() == 2);
        NBAHomeActivity home = launch();
        DropDownModeSwitcherFragment switcher = fragment(home, DropDownModeSwitcherFragment.class);
        // If the switcher fragment isn't attached, fragment() returns null and this check throws
        // instead of failing an assertion.
        assertTrue(switcher.isHidden());

        // The logo is found by its accessibility description rather than by an id. The loop keeps
        // the last matching child; if none matches, modeLogo stays null and the click throws.
        View modeLogo = null;
        for (int i = 0; i < home.titlebar.getChildCount(); i++)
            if (home.getString(R.string.accessibility_app_mode_button).equals(home.titlebar.getChildAt(i).getContentDescription()))
                modeLogo = home.titlebar.getChildAt(i);
        modeLogo.performClick();
        // Idling the main looper 500 ms lets the work the click posted run before the visibility
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(!switcher.isHidden());
        // There is one icon per mode, in feed order, so index 1 is the second mode, VENUE. The
        // next assert runs without idling, so this switch happens within the click.
        ViewGroup icons = switcher.getView().findViewById(R.id.mode_switcher_container);
        assertEquals(2, icons.getChildCount());
        icons.getChildAt(1).performClick();
        assertEquals("VENUE", ModeManager.getCurrentMode().getId());

        // The resolver returns null for this link, but the change it triggers is posted: only
        // after the 500 ms idle does the current mode read TITANS again and the switcher report
        // hidden.
        assertNull(YCUrlResolver.get().resolveUrl("yc://feature/CHANGE_MODE?id=TITANS", home));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("TITANS", ModeManager.getCurrentMode().getId());
        assertTrue(switcher.isHidden());
    }

    /** With the menu feed's bottom navigation, a screen the launcher's menu opens has the bottom tabs, whose More opens the menu over the feed's background image. */
    @Test
    public void moreTabOpensTheMenu() throws Exception
    {
        // the background's URL is the menu's own: no other image load (the title bar's logo) shares it
        StringBuilder menu = new StringBuilder("<Menu BottomNav=\"true\" BackgroundImageUrl=\"http://127.0.0.1:8765/img/ad.png?menu\">");
        // Seven entries go into the feed; the screen built later shows five tab children, one of
        // them More, and TICKETS is then looked for in the side menu that More opens.
        for (String entry : new String[]{"SCORES", "NEWS", "EVENTS", "ROSTER", "TICKETS", "SHOP", "RADIO"})
            menu.append("<Entry Id=\"").append(entry).append("\" Title=\"").append(entry).append("\" Url=\"yc://feature/").append(entry).append("\"/>");
        feeds.put("/app/Menu", menu + "</Menu>");
        try
        {
            NBAHomeActivity home = launch();
            // Posting a reload request on the named mode bus makes the menu fetch again after
            // launch, so this test's feed is picked up; the wait below covers the fetch.
            RxBus.getNamedInstance("MODE_UPDATE_BUS").post(new NetworkMenuReloadRequested());
            ViewGroup launcherMenu = (ViewGroup) home.superFindViewById(R.id.yinz_menu_side_menu);
            // Two conditions must both hold: the static bottom-nav flag, which comes from the
            // feed's BottomNav attribute, and a SCORES row drawn in the launcher's side menu.
            waitFor(() -> ExpandableNavigationMenu.isBottomNav() && rowTitled(launcherMenu, "SCORES") != null);
            rowTitled(launcherMenu, "SCORES").performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            // Robolectric records started activities instead of running them, so the intent is
            // read back here and used to build the screen by hand.
            Intent scores = shadowOf(home).getNextStartedActivity();
            assertEquals(ScoresActivity.class.getName(), scores.getComponent().getClassName());

            YinzMenuActivity screen = Robolectric.buildActivity(ScoresActivity.class, scores).setup().get();
            ViewGroup tabs = (ViewGroup) screen.superFindViewById(R.id.yinz_menu_tab_bar);
            // The tab bar fills asynchronously; it settles at five children for the seven feed
            // entries.
            waitFor(() -> tabs.getChildCount() == 5);
            find(tabs, "More").performClick();
            DrawerLayout drawer = (DrawerLayout) screen.superFindViewById(R.id.drawer_layout);
            slide(drawer);
            // The menu drawer opens from the END edge, not the start edge.
            assertTrue(drawer.isDrawerOpen(Gravity.END));
            assertTrue(find(screen.superFindViewById(R.id.yinz_menu_side_menu), "TICKETS") != null);
            ImageView background = (ImageView) screen.superFindViewById(R.id.yinz_menu_side_menu_background);
            // The background loads asynchronously from the menu's BackgroundImageUrl, so the wait
            // ends once a drawable is set.
            waitFor(() -> background.getDrawable() != null);
        }
        finally
        {
            // the menu outlives the test, as a process's: a plain one for the next tests, pass or fail
            feeds.put("/app/Menu", "<Menu/>");
            RxBus.getNamedInstance("MODE_UPDATE_BUS").post(new NetworkMenuReloadRequested());
            // The flag is static, so waiting for it to clear keeps a following test from still
            // seeing bottom navigation.
            waitFor(() -> !ExpandableNavigationMenu.isBottomNav());
        }
    }

    /** The ads feed's sponsor shows in the sponsor bar under the screen. */
    @Test
    public void sponsorBarShowsTheSponsor() throws Exception
    {
        // The feed has an empty ads array and one image sponsor. The bar must both become visible
        // and receive the downloaded drawable.
        feeds.put("/app/Ads", "{\"ads\":[],\"sponsor\":{\"id\":\"s1\",\"type\":\"IMAGE\",\"image_url\":\"http://127.0.0.1:8765/img/ad.png\"}}");
        NBAHomeActivity home = launch();
        ImageView sponsor = (ImageView) home.superFindViewById(R.id.yinz_menu_sponsor);
        waitFor(() -> sponsor.getVisibility() == View.VISIBLE && sponsor.getDrawable() != null);
    }
}
