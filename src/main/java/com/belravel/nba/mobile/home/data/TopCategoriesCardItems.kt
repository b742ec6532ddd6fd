/*
 * Reads a top-categories card's categories, in feed order, into data class items.
 */
package com.belravel.nba.mobile.home.data

import com.belravel.common.android.xml.Node

/** The categories of a top-categories card, `<TopCategories><Category Id Title ImageURL/>...</TopCategories>`. */
class TopCategoriesCardItems(node: Node) {
    /**
     * A missing Id or Title becomes an empty string, while ImageURL stays null, so only the image
     * may be absent.
     */
    val categories: ArrayList<TopCategoriesCardItem> =
        ArrayList(node.getChildrenWithName("Category").map { TopCategoriesCardItem(it.getAttributeWithName("Id") ?: "", it.getAttributeWithName("Title") ?: "", it.getAttributeWithName("ImageURL")) })
}

/** A category of the card (kept as JSON in the user's selection). */
data class TopCategoriesCardItem(val id: String, val title: String, val imageURL: String?)
