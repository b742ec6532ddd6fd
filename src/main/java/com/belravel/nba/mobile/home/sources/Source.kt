/*
 * Reads the content type and path from the XML node once, at construction, and keeps a data slot
 * that stays null until something assigns it. The companion's key is the enum constant's name, so
 * two sources of the same content type share one key.
 */
package com.belravel.nba.mobile.home.sources

import com.belravel.common.android.xml.Node
import com.belravel.nba.mobile.home.cards.Card

/**
 * A data source of a card list, `<Source ContentType="Media" Path="/Media"/>`: cards of its content
 * type that name no path of their own take their items from it, in order ([data], once loaded).
 */
class Source(node: Node) {
    val contentType: Card.ContentType = Card.ContentType.fromString(node.getAttributeWithName("ContentType"))
    /**
     * A missing Path attribute becomes the empty string, never null.
     */
    val path: String = node.getAttributeWithName("Path") ?: ""
    var data: MutableList<Any>? = null

    companion object {
        /** The key under which a list keeps the source of a content type, and that its cards name. */
        fun keyForContentType(contentType: Card.ContentType): String = contentType.name
    }
}
