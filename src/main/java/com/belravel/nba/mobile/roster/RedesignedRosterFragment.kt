/*
 * Shows a team roster as a swipeable carousel of player cards and lets the user filter the cards
 * by position through a dropdown. It gives the loading base class the RosterData type and the
 * "/Team/Players" path. onCreateView inflates the layout and caches its views and the inflater,
 * and onDataAvailable then builds one card per player and wires the click handlers. The click
 * handlers share the full player list, the selected category and the dropdown visibility flag.
 * Choosing a category rebuilds the adapter from the full list, so onCreateView must run before any
 * card is built.
 */
package com.belravel.nba.mobile.roster

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.squareup.picasso.Picasso
import com.belravel.common.android.loading.RxLoadingFragment
import com.belravel.common.android.ui.getStyledRectangleDrawable
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.nba.mobile.home.cards.ui.AnalyticsReportingCardView
import com.belravel.nba.mobile.home.cards.ui.WrapContentViewPager
import com.belravel.nba.mobile.home.data.RosterData
import com.belravel.nba.mobile.roster.adapter.RedesignViewPagerAdapter
import com.belravel.nba.mobile.statistics.data.StatisticsPlayer

import com.belravel.nfl.titans.R

import rx.Observable

class RedesignedRosterFragment : RxLoadingFragment<RosterData>() {
    companion object {
        /**
         * Bundle keys for the two analytics strings, written by newInstance and read back in
         * onCreate.
         */
        const val MAJOR_RESOURCE = "majorResource"
        const val MINOR_RESOURCE = "minorResource"

        @JvmStatic
        fun newInstance(analyticsMajor: String, analyticsMinor: String): RedesignedRosterFragment {
            val fragment = RedesignedRosterFragment()
            fragment.arguments = Bundle().apply {
                putString(MAJOR_RESOURCE, analyticsMajor)
                putString(MINOR_RESOURCE, analyticsMinor)
            }
            return fragment
        }
    }

    /**
     * Fallbacks used when the arguments lack a value; onCreate applies the same defaults again.
     */
    private var majorResource = "ROSTER CAROUSEL"
    private var minorResource = ""

    private lateinit var parentContainer: ViewGroup
    /**
     * Set in onCreateView and used by getPlayerView and getFilterCategoryView; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var inflater: LayoutInflater

    private lateinit var selectedCategory: TextView
    private lateinit var dropdownIcon: ImageView
    private lateinit var selectedCategoryContainer: ViewGroup
    private lateinit var rosterCarousel: WrapContentViewPager
    private lateinit var filterCategoriesDropdownContainer: ViewGroup
    /**
     * Unfiltered list from the last data delivery; updatePlayerList always filters from here, so
     * choosing one category after another never narrows an already filtered set.
     */
    private lateinit var mPlayersList: ArrayList<StatisticsPlayer>

    /**
     * Tracks whether the dropdown is open; every handler that shows or hides the dropdown updates
     * it.
     */
    @JvmField
    internal var isFilterCategorisDropdownVisible = false

    /**
     * Insertion order keeps "ALL" first and the server's filters after it, and the set drops
     * duplicates; it is never cleared, so a later delivery only appends names it has not seen.
     */
    private val filterCategories = LinkedHashSet<String>()
    private var selectedFilterCategory = "ALL"
    private lateinit var adapter: RedesignViewPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        majorResource = arguments?.getString(MAJOR_RESOURCE) ?: "ROSTER CAROUSEL"
        minorResource = arguments?.getString(MINOR_RESOURCE) ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val middleContainer = inflater.inflate(R.layout.activity_roster_carousel, container, false)

        selectedCategoryContainer = middleContainer.findViewById(R.id.roster_carousel_selected_category_container)
        selectedCategory = middleContainer.findViewById(R.id.roster_carousel_selected_category)
        dropdownIcon = middleContainer.findViewById(R.id.roster_carousel_dropdown_icon)
        rosterCarousel = middleContainer.findViewById(R.id.roster_carousel)
        filterCategoriesDropdownContainer = middleContainer.findViewById(R.id.roster_carousel_filter_dropdown_container)
        parentContainer = middleContainer.findViewById(R.id.roster_carousel_parent_container)

