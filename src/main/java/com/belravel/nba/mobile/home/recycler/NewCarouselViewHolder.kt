/*
 * Binds a home-screen carousel card in one of two modes. When magnification is off and the card is
 * not a Pager, one item view per data entry goes straight into a horizontal scroll container.
 * Otherwise a ViewPager is rebuilt and fed by a CustomViewPagerAdapter. Adapters and each pager's
 * last selected page live in maps from the cache provider, keyed by adapter position, so a later
 * bind at the same position can restore the pager. Each mode keeps the PageControl dots in step
 * through its own scroll or page-change listener, and schedule cards then jump to the game flagged
 * as default.
 */
package com.belravel.nba.mobile.home.recycler

import android.app.Activity
import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.ui.UiUtils
import com.belravel.common.android.util.DLog
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.Layout
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.cards.Style
import com.belravel.nba.mobile.home.cards.carousel.ReactiveHorizontalScrollView
import com.belravel.nba.mobile.home.cards.pager.CarouselTransformer
import com.belravel.nba.mobile.home.cards.pager.CustomViewPagerAdapter
import com.belravel.nba.mobile.home.cards.pager.PageControl
import com.belravel.nba.mobile.home.cards.ui.WrapContentViewPager
import com.belravel.nba.mobile.schedule.data.ScheduleGame
import com.belravel.nfl.titans.R

/**
 * The cache provider must be non-null; the init block throws IllegalArgumentException otherwise,
 * before any view lookup.
 */
