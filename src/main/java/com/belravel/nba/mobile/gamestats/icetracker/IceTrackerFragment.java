/*
 * Reuses ShotTrackerFragment for hockey. newInstance passes a fresh instance through
 * GameLoadingFragment.withGameId so that the fragment receives the game id it loads.
 */
package com.belravel.nba.mobile.gamestats.icetracker;

import androidx.fragment.app.Fragment;

import com.belravel.nba.mobile.gamestats.fragment.GameLoadingFragment;
import com.belravel.nba.mobile.gamestats.fragment.ShotTrackerFragment;

/** The ice tracker tab: the game's shot chart. */
public class IceTrackerFragment extends ShotTrackerFragment
{
    public static Fragment newInstance(String gameId)
    {
        return GameLoadingFragment.withGameId(new IceTrackerFragment(), gameId);
    }
}
