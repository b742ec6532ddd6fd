/*
 * Turns prebuilt card holders into ViewPager pages. The caller adds holders one by one, and each
 * page binds its holder to an ItemCard that wraps the matching data item. ItemCard forwards
 * everything to the parent card except its data, which is a one-item list, and its carousel
 * position. This lets holders written for whole cards render single items. The card's data is read
 * once at construction, so replacing it afterwards does not reach the pages.
 */
package com.belravel.nba.mobile.home.cards.pager

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.Layout
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.cards.Style
import com.belravel.nba.mobile.home.recycler.BaseViewHolder

/**
 * The pages of a carousel card: one holder per item of the card's data, each bound, when its page
 * is made, to an inner card holding just its item; a page takes pageWidth of the pager's width.
 */
class CustomViewPagerAdapter(private val pageWidth: Float, private val card: ShadowCard) : PagerAdapter() {
    val viewsList = ArrayList<BaseViewHolder>()
    /**
     * Data that is not a list, including null before loading, gives an empty list. Every page then
     * binds to a null item.
     */
    val dataItems: List<*> = card.data as? List<*> ?: emptyList<Any>()

    fun addView(holder: BaseViewHolder) {
        viewsList.add(holder)
        // Notifying on each add lets the pager pick up the new page count at once.
        notifyDataSetChanged()
    }

    /**
     * The page count follows the holders, not the data, so a holder past the data's end gets a
     * null item.
     */
    override fun getCount(): Int = viewsList.size

    override fun getPageWidth(position: Int): Float = pageWidth

    /**
     * Pages are keyed by their view, because instantiateItem returns the holder's itemView.
     */
    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val holder = viewsList[position]
        // Binding on every instantiate refreshes a page that the pager destroyed and then made
        // again.
        holder.bind(ItemCard(card, dataItems.getOrNull(position), position))
        (holder.itemView.parent as? ViewGroup)?.removeView(holder.itemView)
        container.addView(holder.itemView)
        return holder.itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        // Only the view is removed; the holder stays in viewsList for reuse.
        container.removeView(item as View)
    }

    /** An item of a carousel card standing as a card of its own. */
    private class ItemCard(private val card: ShadowCard, private val item: Any?, private val position: Int) : ShadowCard {
        override fun getCardType(): Card.CardType = card.cardType
        override fun getContentType(): Card.ContentType = card.contentType
        override fun getResolvedPreset(): String = card.resolvedPreset
        override fun hasCardHeader(): Boolean? = card.hasCardHeader()
        override fun getLayout(): Layout = card.layout
        /**
         * Wrapping the item in a list keeps the list shape that holders expect of card data.
         */
        override fun getData(): Any? = listOf(item)
        override fun getStartingColumnIndex(): Int = card.startingColumnIndex
        override fun getAnalyticsId(): String = card.analyticsId
        override fun getStyle(): Style = card.style
        override fun getParameters(): Card.Parameters = card.parameters
        override fun getCarouselPosition(): Int = position
        override fun getAdditionalCardData(): HashMap<String, String> = card.additionalCardData
    }
}
