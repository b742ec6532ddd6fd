/*
 * Parses one shot into a make or miss, court coordinates, a quarter, a player id and the side it
 * was parsed under.
 */
package com.belravel.nba.mobile.gamestats.shottracker.data;

import com.belravel.common.android.xml.Node;

/** A shot, {@code <Shot Type="MAKE" X="0.25" Y="0.6" Quarter="Q1" PlayerId/>}: X and Y are fractions of the court's width and height. */
public class ShotTrackerShot
{
    public enum Quarter { Q1, Q2, Q3, Q4, OT }

    public enum Type { MAKE, MISS }

    public Type type;
    public float x, y;
    public ShotTrackerTeam.Team team;
    public Quarter quarter;
    public String player_id;

    ShotTrackerShot(Node node, ShotTrackerTeam.Team team)
    {
        this.team = team;
        // Anything but exactly "MAKE", including a missing Type or a different letter case, counts
        // as a miss.
        type = "MAKE".equals(node.getAttributeWithName("Type")) ? Type.MAKE : Type.MISS;
        x = parse(node.getAttributeWithName("X"));
        y = parse(node.getAttributeWithName("Y"));
        // Q1 is the fallback for a missing or unrecognised Quarter. The match is case-sensitive,
        // so "q2" stays Q1.
        quarter = Quarter.Q1;
        for (Quarter q : Quarter.values())
            if (q.name().equals(node.getAttributeWithName("Quarter")))
                quarter = q;
        player_id = node.getAttributeWithName("PlayerId");
    }

    /**
     * A missing or non-numeric coordinate becomes 0.
     */
    private static float parse(String text)
    {
        try
        {
            return Float.parseFloat(text);
        } catch (NullPointerException | NumberFormatException e)
        {
            return 0;
        }
    }
}