        this.inflater = inflater
        return middleContainer
    }

    override fun onDataAvailable(data: RosterData?) {
        // A null delivery leaves the current cards, label and listeners untouched.
        if (data != null) {
            adapter = RedesignViewPagerAdapter(.85f)
            mPlayersList = data.players
            // Cards are added in the order of data.players, one inflated view per player.
            mPlayersList.forEach { adapter.addView(getPlayerView(it, rosterCarousel)) }

            selectedCategory.text = selectedFilterCategory
            setUpFilterCategories(data.filters)

            // These values are raw pixels, so the spacing varies with screen density.
            rosterCarousel.pageMargin = 20
            rosterCarousel.clipToPadding = true
            rosterCarousel.setPadding(15, 0, 5, 0)
            rosterCarousel.adapter = adapter

            // Tapping the selected-category row toggles the dropdown, so the flag must be flipped
            // in step with the show and hide calls.
            selectedCategoryContainer.setOnClickListener {
                if (isFilterCategorisDropdownVisible) {
                    hideFilterCategoriesDropdown()
                    isFilterCategorisDropdownVisible = false
                } else {
                    isFilterCategorisDropdownVisible = true
                    showFilterCategoriesDropdown()
                }
            }

            // Tapping the surrounding container only closes an open dropdown and does nothing when
            // it is closed.
            parentContainer.setOnClickListener {
                if (isFilterCategorisDropdownVisible) {
                    hideFilterCategoriesDropdown()
                    isFilterCategorisDropdownVisible = false
                }
            }
        }
    }

    override fun getClazz(): Class<RosterData> = RosterData::class.java

    override fun getLoadingPathObservable(): Observable<String>? {
        // Emits the fixed path once for each subscription.
        return Observable.fromCallable { "/Team/Players" }
    }

    override fun shouldAutoUpdate(): Boolean {
        return false
    }

    override fun getAnalyticsMajorString(): String {
        return majorResource
    }

    override fun getAnalyticsMinorString(): String {
        return minorResource
    }

    /**
     * The root of card_player_f71 must be an AnalyticsReportingCardView or the cast below throws;
     * requireContext also throws if the fragment is detached.
     */
    fun getPlayerView(player: StatisticsPlayer, container: ViewPager): View {
        val cardPlayerView = inflater.inflate(R.layout.card_player_f71, container as ViewGroup?, false)

        val playerImage = cardPlayerView.findViewById<ImageView>(R.id.card_player_image)
        val playerName = cardPlayerView.findViewById<TextView>(R.id.card_player_name)
        val playerInfo = cardPlayerView.findViewById<TextView>(R.id.card_player_info)
        val playerNumber = cardPlayerView.findViewById<TextView>(R.id.card_player_number)
        val parentConstraintLayout = cardPlayerView.findViewById<ConstraintLayout>(R.id.card_parent_container)

        // A blank URL skips loading, so the image keeps whatever the layout shows; trimming strips
        // surrounding whitespace before Picasso parses the URL.
        if (player.heroImageUrl.isNotBlank()) {
            Picasso.get().load(player.heroImageUrl.trim()).into(playerImage)
        }
        playerName.text = player.name
        playerInfo.text = player.positionLong
        // For example, number "12" is shown as "#12".
        playerNumber.text = "#" + player.number

        val onClickListener = PlayerCardClickListener(
            player,
            requireContext(),
            playerImage,
            playerName,
            playerInfo,
            playerNumber,
            cardPlayerView,
            parentConstraintLayout
        )
        (cardPlayerView as AnalyticsReportingCardView).addOnClickAction(onClickListener)
        // Without a context the card keeps the background from its layout.
        context?.let { ctx ->
            val background = GradientDrawable()
            val color = ContextCompat.getColor(ctx, R.color.cards_BG_color)

            parentConstraintLayout.background = background.getStyledRectangleDrawable(
                color, ContextCompat.getColor(ctx, R.color.cards_border_color), 2, 5
            )
        }
        return cardPlayerView
    }

    /**
     * "ALL" is added first so it heads the dropdown; on later calls it is already in the set and
     * is not duplicated.
     */
    fun setUpFilterCategories(filters: List<String>) {
        filterCategories.add("ALL")
        filters.forEach { filterCategories.add(it) }
    }

    fun showFilterCategoriesDropdown() {
        // The list is rebuilt on every open so that it leaves out the current selection; with ALL,
        // GUARD and FORWARD and GUARD selected, it shows ALL and FORWARD.
        filterCategoriesDropdownContainer.removeAllViews()

        filterCategories.forEach { category ->
            if (category != selectedFilterCategory)
                filterCategoriesDropdownContainer.addView(getFilterCategoryView(filterCategoriesDropdownContainer, category))
        }
        filterCategoriesDropdownContainer.show()
    }

    fun hideFilterCategoriesDropdown() {
        filterCategoriesDropdownContainer.hide()
    }

    fun getFilterCategoryView(container: ViewGroup, category: String): View {
        val filterCategoryView = inflater.inflate(
            R.layout.roster_carousel_dropdown_filter_category,
            container,
            false
        )

        val filterCategoryName =
            filterCategoryView.findViewById<TextView>(R.id.roster_carousel_filter_category_name)
        filterCategoryName.text = category

        // The selection is stored before updatePlayerList runs because that method reads
        // selectedFilterCategory to decide which cards to keep.
        filterCategoryView.setOnClickListener {
            selectedFilterCategory = category
            selectedCategory.text = category
            updatePlayerList()
            hideFilterCategoriesDropdown()
            isFilterCategorisDropdownVisible = false
        }
        return filterCategoryView
    }

    fun updatePlayerList() {
        // Old card views are removed from the pager before the new adapter is attached.
        rosterCarousel.removeAllViews()
        adapter = RedesignViewPagerAdapter(.85f)
        mPlayersList.forEach { player ->
            // "ALL" keeps every player; otherwise match on the long position name
            val containsFilter = player.positionLong.contains(selectedFilterCategory, true)
            // The match ignores case and looks for a substring, so "guard" keeps both "Point
            // Guard" and "Shooting Guard"; under "ALL" the contains result is ignored.
            if (containsFilter || selectedFilterCategory == "ALL") {
                adapter.addView(getPlayerView(player, rosterCarousel))
            }
        }
        // Assigning a new adapter, not changing the old one, makes the pager rebuild its pages
        // from the filtered card views.
        rosterCarousel.adapter = adapter
    }
}
