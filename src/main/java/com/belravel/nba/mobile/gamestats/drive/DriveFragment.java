package com.belravel.nba.mobile.gamestats.drive;

import androidx.fragment.app.Fragment;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.fragment.GameLoadingFragment;
import com.belravel.nfl.titans.R;

/** The game's drives, from its drives feed {@code <Drives><Drive TriCode Quarter Result Summary/>...</Drives>}, a row each. */
public class DriveFragment extends GameLoadingFragment<Node>
{
    private static final int TYPE = 8;

    public DriveFragment()
    {
        super(TYPE);
    }

    public static Fragment newInstance(String gameId)
    {
        return withGameId(new DriveFragment(), gameId);
    }

    @Override
    protected int getLoadingPath()
    {
        return R.string.LOADING_PATH_GAMESTATS_DRIVES;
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
        for (Node drive : data.getChildrenWithName("Drive"))
            addRow(drive.getAttributeWithName("TriCode"), drive.getAttributeWithName("Quarter"), drive.getAttributeWithName("Result"),
                    drive.getAttributeWithName("Summary"));
    }
}
