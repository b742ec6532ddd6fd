/*
 * Parses one Breakdown element into a {made, attempted} pair for every quarter, which
 * ShotTrackerPlayer and ShotTrackerTeam hold for each shot type.
 */
package com.belravel.nba.mobile.gamestats.shottracker.data;

import com.belravel.common.android.xml.Node;

import java.util.EnumMap;

/** Shots of one kind, made and attempted per quarter: {@code <Breakdown Type="FT" Q1="3/4" Q2="1/1" .../>}. */
public class ShotBreakdown
{
    /**
     * Every quarter gets an entry in the constructor, so getQuarter returns an array for any
     * Quarter constant.
     */
    private final EnumMap<ShotTrackerShot.Quarter, int[]> quarters = new EnumMap<>(ShotTrackerShot.Quarter.class);

    ShotBreakdown(Node node)
    {
        for (ShotTrackerShot.Quarter quarter : ShotTrackerShot.Quarter.values())
        {
            int[] madeAttempted = new int[2];
            String value = node.getAttributeWithName(quarter.name());
            // A value that is missing or has no slash leaves {0, 0}. "3/4" gives made 3 and
            // attempted 4, and spaces around the numbers are trimmed.
            if (value != null && value.contains("/"))
            {
                // If one side fails to parse, the numbers already stored stay, so "3/x" leaves {3,
                // 0}.
                try
                {
                    madeAttempted[0] = Integer.parseInt(value.substring(0, value.indexOf('/')).trim());
                    madeAttempted[1] = Integer.parseInt(value.substring(value.indexOf('/') + 1).trim());
                } catch (NumberFormatException ignored)
                {
                }
            }
            quarters.put(quarter, madeAttempted);
        }
    }

    /** {made, attempted} in the quarter. */
    public int[] getQuarter(ShotTrackerShot.Quarter quarter)
    {
        // The stored array itself is returned, so writes by a caller change this breakdown.
        return quarters.get(quarter);
    }

    /** The breakdown of the given Type among a node's Breakdown children (all zero when it has none). */
    static ShotBreakdown of(Node node, String type)
    {
        // The first Breakdown whose Type matches wins, and later ones with the same Type are
        // ignored.
        for (Node breakdown : node.getChildrenWithName("Breakdown"))
            if (type.equals(breakdown.getAttributeWithName("Type")))
                return new ShotBreakdown(breakdown);
        return new ShotBreakdown(new Node());
    }
}