class NewCarouselViewHolder(
    itemView: View,
    private val loader: RecyclerViewDataLoader?,
    viewHolderCache: ViewHolderCacheProvider?
) : BaseViewHolder(itemView) {

    /**
     * Assigned only by setUpViewPager, which replaces it with a new pager each time;
     * setupViewPagerFromCache checks isInitialized before touching it.
     */
    private lateinit var viewPager: ViewPager
    /**
     * Holds the adapter last restored from the cache, so onDetachedFromWindow can pass the detach
     * on to that adapter's inner holders.
     */
    private var mViewPagerAdapter: CustomViewPagerAdapter? = null

    /**
     * Refreshed at the start of every bind and read by getPageWidthForPreset, which returns full
     * width whenever it is true.
     */
    private var magnificationEffectEnabled = true
    private val viewPagerContainer: ViewGroup
    private val pageControl: PageControl
    /**
     * Shared with the cache provider, so entries outlive this holder and are keyed by
     * adapterPosition, not by card identity.
     */
    private val viewPagerAdapterMap: MutableMap<Int, CustomViewPagerAdapter>
    /**
     * Page index last selected per adapter position, written by the page-change listener and read
     * back when a cached adapter is restored.
     */
    private val viewPagerCurrentItemMap: MutableMap<Int, Int>

    /**
     * Kotlin smart-casts viewHolderCache to non-null after the throw, which lets the two map
     * fields below be read without null checks.
     */
    init {
        if (viewHolderCache == null) {
            throw IllegalArgumentException("Must provide viewpager cache")
        }
        viewPagerContainer = itemView.findViewById(R.id.card_new_carousel_viewpager_container)
        pageControl = itemView.findViewById(R.id.card_media_carousel_viewpager_page_control)
        viewPagerAdapterMap = viewHolderCache.viewPagerAdapterMap
        viewPagerCurrentItemMap = viewHolderCache.viewPagerScrollPositionMap
    }

    private val scrollViewContainer: ViewGroup = itemView.findViewById(R.id.card_new_carousel_scroll_view_container)
    private val horizontalScrollView: ReactiveHorizontalScrollView = itemView.findViewById(R.id.card_new_carousel_scroll_view)

    override fun bind(card: ShadowCard) {
        cardView.isRedesignCarouselCard = true
        magnificationEffectEnabled = card.style.magnificationEffectEnabled

        // With no data yet, a load is requested, and the card shows a cached adapter for this
        // position if one exists or is hidden if not.
        if (card.data == null) {
            // First load with no data
            loader?.loadDataFor(card, adapterPosition)
            // Use the cached data if present
            setupViewPagerFromCache(card.style)
        } else {
            // A non-list or empty list hides the card entirely; a later bind with items makes it
            // visible again.
            if (card.data is List<*> && (card.data as List<*>).isNotEmpty()) {
                viewPagerAdapterMap[adapterPosition]?.dataItems
                card.data as List<*>

                // For example, magnification off with a non-Pager type takes the scroll-view
                // branch, while a Pager type or magnification on takes the pager branch.
                if ((card.style.magnificationEffectEnabled.not() && card.cardType != Card.CardType.Pager)) {
                    //new carousel is being used
                    horizontalScrollView.show()
                    viewPagerContainer.hide()
                    itemView.visibility = View.VISIBLE

                    populateItemsInHorizontalSV(card)
                } else {
                    //old viewpager carousel logic should be used
                    setUpViewPager(card.style)
                    // The fresh adapter is stored before setupViewPagerFromCache runs, so the
                    // cache lookup finds it and attaches it to the pager just built.
                    viewPagerAdapterMap[adapterPosition] = createNewViewPagerAdapter(card)

                    setupViewPagerFromCache(card.style)
                    viewPagerContainer.show()
                    horizontalScrollView.hide()
                }

                // Runs after the views or pager items exist, because it scrolls to a child view or
                // sets a pager index.
                if (card.contentType == Card.ContentType.GameSchedule) {
                    scrollToDefaultItem(card)
                }
            } else {
                itemView.visibility = View.GONE
            }
        }

        // The background image is applied only when a URL is set; an empty URL leaves the card
        // background untouched.
        if (card.style.cardBackgroundImageUrl.isNotEmpty()) {
            updateCardBackgroundImage(card.style.cardBackgroundImageUrl,
                card.style.getCardBGColor(context),
                card.style.getCardBorderColor(context),
                card.style.cardCornerRadius.radiusInDp
            )
        }

    }

    /**
     * Old children are removed first, so a rebind rebuilds the whole row instead of appending to
     * it; nothing happens for non-list or empty data.
     */
    private fun populateItemsInHorizontalSV(card: ShadowCard) {
        (card.data as? List<*>)?.let { list ->
            if (list.isNotEmpty()) {
                scrollViewContainer.removeAllViews()

                //Add items to container view
                list.forEachIndexed { index, cardData ->
                    run {
                        // A new inner holder is created for each item on every bind; a null result
                        // skips that item but still leaves it counted in the dots.
                        CardsViewHolderFactory.getCardViewHolder(
                            scrollViewContainer,
                            PresetItemViewResolver.getResolvedItemViewType(card.contentType, card.resolvedPreset, true),
                            null,
                            null,
                            null,
                            null,
                            null,
                            null
                        )?.let { innerItemVH ->

                            // Fixed elevation for the item's shadow
                            if (card.style.viewShadowVisible) {
                                // Shadow elevation is a fixed 3dp, applied only when the style
                                // asks for view shadows.
                                innerItemVH.updateInnerViewElevation(UiUtils.dpToPixels(3).toFloat(), card.style)
                            }

                            innerItemVH.bind(object : ShadowCard {
                                override fun getData(): Any? {
                                    // The inner holder receives a one-element list holding just
                                    // this item.
                                    return cardDataToList(cardData)
                                }

                                override fun getStyle(): Style {
                                    // A copy is changed, so the outer card keeps its background
                                    // image and shadow.
                                    return Style(card.style).apply {
                                        cardBackgroundImageUrl = ""
                                        shadowVisible = false
                                    }
                                }

                                override fun getCardType(): Card.CardType = card.cardType

                                override fun getContentType(): Card.ContentType = card.contentType

                                override fun getParameters(): Card.Parameters = card.parameters

                                override fun getLayout(): Layout = card.layout

                                override fun getResolvedPreset(): String = card.resolvedPreset

                                override fun hasCardHeader(): Boolean = card.hasCardHeader()

                                override fun getStartingColumnIndex(): Int = card.startingColumnIndex

                                override fun getAnalyticsId(): String = card.analyticsId

                                // The item's index in the data list becomes its carousel position.
                                override fun getCarouselPosition(): Int = index

                                override fun getAdditionalCardData(): HashMap<String, String> = card.additionalCardData
                            })

                            // Item widths are fractions of the full display width, not of this
                            // card's width.
                            val metrics = DisplayMetrics()
                            (context as Activity).windowManager.defaultDisplay.getMetrics(metrics)

                            val height = metrics.heightPixels
                            val width = metrics.widthPixels

                            val params = innerItemVH.itemView.layoutParams as ViewGroup.MarginLayoutParams
                            // This branch runs only with magnification off and a non-Pager type,
                            // so the preset table applies: a 1080 px wide display with preset "B7"
                            // gives 1080 × 0.6 = 648 px.
                            params.width = (width * getPageWidthForPreset(card.cardType, card.resolvedPreset)).toInt()

                            // Items after the first are spaced by a 10dp end margin on the
                            // previous item; the last item has none.
                            if (index != list.size - 1) {
                                params.marginEnd = UiUtils.dpToPixels(10)
                            }

                            //Add cardHolder view
                            scrollViewContainer.addView(innerItemVH.itemView)
                        }
                    }
                }
                // One dot per data entry, counted from the list rather than from the views
                // actually added.
                pageControl.numberOfDots = list.size
                pageControl.updateStyling(
                    card.style.getCardPrimaryTintColor(context),
                    card.style.getCardSecondaryTextColor(context)
                )
                pageControl.visibility = if (card.style.showPageControl) View.VISIBLE else View.GONE

                // Setting the listener on each bind replaces the previous one, so dots follow the
                // current row only.
                horizontalScrollView.setOnScrollListener(object : ReactiveHorizontalScrollView.OnScrollListener {
                    override fun onScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                        // Moves the dots only when some item is fully in view; mid-scroll
                        // positions with no whole item leave the selection as it was.
                        val index = getVisibleView(scrollViewContainer)
                        if (index >= 0) {
                            pageControl.setSelected(index)
                        }
                    }
                })
            }
        }
    }

    /**
     * Returns the index of the first child whose whole horizontal extent lies inside the scroll
     * view's drawing rect, or -1. The drawing rect is in scrolled coordinates, so with scrollX 0
     * and a 1080 px viewport the bounds are 0..1080, and a first child at x 0, 648 px wide, gives
     * 0.
     */
    private fun getVisibleView(layout: ViewGroup): Int {
        val scrollBounds = Rect()
        // The cast requires the container's direct parent to be a HorizontalScrollView.
        val parent = layout.parent as HorizontalScrollView
        parent.getDrawingRect(scrollBounds)

        for (i in 0 until layout.childCount) {
            val view: View = layout.getChildAt(i)
            val left = view.x
            val right = left + view.width
            if (scrollBounds.right >= right && scrollBounds.left <= left) {
                return i
            }
        }
        return -1
    }


    //ViewPager code

    private fun setupViewPagerFromCache(style: Style) {
        // A fresh holder bound before its card has data has no pager yet.
        if (!::viewPager.isInitialized) setUpViewPager(style)
        // `also` returns the non-null adapter, so the elvis branch runs only when the map has no
        // entry for this position.
        viewPagerAdapterMap[adapterPosition]?.also { cachedAdapter ->
            // Set adapter from cache
            mViewPagerAdapter = cachedAdapter

            viewPager.adapter = cachedAdapter

            pageControl.numberOfDots = cachedAdapter.count
            pageControl.updateStyling(
                style.getCardPrimaryTintColor(context),
                style.getCardSecondaryTextColor(context)
            )
            pageControl.visibility = if (style.showPageControl) View.VISIBLE else View.GONE

            // Restore the last scroll position saved for this adapter position
            if (viewPagerCurrentItemMap.containsKey(adapterPosition)) {
                viewPager.currentItem = viewPagerCurrentItemMap[adapterPosition]!!
            }

            // Clearing first stops rebinds from stacking listeners. The listener reads
            // adapterPosition when a page is selected, not when it is added.
            viewPager.clearOnPageChangeListeners()
            viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    viewPagerCurrentItemMap[adapterPosition] = position
                    pageControl.setSelected(position)
                }
            })

            viewPager.visibility = View.VISIBLE
            itemView.visibility = View.VISIBLE
        } ?: apply {
            // No adapter cached for this position, so hide the card
            viewPager.visibility = View.GONE
            itemView.visibility = View.GONE
        }
    }

    /**
     * Empties the container and builds a fresh WrapContentViewPager on each call, so any previous
     * pager and its adapter are dropped.
     */
    private fun setUpViewPager(style: Style) {
        viewPagerContainer.removeAllViews()
        viewPager = WrapContentViewPager(context)
        viewPager.apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
        viewPagerContainer.addView(viewPager)

        // With magnification, 40dp side padding plus clipToPadding false leaves neighbouring pages
        // peeking in around the transformed centre page. The plain setup uses raw pixel values for
        // margin and padding, not dp.
        if (style.magnificationEffectEnabled) {
            viewPager.setPadding(UiUtils.pixelsFromDips(40, context), 0, UiUtils.pixelsFromDips(40, context), 0)
            viewPager.pageMargin = UiUtils.pixelsFromDips(20, context)
            viewPager.clipToPadding = false
            viewPager.setPageTransformer(false, CarouselTransformer(context))
        } else {
            viewPager.pageMargin = 15
            viewPager.clipToPadding = true
            viewPager.setPadding(5, 0, 5, 0)
            viewPager.setPageTransformer(false, null)
        }

    }

    /**
     * The page width is passed in together with the card, and then one inner holder is added per
     * data item.
     */
    private fun createNewViewPagerAdapter(card: ShadowCard): CustomViewPagerAdapter {
        val pageWidth = getPageWidthForPreset(card.cardType, card.resolvedPreset)
        val viewPagerAdapter = CustomViewPagerAdapter(pageWidth, card)
        populateAdapterByContentType(card, viewPagerAdapter)
        return viewPagerAdapter
    }

    private fun populateAdapterByContentType(card: ShadowCard, adapter: CustomViewPagerAdapter) {
        val data = card.data as? List<*>
        data?.also {
            if (it.isNotEmpty()) {
                for (i in 0 until it.size) {
                    // Holders are inflated against the viewPager as parent. A null holder is
                    // skipped, so the adapter count can be lower than the list size.
                    CardsViewHolderFactory.getCardViewHolder(
                        viewPager,
                        PresetItemViewResolver.getResolvedItemViewType(card.contentType, card.resolvedPreset, true),
                        null,
                        null,
                        null,
                        null,
                        null,
                        null
                    )?.also { cardViewHolder ->


                        if (card.style.viewShadowVisible) {
                            cardViewHolder.updateInnerViewElevation(UiUtils.dpToPixels(3).toFloat(), card.style)
                        }
                        adapter.addView(cardViewHolder)
                    }
                }
            }
        }
    }

    /**
     * A Pager type or magnification gives a full-width page. Otherwise each preset maps to a
     * fraction of screen width, with 0.7 for any preset not listed.
     */
    private fun getPageWidthForPreset(type: Card.CardType, preset: String): Float {
        return if (type == Card.CardType.Pager || magnificationEffectEnabled) {
            1f
        } else {
            when (preset) {
                "G51" -> 0.45f
                "D21" -> 0.27f
                "D14" -> 0.45f
                "D2" -> 0.3f
                "B7" -> 0.6f
                else -> 0.7f
            }
        }
    }


    /**
     * Scans every item and acts on each one flagged as default, so when several are flagged the
     * last one decides the final position.
     */
    private fun scrollToDefaultItem(card: ShadowCard) {
        val data = card.data as List<ScheduleGame>
        for (index in 0 until data.size) {
            if (data[index].isDefault) {
                DLog.d("Test", "Viewpager scroll set")

                if ((card.style.magnificationEffectEnabled.not() && card.cardType != Card.CardType.Pager)) {
                    //new carousel is being used
                    horizontalScrollView.post {
                        // Posting defers the scroll until the row is laid out, so the child's left
                        // offset is known; the offset comes from the container's child at the data
                        // index.
                        horizontalScrollView.smoothScrollTo(scrollViewContainer.getChildAt(index).left, 0)
                    }
                } else
                {
                    viewPager.currentItem = index
                }
            }
        }
    }

    /**
     * Only holders owned by the last cached pager adapter get the detach; holders in the
     * scroll-view row are not tracked here.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mViewPagerAdapter?.also { adapter ->
            adapter.viewsList.forEach { viewHolder -> viewHolder.onDetachedFromWindow() }
        }
    }

    /**
     * Wraps a single carousel item so inner holders can bind it as list data.
     */
    private fun <T> cardDataToList(data: T): List<T> {
        val list = ArrayList<T>()
        list.add(data)
        return list
    }
}
