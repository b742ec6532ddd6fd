/*
 * Reads the two identifying attributes of whatever element it is handed, so the same class serves
 * the root's Team and a game's Opponent.
 */
package com.belravel.nba.mobile.schedule.data;

import com.belravel.common.android.xml.Node;

/** A team of a schedule feed, {@code <Team Id TriCode/>} (an opponent gives its TriCode). */
public class Team
{
    public String id, tricode;

    public Team(Node node)
    {
        id = node.getAttributeWithName("Id");
        tricode = node.getAttributeWithName("TriCode");
    }
}
