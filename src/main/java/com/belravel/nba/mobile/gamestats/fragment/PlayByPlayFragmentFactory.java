/*
 * Makes the plays page from an already parsed box score, passing only its game id on to
 * PlayByPlayFragment.
 */
package com.belravel.nba.mobile.gamestats.fragment;

import androidx.fragment.app.Fragment;

import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.gamestats.plays.PlayByPlayFragment;

public class PlayByPlayFragmentFactory
{
    /** The plays page of the box score's game. */
    public static Fragment createFragment(BoxScoreData data)
    {
        return PlayByPlayFragment.newInstance(data.gameId);
    }
}
