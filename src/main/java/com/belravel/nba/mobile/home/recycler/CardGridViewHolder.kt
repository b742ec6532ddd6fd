/*
 * Shows a card's list data as a grid of child item views. bind either builds the grid from loaded
 * data, hides the card when the data is an empty list or not a list, or asks the loader to fetch
 * data for this adapter position. setUpGridCard clears the container, then builds horizontal
 * LinearLayout rows of gridNumColumns equal-weight cells, each holding a child view holder bound
 * to a one-item ShadowCard, and pads the last row. Child holders are kept in mGridItems so that
 * onDetachedFromWindow can pass the detach on to each of them.
 */
package com.belravel.nba.mobile.home.recycler

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.belravel.common.android.ui.UiUtils
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.Layout
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.cards.Style

internal class CardGridViewHolder(itemView: View,
                                  private val loader: RecyclerViewDataLoader?) : BaseViewHolder(itemView) {

    /**
     * Holds the child holders from the latest setUpGridCard; it is cleared on each rebuild so
     * detach reaches only the current items.
     */
    private val mGridItems = ArrayList<BaseViewHolder>()

    override fun bind(card: ShadowCard) {
        // When data is null, loadDataFor is called with this position (if a loader exists), and no
        // grid is built during this bind.
        card.data?.let {
            if (it is List<*> && it.isNotEmpty()) {
                setUpGridCard(card)
            } else {
                itemView.visibility = View.GONE
            }
        } ?: loader?.loadDataFor(card, adapterPosition)

        // The background image is applied only for a non-empty URL; the child copies blank it, so
        // only the outer card draws it.
        if(card.style.cardBackgroundImageUrl.isNotEmpty()) {
            updateCardBackgroundImage(card.style.cardBackgroundImageUrl,
                card.style.getCardBGColor(context),
                card.style.getCardBorderColor(context),
                card.style.cardCornerRadius.radiusInDp)
        }
    }

    /**
     * Lays out the card's list data as a grid of item views, one row per gridNumColumns items.
     */
    private fun setUpGridCard(card: ShadowCard) {
        // Clearing the views and the holder list first keeps repeated binds from stacking old
        // rows.
        container?.removeAllViews()
        mGridItems.clear()
        var categoryItemsRow: LinearLayout? = null
        (card.data as? List<*>)?.forEachIndexed { index, item ->
            if (index % card.parameters.gridNumColumns == 0){
                // A new row starts at each index divisible by gridNumColumns; with 3 columns, rows
                // start at indices 0, 3 and 6. Index 0 always starts a row, so categoryItemsRow is
                // set before any item uses it.
                categoryItemsRow = LinearLayout(context)
                val categoryItemsRowLayoutParams = LinearLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT)
                categoryItemsRowLayoutParams.bottomMargin = UiUtils.dpToPixels(10)
                categoryItemsRow?.layoutParams = categoryItemsRowLayoutParams
                categoryItemsRow?.orientation = LinearLayout.HORIZONTAL
                container?.addView(categoryItemsRow)
            }
            // The child holder's view type is resolved from the parent's content type and preset
            // with the true flag, and the child is created against the current row.
            val itemViewHolder =
                    CardsViewHolderFactory.getCardViewHolder(
                                                                categoryItemsRow ?: throw UninitializedPropertyAccessException("categoryItemsRow"),
                                                                PresetItemViewResolver.getResolvedItemViewType(
                                                                                                               card.contentType,
                                                                                                               card.resolvedPreset,
                                                                                                               true
                                                                                                              ),
                                                                null,
                                                                null,
                                                                null,
                                                                null,
                                                                null,
                                                                null
                                                            )
            // Zero width with weight 1 splits the row evenly among its cells.
            val itemParams = LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.WRAP_CONTENT,1f)
            // Every cell except the first in a row gets a 10dp left gap.
            if (index % card.parameters.gridNumColumns != 0)
                itemParams.leftMargin = UiUtils.dpToPixels(10)
            itemViewHolder.itemView.layoutParams = itemParams
            mGridItems.add(itemViewHolder)
            if(card.style.viewShadowVisible){
                itemViewHolder.updateInnerViewElevation(UiUtils.dpToPixels(3).toFloat(),card.style)
            }
            // Each child gets a ShadowCard that forwards the parent's fields, but its data is its
            // single item wrapped in a list and its carousel position is its index.
            itemViewHolder.bind(object : ShadowCard {
                override fun getCardType(): Card.CardType = card.cardType
                override fun getContentType(): Card.ContentType = card.contentType
                override fun getResolvedPreset(): String = card.resolvedPreset
                override fun hasCardHeader(): Boolean? = card.hasCardHeader()
                override fun getLayout(): Layout = card.layout
                override fun getData(): Any? = cardDataToList(item)
                override fun getStartingColumnIndex(): Int = card.startingColumnIndex
                override fun getAnalyticsId(): String = card.analyticsId
                override fun getStyle(): Style {
                    // A copy is changed, so the parent card keeps its image and shadow.
                    return Style(card.style).apply {
                        cardBackgroundImageUrl = ""
                        shadowVisible = false
                    }
                }
                override fun getParameters(): Card.Parameters = card.parameters
                override fun getCarouselPosition(): Int = index
                override fun getAdditionalCardData(): HashMap<String, String> = card.additionalCardData
            })
            categoryItemsRow?.addView(itemViewHolder.itemView)

        }
        // With 7 items and 3 columns, 7 % 3 = 1, so the loop runs over 1..2 and adds two empty
        // weighted views to the last row, keeping the single item at one-third width. When the
        // size divides evenly, nothing is added.
        if(((card.data as? List<*>)?.size?:0)%card.parameters.gridNumColumns > 0)
            for (index in 1..(card.parameters.gridNumColumns-((card.data as? List<*>)?.size?:0)%card.parameters.gridNumColumns)) {
                // pad the last row with empty views so its items keep the column width
                val emptyView = LinearLayout(context)
                emptyView.layoutParams = LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.WRAP_CONTENT,1f)
                (categoryItemsRow ?: throw UninitializedPropertyAccessException("categoryItemsRow")).addView(emptyView)
            }

        // Restores visibility, since an earlier bind with empty data may have set the view to
        // GONE.
        itemView.visibility = View.VISIBLE
    }

    /**
     * Wraps one item in a new one-element list, the form in which the child holders receive their
     * data.
     */
    private fun <T> cardDataToList(data: T): List<T> {
        val list = ArrayList<T>()
        list.add(data)
        return list
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Forwards the detach to every child holder created by the last grid build.
        mGridItems.forEach{
            it.onDetachedFromWindow()
        }
    }
}
