/*
 * Reads one watch/listen item from its node into public fields, keeping the fence flag and the
 * home-market mode private behind query methods. Type must match an enum name exactly, and the
 * market mode comes from BaseConfig.MarketMode.fromString.
 */
package com.belravel.nba.mobile.home.data

import com.belravel.common.android.util.YCUrl
import com.belravel.common.android.util.config.BaseConfig
import com.belravel.common.android.xml.Node

/**
 * An item of the watch/listen feed: `<Item Id Type Text ImageUrl Url Unavailable UnavailableAlertTitle
 * UnavailableAlertMessage IsFenced InHomeMarket FenceAlertTitle FenceAlertMessage/>`; a Type it does not name
 * reads as null. A radio item's market is InHomeMarket: "I" in the home market, "O" out of it, else unknown.
 */
class WatchListenItem(node: Node) {
    enum class Type { HEADER, BUTTON, RADIO_BUTTON, BODY }

    val id: String? = node.getAttributeWithName("Id")
    /**
     * The match is case-sensitive, so "button" or a missing Type gives null.
     */
    val type: Type? = Type.values().firstOrNull { it.name == node.getAttributeWithName("Type") }
    val text: String? = node.getAttributeWithName("Text")
    /**
     * A missing ImageUrl becomes empty, while Id and Text stay null.
     */
    val imageUrl: String = node.getAttributeWithName("ImageUrl") ?: ""
    /**
     * A YCUrl is built even when Url is missing.
     */
    val ycUrl: YCUrl = YCUrl(node.getAttributeWithName("Url"))

    @JvmField val unavailable: Boolean = node.getBooleanAttributeWithName("Unavailable")
    @JvmField val unavailableAlertTitle: String? = node.getAttributeWithName("UnavailableAlertTitle")
    @JvmField val unavailableAlertMessage: String? = node.getAttributeWithName("UnavailableAlertMessage")
    @JvmField val fenceAlertTitle: String = node.getAttributeWithName("FenceAlertTitle") ?: ""
    @JvmField val fenceAlertMessage: String = node.getAttributeWithName("FenceAlertMessage") ?: ""
    private val fenced = node.getBooleanAttributeWithName("IsFenced")
    private val market = BaseConfig.MarketMode.fromString(node.getAttributeWithName("InHomeMarket"))

    fun isStreamFenced(): Boolean = fenced

    fun marketStatusForStream(): BaseConfig.MarketMode = market

    /**
     * False only for UNKNOWN, so IN_MARKET and every other known mode count as known.
     */
    fun marketStatusKnownForStream(): Boolean = market != BaseConfig.MarketMode.UNKNOWN

    /**
     * An unknown market reads as not in market, so check marketStatusKnownForStream first to tell
     * the two apart.
     */
    fun inMarketForStream(): Boolean = market == BaseConfig.MarketMode.IN_MARKET
}
