/*
 * Loads the box score feed under loader type 3 and parses it into BoxScoreData. It rebuilds its
 * column with two home screen cards, team stats and then leaders, both bound to the same object
 * under the GameBox content type.
 */
package com.belravel.nba.mobile.gamestats.fragment;

import androidx.fragment.app.Fragment;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardLeadersE7ViewHolder;
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardStatsG32ViewHolder;
import com.belravel.nfl.titans.R;

/** The game's box score: its team stats and leaders, from its box score feed, as the home screen's stats cards show them. */
public class BoxScoreTabFragment extends GameLoadingFragment<BoxScoreData>
{
    private static final int TYPE = 3;

    public BoxScoreTabFragment()
    {
        super(TYPE);
    }

    public static Fragment newInstance(String gameId)
    {
        return withGameId(new BoxScoreTabFragment(), gameId);
    }

    @Override
    protected int getLoadingPath()
    {
        return R.string.LOADING_PATH_GAMESTATS_BOXSCORE;
    }

    @Override
    protected void loadWithNode(int type, Node node)
    {
        data = new BoxScoreData(node);
    }

    @Override
    protected void populate(int type)
    {
        // Cleared first so that a refresh replaces the pair of cards rather than appending another
        // pair.
        page.removeAllViews();
        // The click callbacks are empty, so a tap on either card does nothing here.
        addCard(R.layout.card_stats_g32, view -> new CardStatsG32ViewHolder(view, (card, position) -> { }), "GameBox", data);
        addCard(R.layout.card_leaders_e7, view -> new CardLeadersE7ViewHolder(view, (card, position) -> { }), "GameBox", data);
    }
}
