package com.belravel.nba.mobile.home.data

import com.belravel.common.android.xml.Node

/** An item of the watch/listen feed: `<Item Id Type Text ImageUrl Url/>`; a Type other than HEADER or RADIO_BUTTON reads as null. */
class WatchListenItem(node: Node) {
    enum class Type { HEADER, RADIO_BUTTON }

    val id: String? = node.getAttributeWithName("Id")
    val type: Type? = Type.values().firstOrNull { it.name == node.getAttributeWithName("Type") }
    val text: String? = node.getAttributeWithName("Text")
    val imageUrl: String = node.getAttributeWithName("ImageUrl") ?: ""
    val ycUrl: String? = node.getAttributeWithName("Url")
}
