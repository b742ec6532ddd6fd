/*
 * Reads a roster's players and position filters from their wrapper nodes, each in feed order.
 */
package com.belravel.nba.mobile.home.data

import com.belravel.common.android.xml.Node
import com.belravel.nba.mobile.statistics.data.StatisticsPlayer

/** The roster feed: `<Roster><Filters><Filter>WR</Filter>...</Filters><Players><Player .../>...</Players></Roster>`. */
class RosterData(node: Node) {
    /**
     * The players are copied into an ArrayList, so holders of this list get a mutable one.
     */
    val players: ArrayList<StatisticsPlayer> =
        ArrayList(node.getChildWithName("Players").getChildrenWithName("Player").map { StatisticsPlayer(it) })
    val filters: List<String> = node.getChildWithName("Filters").getChildrenWithName("Filter").map { it.text }
}
