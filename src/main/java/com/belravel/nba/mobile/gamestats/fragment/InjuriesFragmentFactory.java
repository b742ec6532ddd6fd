package com.belravel.nba.mobile.gamestats.fragment;

import androidx.fragment.app.Fragment;

import com.belravel.common.android.xml.Node;
import com.belravel.nfl.titans.R;

public class InjuriesFragmentFactory
{
    /** The game's injury report page. */
    public static Fragment createFragment(String gameId)
    {
        return GameLoadingFragment.withGameId(new InjuriesFragment(), gameId);
    }

    /** The game's injuries feed {@code <InjuryReport><Injuries><Injury TriCode Name Position Status/>...</Injuries></InjuryReport>}, a row each. */
    public static class InjuriesFragment extends GameLoadingFragment<Node>
    {
        private static final int TYPE = 11;

        public InjuriesFragment()
        {
            super(TYPE);
        }

        @Override
        protected int getLoadingPath()
        {
            return R.string.LOADING_PATH_GAMESTATS_INJURIES;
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
            for (Node injury : data.getChildWithName("Injuries").getChildrenWithName("Injury"))
                addRow(injury.getAttributeWithName("TriCode"), injury.getAttributeWithName("Name"), injury.getAttributeWithName("Position"),
                        injury.getAttributeWithName("Status"));
        }
    }
}
