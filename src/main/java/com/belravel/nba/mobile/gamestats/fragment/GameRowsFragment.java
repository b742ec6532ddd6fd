/*
 * Works as a generic rows page whose arguments carry the feed's string resource path, an element
 * path and attribute names. The whole feed root is kept as data. Each populate walks down the
 * element path and adds one text row per matching element, with the attribute values in the given
 * order.
 */
package com.belravel.nba.mobile.gamestats.fragment;

import com.belravel.common.android.xml.Node;

/**
 * A game centre page of rows: the feed's elements at the given element path (names joined by "/"
 * below the feed's root), a row each with the given attributes' values.
 */
public class GameRowsFragment extends GameLoadingFragment<Node>
{
    private static final int TYPE = 20;
    private static final String ARG_LOADING_PATH = "ARG_LOADING_PATH";
    private static final String ARG_ROWS = "ARG_ROWS";
    private static final String ARG_ATTRIBUTES = "ARG_ATTRIBUTES";

    public GameRowsFragment()
    {
        super(TYPE);
    }

    /** The fragment showing, for the game, the feed at loadingPath (a string resource) as rows. */
    public static <F extends GameRowsFragment> F rows(F fragment, String gameId, int loadingPath, String rows, String... attributes)
    {
        withGameId(fragment, gameId);
        // These puts must follow withGameId, which creates the Bundle they go into.
        fragment.getArguments().putInt(ARG_LOADING_PATH, loadingPath);
        fragment.getArguments().putString(ARG_ROWS, rows);
        fragment.getArguments().putStringArray(ARG_ATTRIBUTES, attributes);
        return fragment;
    }

    @Override
    protected int getLoadingPath()
    {
        return getArguments().getInt(ARG_LOADING_PATH);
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
        // E.g. "Injuries/Injury" gives ["Injuries", "Injury"]: the loop steps into the Injuries
        // child, then rows come from its Injury children; a single name like "Drive" skips the
        // loop and reads the root's children.
        String[] path = getArguments().getString(ARG_ROWS).split("/");
        String[] attributes = getArguments().getStringArray(ARG_ATTRIBUTES);
        Node parent = data;
        for (int i = 0; i < path.length - 1; i++)
            parent = parent.getChildWithName(path[i]);
        for (Node row : parent.getChildrenWithName(path[path.length - 1]))
        {
            String[] values = new String[attributes.length];
            for (int i = 0; i < attributes.length; i++)
                values[i] = row.getAttributeWithName(attributes[i]);
            // Attribute values that are null or empty are left out of the row by addRow.
            addRow(values);
        }
    }
}
