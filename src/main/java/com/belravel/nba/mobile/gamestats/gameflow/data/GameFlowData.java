/*
 * Parses a game flow node into an id, a placeholder text, a box state and the ordered list of
 * score points that GameFlowView draws and that GameFlowListener implementations receive.
 */
package com.belravel.nba.mobile.gamestats.gameflow.data;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;

import java.util.ArrayList;

/**
 * A game's flow, {@code <GameFlow GameId State Unavailable><Point Label="Q1 10:32" Home="7" Away="0"/>...</GameFlow>}:
 * the score after each scoring play, in game order; Unavailable is the text shown while there is none.
 */
public class GameFlowData
{
    public static class Point
    {
        public String label;
        public int home, away;

        Point(Node node)
        {
            label = node.getAttributeWithName("Label");
            // A Point without a Home or Away attribute counts that side as 0.
            home = node.getIntAttributeWithName("Home", 0);
            away = node.getIntAttributeWithName("Away", 0);
        }
    }

    public String id, unavailable;
    public BoxScoreData.BoxState box_state;
    public ArrayList<Point> points = new ArrayList<>();

    public GameFlowData(Node node)
    {
        id = node.getAttributeWithName("GameId");
        unavailable = node.getAttributeWithName("Unavailable");
        String state = node.getAttributeWithName("State");
        // PREVIEW is the fallback when State is missing or matches no BoxState name. The match
        // ignores case, so a State in any letter case that spells a constant's name selects that
        // constant.
        box_state = BoxScoreData.BoxState.PREVIEW;
        for (BoxScoreData.BoxState s : BoxScoreData.BoxState.values())
            if (s.name().equalsIgnoreCase(state))
                box_state = s;
        for (Node point : node.getChildrenWithName("Point"))
            points.add(new Point(point));
    }

    /**
     * This is true when the feed had no Point children, which is when the Unavailable text
     * applies.
     */
    public boolean isEmpty()
    {
        return points.isEmpty();
    }
}
