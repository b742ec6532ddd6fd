/*
 * Wraps an XML node and reads its image URL, alt text and link URL once, at construction.
 */
package com.belravel.nba.mobile.home.data

import com.belravel.common.android.xml.Node

data class CTA(val node: Node) {
    val imageUrl: String = node.getTextForChild("ImageUrl")
    val altText: String = node.getTextForChild("AltText")
    val url: String = node.getTextForChild("Url")
}
