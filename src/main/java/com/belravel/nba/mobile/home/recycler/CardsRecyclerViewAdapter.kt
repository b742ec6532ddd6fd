/*
 * Renders a card array in a RecyclerView. setCards drops the cards that have no view type, and
 * each remaining card gets a holder chosen by its card type, columns, content type and preset.
 * CardsViewHolderFactory builds every holder and receives this adapter twice, as cache provider
 * and as data provider. The position-keyed maps keep holder state such as selections, web views
 * and pager positions beyond one holder's life. loader and popup must be set before the first
 * holder is made, because they are passed in at creation; the fragment and injected parameters are
 * read through getters later.
 */
package com.belravel.nba.mobile.home.recycler

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.belravel.integrations.jalvilix.model.play.PlaybackUrlData
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.RedesignCardsListPopup
import com.belravel.nba.mobile.home.cards.pager.CustomViewPagerAdapter
import com.belravel.nba.mobile.home.recycler.inlineaudioplayer.InlineAudioManager
import com.belravel.nba.mobile.home.recycler.inlineaudioplayer.InlineAudioPlayer

/**
 * The cards of a list, each by the holder of its view type: a carousel or pager card of a content
 * type without a carousel of its own is the carousel card, a card of several grid columns the grid
 * card, any other the holder that PresetItemViewResolver gives its content type and preset (a card
 * it gives no view type is not shown). It keeps the per-position state the holders keep outside
 * themselves, and hands them the list's screen, fragment, injected parameters and inline audio
 * player, its loader and its popup.
 */
class CardsRecyclerViewAdapter(
    context: Context,
    private val activity: FragmentActivity?,
    private val analyticsMajor: String?,
    leagueParam: String?
) : RecyclerView.Adapter<BaseViewHolder>(), ViewHolderCacheProvider, MiscDataProvider {

    /**
     * Holds only the cards that are shown, so adapter positions index it directly.
     */
    private var cards: Array<Card> = emptyArray()
    var loader: RecyclerViewDataLoader? = null
    var popup: RedesignCardsListPopup? = null
    var parentFragment: Fragment? = null
    var injected: Map<String, String>? = null

    /**
     * These maps are keyed by adapter position.
     */
    override val f13StatsSelectionCache = HashMap<Int, Int>()
    override val f22teamSelectionCache = HashMap<Int, Int>()
    override val g50teamSelectionCache = HashMap<Int, Int>()
    override val h15ProfileImageCache = HashMap<Int, Bitmap?>()
    override val h16SSOFormCache = HashMap<Int, Map<String, String>>()
    override val webViewMap = HashMap<Int, WebView>()
    /**
     * Always null in this adapter.
     */
    override val playbackData: PlaybackUrlData? = null
    override val viewPagerAdapterMap = HashMap<Int, CustomViewPagerAdapter>()
    override val viewPagerScrollPositionMap = HashMap<Int, Int>()

    fun setCards(cards: Array<Card>) {
        // Example: of 5 cards, if one resolves to 0 the list has 4 items, and position 3 is the
        // fifth card.
        this.cards = cards.filter { viewTypeOf(it) != 0 }.toTypedArray()
    }

    private fun viewTypeOf(card: Card): Int = when {
        // Checked first, so a multi-column carousel card still gets the carousel holder.
        card.cardType != Card.CardType.Single && !PresetItemViewResolver.isCustomCarousel(card.contentType) -> CardsViewHolderFactory.TYPE_NEW_CAROUSEL
        // Only single cards reach this check.
        card.parameters.gridNumColumns > 1 -> CardsViewHolderFactory.TYPE_GRID
        else -> PresetItemViewResolver.getResolvedItemViewType(card.contentType, card.resolvedPreset)
    }

    override fun getItemCount(): Int = cards.size

    override fun getItemViewType(position: Int): Int = viewTypeOf(cards[position])

    /**
     * This adapter serves as both cache and data provider; the last argument is null.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        CardsViewHolderFactory.getCardViewHolder(parent, viewType, analyticsMajor, loader, popup, this, this, null)

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) = holder.bind(cards[position])

    override fun onViewAttachedToWindow(holder: BaseViewHolder) = holder.onAttachedToWindow()

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) = holder.onDetachedFromWindow()

    override fun getActivityRef(): FragmentActivity? = activity

    override fun getParentFragmentRef(): Fragment? = parentFragment

    override fun getInjectedParameters(): Map<String, String>? = injected

    /**
     * The single InlineAudioPlayer object, shared by every list.
     */
    override fun getInlineAudioManager(): InlineAudioManager = InlineAudioPlayer
}
