/*
 * Builds the teams page as a rows page over the Player elements directly below the feed root, each
 * row joining team code, number, name and position.
 */
package com.belravel.nba.mobile.gamestats.fragment;

import androidx.fragment.app.Fragment;

import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nfl.titans.R;

public class TeamsFragmentFactory
{
    /** The game's teams feed {@code <Teams><Player TriCode Number Name Position/>...</Teams>}, a row a player. */
    public static Fragment createFragment(String gameId, BoxScoreData.BoxState state)
    {
        return GameRowsFragment.rows(new GameRowsFragment(), gameId, R.string.LOADING_PATH_GAMESTATS_TEAMS, "Player",
                "TriCode", "Number", "Name", "Position");
    }
}
