package com.belravel.nba.mobile.statistics.data

import com.belravel.common.android.xml.Node

/** A player of the roster feed: `<Player Id Name PositionLong Number HeroImageUrl FullFeatureImageUrl/>`. */
class StatisticsPlayer(node: Node) {
    val id: String = node.getAttributeWithName("Id") ?: ""
    val name: String = node.getAttributeWithName("Name") ?: ""
    val positionLong: String = node.getAttributeWithName("PositionLong") ?: ""
    val number: String = node.getAttributeWithName("Number") ?: ""
    val heroImageUrl: String = node.getAttributeWithName("HeroImageUrl") ?: ""
    val fullFeatureImageUrl: String? = node.getAttributeWithName("FullFeatureImageUrl")
}
