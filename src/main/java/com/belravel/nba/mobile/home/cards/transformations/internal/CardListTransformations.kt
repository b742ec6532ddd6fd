/*
 * Holds list-building helpers for card transformations that hand source items out to cards.
 */
package com.belravel.nba.mobile.home.cards.transformations.internal

import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.sources.Source

/**
 * Adds a card to a list with the next unused item of its source as its data (the source's items
 * are taken in order, each by one card). A card whose source is missing or spent is added without
 * data, to load its own.
 */
internal fun MutableList<Card>.addCardWithData(sources: Map<String, Source>, card: Card) {
    // removeAt(0) takes the item out of the source's list, so the next card with this source gets
    // the following one.
    sources[card.parameters.sourceID]?.data?.takeIf { it.isNotEmpty() }?.let { card.setData(listOf(it.removeAt(0))) }
    add(card)
}
