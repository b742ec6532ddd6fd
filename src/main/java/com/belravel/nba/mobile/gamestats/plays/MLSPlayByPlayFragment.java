/*
 * Gives the soccer plays tab its own type, built through PlayByPlayFragment.plays.
 */
package com.belravel.nba.mobile.gamestats.plays;

import androidx.fragment.app.Fragment;

/** The plays tab of a soccer app. */
public class MLSPlayByPlayFragment extends PlayByPlayFragment
{
    public static Fragment newInstance(String gameId)
    {
        return plays(new MLSPlayByPlayFragment(), gameId);
    }
}
