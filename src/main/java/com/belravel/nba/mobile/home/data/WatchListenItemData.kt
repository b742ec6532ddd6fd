/*
 * Reads the feed's items in order from the Items wrapper and exposes them as a read-only list.
 */
package com.belravel.nba.mobile.home.data

import com.belravel.common.android.xml.Node

/** The watch/listen feed: `<WatchListen><Items><Item .../>...</Items></WatchListen>`. */
class WatchListenItemData(node: Node) {
    private val watchListenItems = node.getChildWithName("Items").getChildrenWithName("Item").map { WatchListenItem(it) }

    fun getwatchListenItems(): List<WatchListenItem> = watchListenItems
}
