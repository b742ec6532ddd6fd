/*
 * Declares the popups a card list asks its host to show. The category editor receives both the
 * full and the chosen category lists, together with every colour the card draws with, so the popup
 * can match the card it edits.
 */
package com.belravel.nba.mobile.home.cards

import com.belravel.nba.mobile.home.data.TopCategoriesCardItem

/**
 * The popups a card list shows over its cards: the editor of a top-categories card's choice (all
 * categories, the chosen ones, the card's colours and list position; the B form for the F6B card)
 * and a plain message.
 */
interface RedesignCardsListPopup {
    fun showEditCategoriesPopup(
        allCategories: ArrayList<TopCategoriesCardItem>, selectedCategories: ArrayList<TopCategoriesCardItem>, borderColor: Int,
        cardBackgroundColor: Int, cardPrimaryTintColor: Int, cardPrimaryTextColor: Int, cardSecondaryTextColor: Int,
        cardSecondaryTintColor: Int, cardTertiaryTintColor: Int, cardThirdTextColor: Int, position: Int, isF6B: Boolean
    )

    fun showMessagePopup(title: String, message: String)
}
