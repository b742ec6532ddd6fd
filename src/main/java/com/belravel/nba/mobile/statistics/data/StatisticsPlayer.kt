/*
 * Copies one Player element's attributes into read-only strings when it is built. Every field but
 * fullFeatureImageUrl falls back to an empty string, so callers can use them without null checks.
 */
package com.belravel.nba.mobile.statistics.data

import com.belravel.common.android.xml.Node

/** A player of the roster feed: `<Player Id Name Position PositionLong Number Height Weight ImageUrl HeroImageUrl FullFeatureImageUrl/>`. */
class StatisticsPlayer(node: Node) {
    val id: String = node.getAttributeWithName("Id") ?: ""
    val name: String = node.getAttributeWithName("Name") ?: ""
    val position: String = node.getAttributeWithName("Position") ?: ""
    val positionLong: String = node.getAttributeWithName("PositionLong") ?: ""
    val height: String = node.getAttributeWithName("Height") ?: ""
    val weight: String = node.getAttributeWithName("Weight") ?: ""
    val imageUrl: String = node.getAttributeWithName("ImageUrl") ?: ""
    val number: String = node.getAttributeWithName("Number") ?: ""
    val heroImageUrl: String = node.getAttributeWithName("HeroImageUrl") ?: ""
    /**
     * The only nullable field: a missing attribute stays null, so callers must check it.
     */
    val fullFeatureImageUrl: String? = node.getAttributeWithName("FullFeatureImageUrl")
}
