/*
 * Takes a team node but reads nothing from it.
 */
package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.xml.Node;

/** A team of a waistband's score bar (nothing reads its fields yet). */
public class Team
{
    public Team(Node node)
    {
    }
}
