/*
 * Builds the pipe-separated strings that identify cards in analytics and forwards card events to
 * AnalyticsManager. It holds no state, so every function depends only on its arguments.
 */
package com.belravel.nba.mobile.analytics.cardsredesign

import com.belravel.common.android.analytics.AnalyticsManager
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.data.TopCategoriesCardItem

/**
 * Analytics of the redesigned cards: the type minor that names a card and its item
 * ("Media|news|2|m1": content type, card analytics id, place in its collection, item id), and the
 * card events, reported through [AnalyticsManager].
 */
object RedesignAnalyticsManager {
    /**
     * A null itemId becomes an empty last field, so the string always has four fields: Media,
     * news, 2 and null give "Media|news|2|".
     */
    fun buildAnalyticsTypeMinor(contentType: Card.ContentType, cardAnalyticsId: String, cardOrderInCollection: Int, itemId: String?): String =
        "${contentType.name}|$cardAnalyticsId|$cardOrderInCollection|${itemId ?: ""}"

    fun buildAnalyticsTypeMinorForTopCategoryCardImp(cardAnalyticsId: String): String = "TopCategory|$cardAnalyticsId|IMP"

    fun buildAnalyticsTypeMinorForTopCategoryCardClick(cardAnalyticsId: String, buttonID: String): String = "TopCategory|$cardAnalyticsId|$buttonID"

    /**
     * Sends the ids joined by commas with no spaces, in list order: ids a and b give "a,b". An
     * empty list sends an empty string.
     */
    fun reportCurrSelectedCategories(categories: ArrayList<TopCategoriesCardItem>, appId: String) =
        AnalyticsManager.registerAction("TOP_CATEGORIES", categories.joinToString(",") { it.id }, "CARDS", appId)

    fun reportCardClickEvent(major: String?, minor: String?, typeMinor: String?, appId: String) =
        AnalyticsManager.registerCardViewClickEvent(major, minor, typeMinor, appId)

    /**
     * The item ids are not replaced when null, so a Kotlin string template writes them as the text
     * null, unlike the empty field in buildAnalyticsTypeMinor.
     */
    fun reportA14CardImpressionEvent(major: String?, minor: String?, firstItemId: String?, secondItemId: String?, appId: String, cardAnalyticsId: String) =
        AnalyticsManager.registerEvent(major, minor, "A14|$cardAnalyticsId|$firstItemId|$secondItemId", appId)
}
