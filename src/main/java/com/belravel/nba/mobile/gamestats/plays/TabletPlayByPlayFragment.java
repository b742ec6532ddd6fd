/*
 * A tablet variant that keeps the phone plays setup, created through PlayByPlayFragment.plays.
 */
package com.belravel.nba.mobile.gamestats.plays;

import androidx.fragment.app.Fragment;

/** The plays tab on a tablet. */
public class TabletPlayByPlayFragment extends PlayByPlayFragment
{
    public static Fragment newInstance(String gameId)
    {
        return plays(new TabletPlayByPlayFragment(), gameId);
    }
}
