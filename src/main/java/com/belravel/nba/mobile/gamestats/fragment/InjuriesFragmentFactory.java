/*
 * Builds the injuries page as a rows page that steps into Injuries below the feed root and makes
 * one row per Injury from four attributes.
 */
package com.belravel.nba.mobile.gamestats.fragment;

import androidx.fragment.app.Fragment;

import com.belravel.nfl.titans.R;

public class InjuriesFragmentFactory
{
    /** The game's injuries feed {@code <InjuryReport><Injuries><Injury TriCode Name Position Status/>...</Injuries></InjuryReport>}, a row each. */
    public static Fragment createFragment(String gameId)
    {
        return GameRowsFragment.rows(new GameRowsFragment(), gameId, R.string.LOADING_PATH_GAMESTATS_INJURIES, "Injuries/Injury",
                "TriCode", "Name", "Position", "Status");
    }
}
