/*
 * Shows a team roster as a horizontally paged carousel of player cards, with a dropdown that
 * filters the cards by position. onCreate reads optional title and analytics strings from the
 * intent and binds the views. It then fetches roster data on a coroutine and hands it to
 * populateViews, which builds the adapter, keeps the player list and filter set, and wires the
 * click listeners. Picking a dropdown category rebuilds the adapter from the stored list through
 * updatePlayerList. The click listeners update isFilterCategorisDropdownVisible next to each show
 * or hide call.
 */
package com.belravel.nba.mobile.roster

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.squareup.picasso.Picasso
import com.belravel.common.android.network.CoroutineNetworkingManager
import com.belravel.common.android.ui.getStyledRectangleDrawable
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.ui.menu.YinzMenuActivity
import com.belravel.nba.mobile.home.cards.ui.AnalyticsReportingCardView
import com.belravel.nba.mobile.home.cards.ui.WrapContentViewPager
import com.belravel.nba.mobile.home.data.RosterData
import com.belravel.nba.mobile.roster.adapter.RedesignViewPagerAdapter
import com.belravel.nba.mobile.statistics.data.StatisticsPlayer
import com.belravel.nfl.titans.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Scope comes from MainScope, so the launch in onCreate runs on the main thread, and populateViews
 * may touch views directly after the fetch resumes.
 */
class RedesignedRosterActivity : YinzMenuActivity(), CoroutineScope by MainScope() {
    lateinit var context: Context
    private lateinit var inflater: LayoutInflater
    private lateinit var rosterCarousel: WrapContentViewPager
    private lateinit var filterCategoriesDropdownContainer: ViewGroup
    private lateinit var selectedCategoryContainer: ViewGroup
    private lateinit var selectedCategory: TextView
    private lateinit var dropdownIcon: ImageView
    private lateinit var adapter: RedesignViewPagerAdapter
    private lateinit var parentContainer: ViewGroup
    /**
     * Only the click listeners change this flag; showFilterCategoriesDropdown and
     * hideFilterCategoriesDropdown never touch it, so every caller must set it next to them.
     */
    var isFilterCategorisDropdownVisible = false
    /**
     * Insertion order is kept and duplicates are dropped, so "ALL" is listed first and a filter
     * the server sends twice shows up once.
     */
    private val filterCategories = LinkedHashSet<String>()
    /**
     * "ALL" also works as a match-everything value in updatePlayerList.
     */
    private var selectedFilterCategory = "ALL"
    private var majorResource = "ROSTER CAROUSEL"
    private var minorResource = ""
    private var title = "ROSTER"
    private lateinit var mPlayersList: ArrayList<StatisticsPlayer>

    companion object {
        const val MAJOR_RESOURCE = "majorResource"
        const val MINOR_RESOURCE = "minorResource"
        const val TITLE = "title"
    }


    override fun onCreate(savedInstanceState: Bundle?) {



        // Extras are read before super.onCreate. A present, non-blank extra replaces the default,
        // so a TITLE of "   " leaves title as "ROSTER".
        majorResource =
            if (intent.hasExtra(MAJOR_RESOURCE) && intent.getStringExtra(MAJOR_RESOURCE)?.isNotBlank()!!) intent.getStringExtra(
                MAJOR_RESOURCE
            ).toString() else majorResource
        // Unlike the other two, the fallback here is the literal "ROSTER", so the empty initial
        // value is replaced whenever onCreate runs.
        minorResource =
            if (intent.hasExtra(MINOR_RESOURCE) && intent.getStringExtra(MINOR_RESOURCE)?.isNotBlank()!!) intent.getStringExtra(
                MINOR_RESOURCE
            )!! else "ROSTER"
        title =
            if (intent.hasExtra(TITLE) && intent.getStringExtra(TITLE)?.isNotBlank()!!) intent.getStringExtra(
                TITLE
            ).toString() else title

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_roster_carousel)
        // context must be assigned before setUpTitleBar, which reads it to resolve the title
        // colour.
        context = this

