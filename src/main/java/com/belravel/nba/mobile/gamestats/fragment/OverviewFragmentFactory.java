/*
 * Builds the overview page, where one fragment runs two loaders. The base class's box score loader
 * runs under type 1 and a game flow loader under type 2 is added in initLoaders. Each arriving
 * feed is parsed into its own field. Every populate rebuilds the column from whatever has been
 * parsed so far, so the page shows each part once its feed is in, in either order.
 */
package com.belravel.nba.mobile.gamestats.fragment;

import androidx.fragment.app.Fragment;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.gamestats.gameflow.data.GameFlowData;
import com.belravel.nba.mobile.home.recycler.scheduleviewholders.ScheduleD1BViewHolder;
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardGameFlowG21ViewHolder;
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardLeadersE7ViewHolder;
import com.belravel.nfl.titans.R;

public class OverviewFragmentFactory
{
    /**
     * Read back in populate; absent or false hides the leaders card.
     */
    private static final String ARG_SHOW_PLAYERS = "ARG_SHOW_PLAYERS";

    /** The game's overview; showPlayers: with its leaders. */
    public static Fragment createFragment(String gameId, boolean showPlayers)
    {
        OverviewFragment fragment = GameLoadingFragment.withGameId(new OverviewFragment(), gameId);
        fragment.getArguments().putBoolean(ARG_SHOW_PLAYERS, showPlayers);
        return fragment;
    }

    /**
     * The score header (the game's box score feed, as the home screen's game card shows it), the
     * game flow (its game flow feed) and, with ARG_SHOW_PLAYERS, the leaders.
     */
    public static class OverviewFragment extends GameLoadingFragment<BoxScoreData>
    {
        private static final int TYPE_BOX_SCORE = 1;
        private static final int TYPE_GAME_FLOW = 2;
        private GameFlowData flow;

        public OverviewFragment()
        {
            super(TYPE_BOX_SCORE);
        }

        @Override
        protected int getLoadingPath()
        {
            return R.string.LOADING_PATH_GAMESTATS_BOXSCORE;
        }

        @Override
        protected void initLoaders()
        {
            // Called first because it sets gameId and registers the box score loader; the game
            // flow loader then shares that gameId.
            super.initLoaders();
            addLoader(TYPE_GAME_FLOW, R.string.LOADING_PATH_GAMESTATS_GAMEFLOW, null);
        }

        @Override
        protected void loadWithNode(int type, Node node)
        {
            // Any type other than the box score's is taken as the game flow feed.
            if (type == TYPE_BOX_SCORE)
                data = new BoxScoreData(node);
            else
                flow = new GameFlowData(node);
        }

        @Override
        protected void populate(int type)
        {
            page.removeAllViews();
            // Each card appears only once its own feed has been parsed, so a column can briefly
            // show the score header or the flow alone.
            if (data != null)
                addCard(R.layout.card_schedule_d1, view -> new ScheduleD1BViewHolder(view, null), "GameBox", data);
            if (flow != null)
                addCard(R.layout.card_game_flow_g21, view -> new CardGameFlowG21ViewHolder(view, null, null), "GameFlow", flow);
            if (data != null && getArguments().getBoolean(ARG_SHOW_PLAYERS))
                addCard(R.layout.card_leaders_e7, view -> new CardLeadersE7ViewHolder(view, (card, position) -> { }), "GameBox", data);
        }
    }
}
