/*
 * Parses the player feed into the player's card, the leader stats and the more-link. The Player
 * and LeaderStats children are read unconditionally, while MoreUrl and each stat's attributes may
 * be null.
 */
package com.belravel.nba.mobile.statistics.player.data

import com.belravel.common.android.xml.Node
import com.belravel.nba.mobile.statistics.data.StatisticsPlayer

/**
 * The player feed: `<PlayerStats MoreUrl="..."><Player .../><LeaderStats><Stat Name ValueShort/>...</LeaderStats></PlayerStats>`;
 * MoreUrl is the link of the player's full statistics.
 */
class PlayerData(node: Node) {
    val player_card = StatisticsPlayer(node.getChildWithName("Player"))
    /**
     * Each Stat child becomes one LeaderStat, in feed order, in a read-only list.
     */
    val leaderStats: List<LeaderStat> = node.getChildWithName("LeaderStats").getChildrenWithName("Stat").map { LeaderStat(it) }
    val moreUrl: String? = node.getAttributeWithName("MoreUrl")

    class LeaderStat(node: Node) {
        val statName: String? = node.getAttributeWithName("Name")
        val statValueShort: String? = node.getAttributeWithName("ValueShort")
    }
}