        setUpTitleBar()

        inflater = LayoutInflater.from(context)
        selectedCategoryContainer = findViewById(R.id.roster_carousel_selected_category_container)
        selectedCategory = findViewById(R.id.roster_carousel_selected_category)
        dropdownIcon = findViewById(R.id.roster_carousel_dropdown_icon)
        rosterCarousel = findViewById(R.id.roster_carousel)
        filterCategoriesDropdownContainer =
            findViewById(R.id.roster_carousel_filter_dropdown_container)
        parentContainer = findViewById(R.id.roster_carousel_parent_container)

        // The spinner stays visible while fetchDataFromUrl suspends, and it is hidden only after
        // populateViews has built the carousel.
        launch {
            val endpoint = getString(R.string.base_url) + "/Team/Players/"
            postShowSpinner()
            val data =
                CoroutineNetworkingManager.Builder(endpoint)
                    .setDefaultParamaters(true)
                    .setGeoParamaters(true)
                    .build().fetchDataFromUrl(RosterData::class.java)

            populateViews(data)

            postHideSpinner()
        }
    }

    /**
     * On null data nothing is built, so no listeners are attached and mPlayersList stays
     * unassigned. That is fine, because updatePlayerList can only be reached through the listeners
     * set up here.
     */
    fun populateViews(rosterData: RosterData?) {
        rosterData?.apply {
            adapter = RedesignViewPagerAdapter(0.85f)
            mPlayersList = players
            for (item in players) {
                val playerView = getPlayerView(item, rosterCarousel)
                adapter.addView((playerView))
            }
            // The label shows the active filter, which starts as "ALL".
            selectedCategory.text = selectedFilterCategory
            setUpFilterCategories(filters)
            rosterCarousel.pageMargin = 20
            rosterCarousel.clipToPadding = true
            rosterCarousel.setPadding(15, 0, 5, 0)
            rosterCarousel.adapter = adapter

            // Tapping the label toggles the dropdown, and the visibility flag changes together
            // with each show or hide.
            selectedCategoryContainer.setOnClickListener {
                when (isFilterCategorisDropdownVisible) {

                    true -> {
                        hideFilterCategoriesDropdown()
                        isFilterCategorisDropdownVisible = false
                    }
                    false -> {
                        isFilterCategorisDropdownVisible = true
                        showFilterCategoriesDropdown()
                    }
                }
            }

            // A tap on the background only closes an open dropdown; when it is already closed the
            // tap does nothing.
            parentContainer.setOnClickListener {
                when (isFilterCategorisDropdownVisible) {
                    true -> {
                        hideFilterCategoriesDropdown()
                        isFilterCategorisDropdownVisible = false
                    }
                    false -> {}
                }
            }
        }
    }

    /**
     * Inflates one card and binds its image, name, position and number. The root view is cast to
     * AnalyticsReportingCardView, so the card_player_f71 layout must have that type at its root.
     */
    fun getPlayerView(player: StatisticsPlayer, container: ViewPager): View {
        val view = inflater.inflate(R.layout.card_player_f71, container, false)
        val playerImage = view.findViewById<ImageView>(com.belravel.nba.mobileapp.R.id.card_player_image)
        val playerName = view.findViewById<TextView>(com.belravel.nba.mobileapp.R.id.card_player_name)
        val playerPosition = view.findViewById<TextView>(com.belravel.nba.mobileapp.R.id.card_player_info)
        val playerNumber = view.findViewById<TextView>(com.belravel.nba.mobileapp.R.id.card_player_number)
        val cardParentContainer = view.findViewById<ConstraintLayout>(com.belravel.nba.mobileapp.R.id.card_parent_container)

        // An image is only requested for a URL that is non-blank after trimming; otherwise the
        // ImageView keeps whatever the layout gives it.
        if (player.heroImageUrl.trim().isNotEmpty()) Picasso.get().load(player.heroImageUrl.trim())
            .into(playerImage)
        playerName.text = player.name
        playerPosition.text = player.positionLong
        // The number is shown with a leading "#", for example "#7".
        playerNumber.text = "#" + player.number

        val playerClickListener = PlayerCardClickListener(
            player,
            this,
            playerImage,
            playerName,
            playerPosition,
            playerNumber,
            view,
            cardParentContainer
        )

        (view as AnalyticsReportingCardView).addOnClickAction(playerClickListener)


        cardParentContainer.background = GradientDrawable().getStyledRectangleDrawable(
            ContextCompat.getColor(context, R.color.cards_BG_color),
            ContextCompat.getColor(context, R.color.cards_border_color),
            2,
            5
        )

        return view
    }

    /**
     * Adds "ALL" first, then each server filter in order; because the set is shared, repeated
     * calls add no duplicates.
     */
    fun setUpFilterCategories(filters: List<String>) {
        filterCategories.add("ALL")
        for (item in filters) {
            filterCategories.add(item)
        }
    }

    /**
     * Rows are rebuilt on every open and leave out the current selection. With filters Guard and
     * Center and "Guard" selected, the rows are ALL and Center.
     */
    fun showFilterCategoriesDropdown() {
        filterCategoriesDropdownContainer.removeAllViews()
        for (item in filterCategories.toMutableList()) {
            if (item != selectedFilterCategory) {
                val filterCategoryView =
                    getFilterCategoryView(filterCategoriesDropdownContainer, item)
                filterCategoriesDropdownContainer.addView(filterCategoryView)
            }
        }
        filterCategoriesDropdownContainer.show()
    }

    fun hideFilterCategoriesDropdown() {
        filterCategoriesDropdownContainer.hide()
    }

    /**
     * Tapping a row stores the category, updates the label, rebuilds the carousel, and then closes
     * the dropdown and clears the flag.
     */
    fun getFilterCategoryView(container: ViewGroup, category: String): View {
        val view =
            inflater.inflate(R.layout.roster_carousel_dropdown_filter_category, container, false)
        val categoryTextView = view.findViewById<TextView>(com.belravel.nba.mobileapp.R.id.roster_carousel_filter_category_name)
        categoryTextView.text = category
        view.setOnClickListener {
            selectedFilterCategory = category
            selectedCategory.text = category
            updatePlayerList()
            hideFilterCategoriesDropdown()
            isFilterCategorisDropdownVisible = false
        }

        return view
    }

    /**
     * Filtering is a case-insensitive substring test on positionLong, so "Guard" keeps both "Point
     * Guard" and "Shooting Guard". A fresh adapter with newly inflated cards replaces the old one,
     * and the old pages are removed first.
     */
    fun updatePlayerList() {
        rosterCarousel.removeAllViews()
        adapter = RedesignViewPagerAdapter(0.85f)
        for (player in mPlayersList) {
            if (player.positionLong.contains(selectedFilterCategory, true) || selectedFilterCategory == "ALL") {
                adapter.addView(getPlayerView(player, rosterCarousel))
            }
        }
        rosterCarousel.adapter = adapter
    }

    /**
     * Returns the intent value or "ROSTER CAROUSEL"; the minor string below returns the intent
     * value or "ROSTER".
     */
    override fun getAnalyticsMajorString(): String {
        return majorResource
    }

    override fun getAnalyticsMinorString(): String {
        return minorResource
    }


    /**
     * Replaces the toolbar contents with one centred 20sp TextView holding title. setTitle("")
     * blanks the activity title so only the custom view shows text.
     */
    private fun setUpTitleBar() {
        val lp = Toolbar.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lp.gravity = Gravity.CENTER_HORIZONTAL
        val titleView = TextView(this)
        titleView.text = title
        titleView.textSize = 20f
        titleView.setTextColor(ContextCompat.getColor(context, com.example.testapp.R.color.text_white))
        titlebar.removeAllViews()
        titlebar.addView(titleView, lp)
        setTitle("")
    }
}
