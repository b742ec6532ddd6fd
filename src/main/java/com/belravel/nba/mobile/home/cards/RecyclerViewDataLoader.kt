/*
 * Declares the hook a card list uses to fetch a card's data by list position.
 */
package com.belravel.nba.mobile.home.cards

/** Loads a card's data for the holder at a list position; the list binds the card again once it has it. */
interface RecyclerViewDataLoader {
    fun loadDataFor(card: ShadowCard, position: Int)
}
