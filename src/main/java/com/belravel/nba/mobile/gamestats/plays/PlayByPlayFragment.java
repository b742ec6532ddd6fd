/*
 * Sets up a GameRowsFragment for the plays feed, and subclasses share this setup through plays.
 */
package com.belravel.nba.mobile.gamestats.plays;

import androidx.fragment.app.Fragment;

import com.belravel.nba.mobile.gamestats.fragment.GameRowsFragment;
import com.belravel.nfl.titans.R;

/** The game's plays, from its plays feed {@code <Plays><Play Quarter Clock TriCode Text/>...</Plays>}, a row each. */
public class PlayByPlayFragment extends GameRowsFragment
{
    public static Fragment newInstance(String gameId)
    {
        return plays(new PlayByPlayFragment(), gameId);
    }

    static Fragment plays(PlayByPlayFragment fragment, String gameId)
    {
        // rows receives the feed path resource, the row element name Play, and the four attribute
        // names used for the cells.
        return rows(fragment, gameId, R.string.LOADING_PATH_GAMESTATS_PLAYS, "Play", "Quarter", "Clock", "TriCode", "Text");
    }
}
