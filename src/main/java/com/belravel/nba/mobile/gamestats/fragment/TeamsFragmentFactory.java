package com.belravel.nba.mobile.gamestats.fragment;

import androidx.fragment.app.Fragment;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nfl.titans.R;

public class TeamsFragmentFactory
{
    /** The game's teams page. */
    public static Fragment createFragment(String gameId, BoxScoreData.BoxState state)
    {
        return GameLoadingFragment.withGameId(new TeamsFragment(), gameId);
    }

    /** The game's teams feed {@code <Teams><Team Name><Player Number Name Position/>...</Team>...</Teams>}: each team's name, then its players. */
    public static class TeamsFragment extends GameLoadingFragment<Node>
    {
        private static final int TYPE = 9;

        public TeamsFragment()
        {
            super(TYPE);
        }

        @Override
        protected int getLoadingPath()
        {
            return R.string.LOADING_PATH_GAMESTATS_TEAMS;
        }

        @Override
        protected void loadWithNode(int type, Node node)
        {
            data = node;
        }

        @Override
        protected void populate(int type)
        {
            page.removeAllViews();
            for (Node team : data.getChildrenWithName("Team"))
            {
                addRow(team.getAttributeWithName("Name"));
                for (Node player : team.getChildrenWithName("Player"))
                    addRow("#" + player.getAttributeWithName("Number"), player.getAttributeWithName("Name"), player.getAttributeWithName("Position"));
            }
        }
    }
}
