/*
 * Holds only the callback type that a shot chart uses to learn which player, or the whole team,
 * was picked.
 */
package com.belravel.nba.mobile.gamestats.shottracker;

import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerPlayer;

/** The choice of a player whose shots a shot chart shows. */
public class PlayerPopup
{
    public interface PlayerSelectionListener
    {
        /** Null for the whole team. */
        void onPlayerSelected(ShotTrackerPlayer selectedPlayer);
    }
}
