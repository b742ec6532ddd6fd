/*
 * Declares the callback a card list uses to hand its host screen the title bar's colours,
 * visibility and dynamic data.
 */
package com.belravel.nba.mobile.home.cards

import com.belravel.common.android.model.DynamicTitleBarData

/** A screen that hosts a card list: the list styles its title bar from the cards feed's style. */
interface CardListFragmentHost {
    fun applyTitlebarStyling(backgroundColor: Int, tintColor: Int, showTitlebar: Boolean, data: DynamicTitleBarData?)
}
