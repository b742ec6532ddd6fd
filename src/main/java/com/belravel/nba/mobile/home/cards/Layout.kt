/*
 * Reads a card's optional height from its layout node; a missing or non-numeric Height gives a
 * null size.
 */
package com.belravel.nba.mobile.home.cards

import com.belravel.common.android.xml.Node

/** A card's `<Layout Height="250"/>`: its height in dp, when it gives one. */
class Layout(node: Node) {
    val size: Size? = node.getAttributeWithName("Height")?.toIntOrNull()?.let { Size(it) }

    class Size(val height: Int)
}
