/*
 * Shot chart page under loader type 5. It loads the shots feed and parses it into ShotTrackerData
 * together with the game id. The result is shown as a single GameShots card.
 */
package com.belravel.nba.mobile.gamestats.fragment;

import androidx.fragment.app.Fragment;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerData;
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardGameShotsG20ViewHolder;
import com.belravel.nfl.titans.R;

/** The game's shot chart, from its shots feed, as the home screen's shot chart card shows it. */
public class ShotTrackerFragment extends GameLoadingFragment<ShotTrackerData>
{
    private static final int TYPE = 5;

    public ShotTrackerFragment()
    {
        super(TYPE);
    }

    public static Fragment newInstance(String gameId)
    {
        return withGameId(new ShotTrackerFragment(), gameId);
    }

    @Override
    protected int getLoadingPath()
    {
        return R.string.LOADING_PATH_GAMESTATS_SHOTS;
    }

    @Override
    protected void loadWithNode(int type, Node node)
    {
        // gameId was set in initLoaders, before any loader was registered, so it is available
        // while parsing.
        data = new ShotTrackerData(node, gameId);
    }

    @Override
    protected void populate(int type)
    {
        // Cleared so that a refresh leaves one card rather than a stack of them.
        page.removeAllViews();
        addCard(R.layout.card_game_shots_g20, view -> new CardGameShotsG20ViewHolder(view, null), "GameShots", data);
    }
}
