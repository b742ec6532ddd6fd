/*
 * Builds the drives page as a plain rows page over the Drive elements directly below the feed
 * root, each row joining team code, quarter, result and summary.
 */
package com.belravel.nba.mobile.gamestats.drive;

import androidx.fragment.app.Fragment;

import com.belravel.nba.mobile.gamestats.fragment.GameRowsFragment;
import com.belravel.nfl.titans.R;

/** The game's drives, from its drives feed {@code <Drives><Drive TriCode Quarter Result Summary/>...</Drives>}, a row each. */
public class DriveFragment extends GameRowsFragment
{
    public static Fragment newInstance(String gameId)
    {
        return rows(new DriveFragment(), gameId, R.string.LOADING_PATH_GAMESTATS_DRIVES, "Drive", "TriCode", "Quarter", "Result", "Summary");
    }
}
