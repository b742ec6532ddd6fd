/*
 * Contract for an optional menu beside the side menu. The implementation builds its entries, gives
 * each entry's view to the listener and reports clicks. The screen can ask for an entry type's
 * icon, refresh the sponsor logo or toggle whether the menu shows.
 */
package com.belravel.common.android.ui.menu;

import android.view.View;
import android.widget.ImageView;

/**
 * A navigation menu a screen may show beside the side menu, and the listener it reports its entry
 * views and clicks to (the screen).
 */
public interface NavigationMenu
{
    interface NavigationMenuListener
    {
        void navigationViewProvided(NavigationMenuEntry entry, View view);

        void navigationItemClicked(NavigationMenuEntry entry);
    }

    ImageView iconForEntryType(NavigationMenuEntry.EntryType type);

    void updateSponsorLogo(boolean force);

    void populateEntries();

    void toggleShowing();
}
