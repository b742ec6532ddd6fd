/*
 * Builds the side menu's rows from a menu feed kept in static fields that every instance shares.
 * The first instance subscribes the process once to reload requests, and starts a fetch when no
 * feed is stored yet. fetch downloads and parses on a worker thread, then stores the feed and its
 * flags on the main thread. An instance does not rebuild itself when a feed arrives: loadEntries
 * rebuilds entries from the stored feed, and populate turns entries into rows. popEntries and
 * setListener redraw the rows through populate.
 */
package com.belravel.common.android.ui.menu.side;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belravel.common.android.bus.events.NetworkMenuReloadComplete;
import com.belravel.common.android.bus.events.NetworkMenuReloadRequested;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.ui.menu.NavigationMenu;
import com.belravel.common.android.ui.menu.NavigationSideMenuEntry;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * The side menu: one row per entry of the app's menu feed (the app server's "Menu" path: a Menu
 * node with BottomNav, MoreMenu3d, HeaderImageUrl and BackgroundImageUrl, and its Entry children).
 * The feed is fetched when the first menu is built and again on each NetworkMenuReloadRequested;
 * a fetched feed is announced with NetworkMenuReloadComplete on the mode bus, and the screens then
 * reload their menus from it. Entries taken for the bottom tabs leave the side menu.
 */
public class ExpandableNavigationMenu extends FrameLayout
{
    public static final String MENU_PATH = "/Menu";
    public static String headerImageUrl;
    private static String backgroundImageUrl;
    private static boolean bottomNav, moreMenu3d;
    /**
     * Null until the first fetch succeeds; a failed fetch keeps whatever feed was stored before.
     */
    private static Node menuFeed;
    /**
     * Static, so the bus subscription is made once per process, however many menus are built.
     */
    private static Subscription reloadRequests;

    /**
     * Replaced rather than cleared by loadEntries, so a list obtained earlier keeps its old
     * contents.
     */
    public List<NavigationSideMenuEntry> entries = new ArrayList<>();
    private int position;
    private NavigationMenu.NavigationMenuListener listener;
    private final LinearLayout rows;

    public ExpandableNavigationMenu(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        ScrollView scroll = new ScrollView(context);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(rows);
        addView(scroll);
        if (reloadRequests == null)
            reloadRequests = RxBus.getNamedInstance("MODE_UPDATE_BUS").register(NetworkMenuReloadRequested.class, e -> fetch());
        // Rows come from whatever feed is stored; for the very first menu there is none, so it
        // starts with no rows until a fetch completes and the menu is reloaded.
        loadEntries();
        if (menuFeed == null)
            fetch();
    }

    public static boolean isBottomNav() { return bottomNav; }

    public static boolean is3dMoreMenu() { return moreMenu3d; }

    public static String getBackgroundImageUrl() { return backgroundImageUrl; }

    /** Fetches the menu feed off the main thread; a fetched feed replaces the last one. */
    static void fetch()
    {
        // Read when fetch is called, so a change of the current URL id takes effect on the next
        // fetch.
        final String url = BaseConfig.getBaseUrl(BaseConfig.CURRENT_URL_ID) + MENU_PATH;
        new Thread(() -> {
            Connection c = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null, null, true, true, false);
            // A failed request or an unparsable body gives null; then nothing is stored or
            // announced, and the old feed stays in use.
            final Node root = c.successfulResponse() ? NodeFactory.nodeFromBytes(c.data) : null;
            if (root != null)
                new Handler(Looper.getMainLooper()).post(() -> {
                    menuFeed = root;
                    bottomNav = root.getBooleanAttributeWithName("BottomNav");
                    moreMenu3d = root.getBooleanAttributeWithName("MoreMenu3d");
                    headerImageUrl = root.getAttributeWithName("HeaderImageUrl");
                    backgroundImageUrl = root.getAttributeWithName("BackgroundImageUrl");
                    RxBus.getNamedInstance("MODE_UPDATE_BUS").post(new NetworkMenuReloadComplete());
                });
        }).start();
    }

    /** Builds the entries from the last fetched feed. */
    public void loadEntries()
    {
        entries = new ArrayList<>();
        if (menuFeed != null)
            for (Node entry : menuFeed.getChildrenWithName("Entry"))
                entries.add(new NavigationSideMenuEntry(entry));
        populate();
    }

    /** Takes the first count entries (all when fewer) off the menu. */
    public List<NavigationSideMenuEntry> popEntries(int count)
    {
        List<NavigationSideMenuEntry> popped = new ArrayList<>();
        // Removes from the front, so the tabs take the first entries in feed order. With seven
        // entries, popEntries(4) returns entries one to four and leaves three rows; a count of
        // zero or less returns an empty list. loadEntries restores every entry, so after a reload
        // the tabs must be popped again.
        while (popped.size() < count && !entries.isEmpty())
            popped.add(entries.remove(0));
        populate();
        return popped;
    }

    private void populate()
    {
        // Rows are rebuilt from scratch on every call, so repeated calls never duplicate them.
        rows.removeAllViews();
        for (final NavigationSideMenuEntry entry : entries)
        {
            // A null entry gets no row and no listener call.
            if (entry == null)
                continue;
            TextView row = new TextView(getContext());
            row.setText(entry.title);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // Padding is in pixels, not dp.
            row.setPadding(32, 24, 32, 24);
            // The listener is read at tap time, so after removeListener the existing rows ignore
            // taps.
            row.setOnClickListener(v -> {
                if (listener != null)
                    listener.navigationItemClicked(entry);
            });
            rows.addView(row);
            // Each row is handed to the listener right after it is added, but only while a
            // listener is set.
            if (listener != null)
                listener.navigationViewProvided(entry, row);
        }
    }

    /**
     * Stored only; nothing in this class reads it.
     */
    public void setPosition(int position) { this.position = position; }

    public int getPosition() { return position; }

    public void setListener(NavigationMenu.NavigationMenuListener listener)
    {
        this.listener = listener;
        // Repopulates so the new listener gets navigationViewProvided for every current row.
        populate();
    }

    /**
     * The rows stay; only their taps and later populate calls stop reaching a listener.
     */
    public void removeListener() { listener = null; }

    /**
     * The entries stay, so a later populate (through setListener, popEntries or loadEntries)
     * brings the rows back.
     */
    public void cleanUp() { rows.removeAllViews(); }

    /** The menu shows no sponsor logo. */
    public void updateSponsorLogo(boolean force) { }
}
