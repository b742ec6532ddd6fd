/*
 * Reads one preset override from a style node and decides whether it applies.
 */
package com.belravel.nba.mobile.home.cards

import com.belravel.common.android.xml.Node
import com.belravel.nba.mobile.util.config.Config

/**
 * A style's `<Preset OverrideCondition="TABLET">B7</Preset>`: the preset used instead of the
 * default one when its condition holds (TABLET: the app runs as the tablet app).
 */
class CardPreset(node: Node) : Comparable<CardPreset> {
    /**
     * A missing OverrideCondition becomes empty, which never equals TABLET, so applies() is always
     * false for it.
     */
    val condition: String = node.getAttributeWithName("OverrideCondition") ?: ""
    val preset: String = node.text

    fun applies(): Boolean = condition.equals("TABLET", ignoreCase = true) && Config.isTabletApp

    /**
     * Presets sort by plain string order of their conditions, so an empty condition sorts first.
     */
    override fun compareTo(other: CardPreset): Int = condition.compareTo(other.condition)
}
