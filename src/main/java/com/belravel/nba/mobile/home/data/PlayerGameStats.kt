/*
 * Reads a game's player stats into a game id, a heading and the players in feed order.
 */
package com.belravel.nba.mobile.home.data

import com.belravel.common.android.xml.Node

/**
 * A game's player stats feed, `<GameStats GameId Heading><Player Id Name StatLine ImageUrl/>...</GameStats>`:
 * the game's players with their stat lines, under a heading.
 */
class PlayerGameStats(node: Node) {
    val gameId: String? = node.getAttributeWithName("GameId")
    /**
     * A missing Heading becomes empty, so it can be shown without a null check.
     */
    val heading: String = node.getAttributeWithName("Heading") ?: ""
    val players: List<Player> = node.getChildrenWithName("Player").map { Player(it) }

    class Player(node: Node) {
        /**
         * Each player field stays null when its attribute is missing.
         */
        val id: String? = node.getAttributeWithName("Id")
        val name: String? = node.getAttributeWithName("Name")
        val statLine: String? = node.getAttributeWithName("StatLine")
        val imageUrl: String? = node.getAttributeWithName("ImageUrl")
    }
}
