/*
 * Holds a player's breakdowns for each quarter as parsed from the feed. It also holds three
 * display strings that a caller works out for the chosen quarters and stores through
 * setStatsForFilters, and ShotTrackerTable reads those strings.
 */
package com.belravel.nba.mobile.gamestats.shottracker.data;

import com.belravel.common.android.xml.Node;

/**
 * A player's shooting, {@code <Player Id Name><Breakdown Type="FT|PAINT|TWO|THREE" .../>...</Player>}, and the
 * made/attempted lines last worked out for the chosen quarters (free throws, in the paint and two, three).
 */
public class ShotTrackerPlayer
{
    public String id, name;
    public ShotBreakdown freeThrowBreakdown, paintBreakdown, twoBreakdown, threeBreakdown;
    /**
     * These stay empty until setStatsForFilters runs, so a table built before that shows blank
     * stat cells.
     */
    public String freeThrowStats = "", insideStats = "", threeStats = "";

    ShotTrackerPlayer(Node node)
    {
        id = node.getAttributeWithName("Id");
        name = node.getAttributeWithName("Name");
        // A breakdown is all zero when the player has no Breakdown of that Type.
        freeThrowBreakdown = ShotBreakdown.of(node, "FT");
        paintBreakdown = ShotBreakdown.of(node, "PAINT");
        twoBreakdown = ShotBreakdown.of(node, "TWO");
        threeBreakdown = ShotBreakdown.of(node, "THREE");
    }

    public void setStatsForFilters(String freeThrows, String inside, String threes)
    {
        freeThrowStats = freeThrows;
        insideStats = inside;
        threeStats = threes;
    }
}
