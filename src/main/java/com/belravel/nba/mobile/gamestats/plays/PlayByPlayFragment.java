package com.belravel.nba.mobile.gamestats.plays;

import androidx.fragment.app.Fragment;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.fragment.GameLoadingFragment;
import com.belravel.nfl.titans.R;

/** The game's plays, from its plays feed {@code <Plays><Play Quarter Clock TriCode Text/>...</Plays>}, a row each. */
public class PlayByPlayFragment extends GameLoadingFragment<Node>
{
    private static final int TYPE = 4;

    public PlayByPlayFragment()
    {
        super(TYPE);
    }

    public static Fragment newInstance(String gameId)
    {
        return withGameId(new PlayByPlayFragment(), gameId);
    }

    @Override
    protected int getLoadingPath()
    {
        return R.string.LOADING_PATH_GAMESTATS_PLAYS;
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
        for (Node play : data.getChildrenWithName("Play"))
            addRow(play.getAttributeWithName("Quarter"), play.getAttributeWithName("Clock"), play.getAttributeWithName("TriCode"),
                    play.getAttributeWithName("Text"));
    }
}
