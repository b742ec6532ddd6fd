/*
 * Hands out the box score tab page for a game id by delegating to BoxScoreTabFragment.
 */
package com.belravel.nba.mobile.gamestats.fragment;

import androidx.fragment.app.Fragment;

public class BoxScoreFragmentFactory
{
    /** The game's box score page. */
    public static Fragment createFragment(String gameId)
    {
        return BoxScoreTabFragment.newInstance(gameId);
    }
}
