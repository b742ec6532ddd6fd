/*
 * Parses a team element into a map of players keyed by id plus the team's shots. The team's own
 * Breakdown children are parsed as a ShotTrackerPlayer named totals, and its breakdowns are also
 * exposed directly on the team.
 */
package com.belravel.nba.mobile.gamestats.shottracker.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A team's shooting, {@code <HomeTeam Name><Breakdown .../>...<Player .../>...<Shot .../>...</HomeTeam>}: its
 * players by id, in feed order, its shots and its breakdowns (a team is a player for the table).
 */
public class ShotTrackerTeam extends LinkedHashMap<String, ShotTrackerPlayer>
{
    public enum Team { AWAY, HOME }

    public final String name;
    public final ArrayList<ShotTrackerShot> shots = new ArrayList<>();
    public final ShotTrackerPlayer totals;
    public final ShotBreakdown freeThrowBreakdown, paintBreakdown, twoBreakdown, threeBreakdown;

    ShotTrackerTeam(Node node, Team side)
    {
        // A missing Name becomes empty text.
        name = node.getAttributeWithName("Name") == null ? "" : node.getAttributeWithName("Name");
        totals = new ShotTrackerPlayer(node);
        freeThrowBreakdown = totals.freeThrowBreakdown;
        paintBreakdown = totals.paintBreakdown;
        twoBreakdown = totals.twoBreakdown;
        threeBreakdown = totals.threeBreakdown;
        for (Node player : node.getChildrenWithName("Player"))
        {
            ShotTrackerPlayer p = new ShotTrackerPlayer(player);
            // Players with the same Id collapse to the last one parsed. That player keeps the
            // first one's position, because LinkedHashMap keeps the insertion order when an
            // existing key is replaced.
            put(p.id, p);
        }
        for (Node shot : node.getChildrenWithName("Shot"))
            shots.add(new ShotTrackerShot(shot, side));
    }

    /**
     * Stores the team line on totals, which is the object ShotTrackerTable reads for team rows.
     */
    public void setStatsForFilters(String freeThrows, String inside, String threes)
    {
        totals.setStatsForFilters(freeThrows, inside, threes);
    }
}
