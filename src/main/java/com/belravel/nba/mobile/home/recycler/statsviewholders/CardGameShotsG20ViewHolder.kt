/*
 * Shows a game's shot chart card in a list: it plots the shots of both teams on a court view and
 * fills a stats table, both narrowed by a team choice, a set of quarter toggles and an optional
 * single player. bind either asks the loader for data or passes the data to bindShotTrackerData,
 * which stores it, builds the player spinner lists, sets the initial view state and wires the
 * listeners. After that, each team, quarter or player change updates teamSelection,
 * selectedQuarters, filterType and selectedPlayer, then runs restrictIcons, populateState and
 * updateTableData in that order. mShotTrackerData must be set by bindShotTrackerData before any of
 * those methods run.
 */
package com.belravel.nba.mobile.home.recycler.statsviewholders

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.belravel.common.android.ui.AbsoluteIconView
import com.belravel.common.android.ui.fonts.FontButton
import com.belravel.common.android.ui.fonts.FontTextView
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.KeyValuePair
import com.belravel.nba.mobile.gamestats.shottracker.PlayerPopup
import com.belravel.nba.mobile.gamestats.shottracker.ShotTrackerActivity
import com.belravel.nba.mobile.gamestats.shottracker.ShotTrackerTable
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotBreakdown
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotRegion
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerData
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerPlayer
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerShot
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerTeam
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobileapp.R

import java.text.DecimalFormat

/**
 * Also acts as a PlayerPopup.PlayerSelectionListener, so a popup can drive the same
 * onPlayerSelected path as the spinner. When loader is null, a card without data is simply left
 * unbound.
 */
class CardGameShotsG20ViewHolder(itemView: View, val loader: RecyclerViewDataLoader?) :
    BaseViewHolder(itemView), PlayerPopup.PlayerSelectionListener {

    enum class TeamSelection {
        AWAY, HOME;

        companion object {
            /**
             * Any team value other than AWAY maps to HOME.
             */
            fun fromShotTrackerTeam(team: ShotTrackerTeam.Team): TeamSelection {
                return if (team == ShotTrackerTeam.Team.AWAY) TeamSelection.AWAY else TeamSelection.HOME
            }
        }
    }

    private lateinit var mShotTrackerData: ShotTrackerData
    private lateinit var spinnerFilter: Spinner
    private lateinit var spinnerFilterClickThrough: ImageView
    private lateinit var spinnerFilterContainer: ViewGroup
    private lateinit var flowPreviewText: TextView
    private lateinit var buttonAway: FontButton
    private lateinit var buttonHome: FontButton
    private lateinit var button1st: FontButton
    private lateinit var button2nd: FontButton
    private lateinit var button3rd: FontButton
    private lateinit var button4th: FontButton
    private lateinit var buttonOT: FontButton
    private lateinit var shotCourtImage: ImageView
    private lateinit var shotCourt: AbsoluteIconView
    private lateinit var table: ShotTrackerTable

    /**
     * Maps each shot of both teams to its icon on the court, so filtering only toggles icon
     * visibility instead of rebuilding the icons. Rebuilt by populateIcons on every bind.
     */
    private lateinit var icons: HashMap<ShotTrackerShot, AbsoluteIconView.Icon>
    private lateinit var teamSelection: TeamSelection
    /**
     * Not cleared on bind, so a chosen player survives a rebind when the same id is still in the
     * new spinner list.
     */
    private var selectedPlayer: ShotTrackerPlayer? = null
    /**
     * Each list starts with an "All <team>" entry whose value is "0", followed by one entry per
     * player key. setupSpinnerArrays replaces both lists with new ones.
     */
    private var awaySpinnerArray = ArrayList<KeyValuePair<String>>()
    private var homeSpinnerArray = ArrayList<KeyValuePair<String>>()

    private enum class FilterType {
        ALL,
        PLAYER
    }

    /**
     * PLAYER limits icons to selectedPlayer's shots. It is only set together with a non-null
     * player.
     */
    private var filterType: FilterType = FilterType.ALL
    /**
     * Quarters whose shots and totals are counted. updateSelections rebuilds it from the quarter
     * buttons' selected flags.
     */
    private val selectedQuarters: MutableSet<ShotTrackerShot.Quarter> = HashSet()
    private val cardTitle: TextView

    init {
        spinnerFilter = itemView.findViewById(R.id.filter_spinner)
        spinnerFilterClickThrough = itemView.findViewById(R.id.filter_spinner_caret)
        spinnerFilterContainer = itemView.findViewById<ConstraintLayout>(R.id.filter_spinner_container)

        buttonAway = itemView.findViewById(R.id.st_button_team_away)
        buttonHome = itemView.findViewById(R.id.st_button_team_home)
        button1st = itemView.findViewById(R.id.st_button_1st)
        button2nd = itemView.findViewById(R.id.st_button_2nd)
        button3rd = itemView.findViewById(R.id.st_button_3rd)
        button4th = itemView.findViewById(R.id.st_button_4th)
        buttonOT = itemView.findViewById(R.id.st_button_ot)
        shotCourtImage = itemView.findViewById(R.id.st_shot_court_image)
        shotCourt = itemView.findViewById(R.id.st_shot_court)
        table = itemView.findViewById(R.id.st_stat_table)
        flowPreviewText = itemView.findViewById<FontTextView>(R.id.flow_preview_text)

        cardTitle = itemView.findViewById<TextView>(R.id.card_stats_title)

        // Starts with all five quarters selected, so a first bind shows the whole game.
        selectedQuarters.add(ShotTrackerShot.Quarter.Q1)
        selectedQuarters.add(ShotTrackerShot.Quarter.Q2)
        selectedQuarters.add(ShotTrackerShot.Quarter.Q3)
        selectedQuarters.add(ShotTrackerShot.Quarter.Q4)
        selectedQuarters.add(ShotTrackerShot.Quarter.OT)
        // Kept disabled until bindShotTrackerData has data to filter, so the click handlers cannot
        // run against an unset mShotTrackerData.
        buttonAway.isEnabled = false
        buttonHome.isEnabled = false
        button1st.isEnabled = false
        button2nd.isEnabled = false
        button3rd.isEnabled = false
        button4th.isEnabled = false
        buttonOT.isEnabled = false

    }

    override fun bind(card: ShadowCard) {
        val style = card.style
        updateStyling(style)

        // Without data, the loader is asked to fetch it for this card and adapter position. This
        // method does not call bindShotTrackerData itself in that case.
        if (Card.getShotTrackerItem(card) == null) {
            loader?.loadDataFor(card, adapterPosition)
        } else
            Card.getShotTrackerItem(card)?.let { bindShotTrackerData(it, card) }
    }

    fun bindShotTrackerData(shotTrackerData: ShotTrackerData, card: ShadowCard) {
        val redesignAnalyticsReporter = cardView.redesignAnalyticsReporter
        // The analytics minor type includes the game id, so it is rebuilt on every bind.
        overrideAnalyticsTypeMinor(
            redesignAnalyticsReporter.buildAnalyticsTypeMinor(
                card.contentType, card.analyticsId, card.carouselPosition, shotTrackerData.gameId
            ))

        cardTitle.text = "SHOT CHART"

        mShotTrackerData = shotTrackerData
        // The team choice is reset to the client team on each bind, unlike selectedPlayer, which
        // is kept.
        teamSelection = TeamSelection.fromShotTrackerTeam(shotTrackerData.clientTeam)

        // When the data is unavailable, the overlay text is shown. Its text is replaced only when
        // the data carries a non-empty message; otherwise the layout's existing text stays.
        if (shotTrackerData.isAvailable)
            flowPreviewText.visibility = View.GONE
        else {
            if (!TextUtils.isEmpty(shotTrackerData.unavailable)) {
                flowPreviewText.text = shotTrackerData.unavailable
            }
            flowPreviewText.visibility = View.VISIBLE
        }

        // Setup initial data and views
        buttonAway.text = shotTrackerData.awayTeam.name
        buttonHome.text = shotTrackerData.homeTeam.name

        // selectedQuarters starts with all five quarters. When the game has no overtime, OT is
        // dropped so its empty totals and icons are left out. The OT button is disabled further
        // down to match. It comes back when a game with overtime follows one without (the OT
        // button is still disabled from that bind), so a user's own choice is kept.
        if (!shotTrackerData.hasOT)
            selectedQuarters.remove(ShotTrackerShot.Quarter.OT)
        else if (!buttonOT.isEnabled)
            selectedQuarters.add(ShotTrackerShot.Quarter.OT)

        spinnerFilter.prompt = "Select Player"
        setupSpinnerArrays()

        val spinnerArray = if (teamSelection == TeamSelection.AWAY) awaySpinnerArray else homeSpinnerArray
        setAdapterArray(spinnerArray, spinnerFilter)
        // Restores the kept player's row in the new list. An id that is missing, for example after
        // the team was reset to the other side, falls back to position 0, the "All" entry.
        val initialPlayer = selectedPlayer
        val initialPlayerPosition = initialPlayer?.let {
            positionOfValue(initialPlayer.id, spinnerArray)
        } ?: 0
        spinnerFilter.setSelection(initialPlayerPosition)

        // populateState runs first so that teamSelection and the quarter flags are in place before
        // populateIcons hides icons through restrictIcons.
        populateState()
        populateIcons()
        updateTableData()

        spinnerFilter.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parentView: AdapterView<*>, selectedItemView: View?, position: Int, id: Long) {
                // A value of "0" is the "All" entry and clears the player filter. Any other value
                // is a player key that is looked up in the team currently shown.
                val pair = spinnerFilter.selectedItem as KeyValuePair<String>
                DLog.v("Called Spinner onItemSelected: selected item: pair key: " + pair.key + " value: " + pair.value)
                if ("0" == pair.value) {
                    onPlayerSelected(null)
                } else {
                    onPlayerSelected(if (teamSelection == TeamSelection.AWAY) shotTrackerData.awayTeam[pair.value] else shotTrackerData.homeTeam[pair.value])
                }
            }

            override fun onNothingSelected(parentView: AdapterView<*>) {

            }
        }

        // Taps anywhere in the container, including the caret image, open the spinner.
        spinnerFilterContainer.setOnClickListener {
            spinnerFilter.performClick()
        }

        // All buttons are enabled, then OT is set again so it follows hasOT. A game without
        // overtime therefore leaves OT disabled, which the quarter logic above relies on at the
        // next bind.
        buttonAway.isEnabled = true
        buttonHome.isEnabled = true
        button1st.isEnabled = true
        button2nd.isEnabled = true
        button3rd.isEnabled = true
        button4th.isEnabled = true
        buttonOT.isEnabled = true
        buttonOT.isEnabled = shotTrackerData.hasOT

        // Switching team clears any player filter and swaps the spinner list. updateSelections
        // then reads the button flags set here to refresh the icons and table.
        buttonHome.setOnClickListener {
            // if not already selected
            if (teamSelection != TeamSelection.HOME) {
                teamSelection = TeamSelection.HOME
                buttonHome.isSelected = true
                buttonAway.isSelected = false
                resetFilter(TeamSelection.HOME)
                updateSelections()
            }

        }
        // Text colours set here are set again by populateState inside updateSelections.
        buttonAway.setOnClickListener {
            // if not already selected
            if (teamSelection != TeamSelection.AWAY) {
                teamSelection = TeamSelection.AWAY
                buttonHome.setTextColor(context.getColor(com.example.testapp.R.color.text_black))
                buttonAway.setTextColor(context.getColor(com.example.testapp.R.color.text_white))
                buttonHome.isSelected = false
                buttonAway.isSelected = true
                resetFilter(TeamSelection.AWAY)
                updateSelections()
            }

        }

        // The colour is chosen from the state before the toggle: a selected button turns black as
        // it becomes unselected, and an unselected one turns white. The set of quarters is then
        // rebuilt from all five buttons.
        val quarterButtonListener = View.OnClickListener { v ->
            if ((v as TextView).isSelected) {
                (v).setTextColor(context.getColor(com.example.testapp.R.color.text_black))
            } else {
                (v).setTextColor(context.getColor(com.example.testapp.R.color.text_white))
            }
            v.isSelected = !v.isSelected
            updateSelections()
        }
        button1st.setOnClickListener(quarterButtonListener)
        button2nd.setOnClickListener(quarterButtonListener)
        button3rd.setOnClickListener(quarterButtonListener)
        button4th.setOnClickListener(quarterButtonListener)
        buttonOT.setOnClickListener(quarterButtonListener)
    }

    /**
     * Makes a new adapter each call, which replaces the spinner's previous adapter and its items.
     */
    private fun <T> setAdapterArray(arr: ArrayList<T>, spinner: Spinner) {
        val adapter = ArrayAdapter(
                context,
                com.belravel.nfl.titans.R.layout.settings_spinner_shot_chart,
                arr)
        adapter.setDropDownViewResource(com.belravel.nfl.titans.R.layout.settings_spinner_item_shot_chart)
        spinner.adapter = adapter
    }

    /**
     * Rebuilt from mShotTrackerData on every call, so the lists always match the data currently
     * bound. Each display name comes from the player, and each value is the team's map key for
     * that player.
     */
    private fun setupSpinnerArrays() {
        awaySpinnerArray = java.util.ArrayList()
        awaySpinnerArray.add(KeyValuePair("All " + ShotTrackerActivity.upperCaseToInitialCase(mShotTrackerData.awayTeam.name), "0"))
        for (k in mShotTrackerData.awayTeam.keys) {
            awaySpinnerArray.add(KeyValuePair(mShotTrackerData.awayTeam[k]!!.name, k))
        }

        homeSpinnerArray = java.util.ArrayList()
        homeSpinnerArray.add(KeyValuePair("All " + ShotTrackerActivity.upperCaseToInitialCase(mShotTrackerData.homeTeam.name), "0"))
        for (k in mShotTrackerData.homeTeam.keys) {
            homeSpinnerArray.add(KeyValuePair(mShotTrackerData.homeTeam[k]!!.name, k))
        }
    }

    /**
     * Returns the first index whose value equals id, or 0 when none does. Index 0 is the "All"
     * entry because setupSpinnerArrays always adds it first.
     */
    private fun positionOfValue(id: String, array: java.util.ArrayList<KeyValuePair<String>>): Int {
        var ret_val = 0
        for (i in 0 until array.size) {
            if (array[i].value == id) {
                ret_val = i
                break
            }
        }
        return ret_val
    }

    /**
     * Writes the current fields back onto the buttons. The selected team gets white text and the
     * other black. Each quarter button's selected flag mirrors selectedQuarters.
     */
    private fun populateState() {
        buttonAway.isSelected = teamSelection == TeamSelection.AWAY
        buttonHome.isSelected = teamSelection == TeamSelection.HOME

        if (teamSelection == TeamSelection.HOME) {
            buttonHome.setTextColor(context.getColor(com.example.testapp.R.color.text_white))
            buttonAway.setTextColor(context.getColor(com.example.testapp.R.color.text_black))
        } else {
            buttonHome.setTextColor(context.getColor(com.example.testapp.R.color.text_black))
            buttonAway.setTextColor(context.getColor(com.example.testapp.R.color.text_white))
        }

        button1st.isSelected = selectedQuarters.contains(ShotTrackerShot.Quarter.Q1)
        button2nd.isSelected = selectedQuarters.contains(ShotTrackerShot.Quarter.Q2)
        button3rd.isSelected = selectedQuarters.contains(ShotTrackerShot.Quarter.Q3)
        button4th.isSelected = selectedQuarters.contains(ShotTrackerShot.Quarter.Q4)
        buttonOT.isSelected = selectedQuarters.contains(ShotTrackerShot.Quarter.OT)

        table.visibility = View.VISIBLE
    }

    // Standard stats breakdown
    private fun regionFromBreakdown(breakdown: ShotBreakdown): ShotRegion {
        // Sums made, at index 0, and attempted, at index 1, over the selected quarters only. For
        // example, Q1 at 3 of 5 plus Q2 at 2 of 5 gives 5/10 and a pct of 0.5. With no attempts,
        // or no quarters selected, pct stays 0 and the text is "0/0", "0%".
        var pct = 0.0f
        var made = 0.0f
        var attempted = 0.0f
        for (quarter in selectedQuarters) {
            made += breakdown.getQuarter(quarter)[0].toFloat()
            attempted += breakdown.getQuarter(quarter)[1].toFloat()
        }

        if (attempted != 0f)
            pct = made / attempted

        // "#.#" keeps at most one decimal and drops a trailing zero: 0.5 becomes "50" and 1/3
        // becomes "33.3".
        val df1 = DecimalFormat("#.#")
        val decimalPercent = df1.format((pct * 100).toDouble())
        val df0 = DecimalFormat("#")
        val m = df0.format(made.toDouble())
        val a = df0.format(attempted.toDouble())

        return ShotRegion("$m/$a", "$decimalPercent%", pct)
    }

    // Paint stats (Paint + 2s)
    private fun regionFromBreakdown(b1: ShotBreakdown, b2: ShotBreakdown): ShotRegion {
        // Adds two breakdowns over the same quarters before dividing. For example, paint at 4 of 6
        // plus twos at 2 of 4 gives "6/10" and "60%", not an average of the two percentages.
        var pct = 0f
        var made = 0f
        var attempted = 0f

        for (quarter in selectedQuarters) {
            made += b1.getQuarter(quarter)[0].toFloat()
            attempted += b1.getQuarter(quarter)[1].toFloat()
        }

        for (quarter in selectedQuarters) {
            made += b2.getQuarter(quarter)[0].toFloat()
            attempted += b2.getQuarter(quarter)[1].toFloat()
        }

        if (attempted != 0f)
            pct = made / attempted

        val df1 = DecimalFormat("#.#")
        val decimalPercent = df1.format((pct * 100).toDouble())
        val df0 = DecimalFormat("#")
        val m = df0.format(made.toDouble())
        val a = df0.format(attempted.toDouble())

        return ShotRegion("$m/$a", "$decimalPercent%", pct)
    }

    /**
     * Icons are added for every shot regardless of the filters, then restrictIcons hides those
     * that do not match. Clearing first keeps a rebind from stacking icons.
     */
    private fun populateIcons() {
        shotCourt.clearIcons()
        icons = HashMap()

        var drawableId: Int
        for (shot in mShotTrackerData.homeTeam.shots) {
            drawableId = if (shot.type == ShotTrackerShot.Type.MAKE)
                com.belravel.nfl.titans.R.drawable.tracker_make_mob
            else
                com.belravel.nfl.titans.R.drawable.tracker_miss_mob

            // Make and miss shots differ only in the drawable. Each icon is placed at the shot's x
            // and y.
            val icon = shotCourt.addIcon(drawableId, shot.x, shot.y)
            icons[shot] = icon
        }

        for (shot in mShotTrackerData.awayTeam.shots) {
            drawableId = if (shot.type == ShotTrackerShot.Type.MAKE)
                com.belravel.nfl.titans.R.drawable.tracker_make_mob
            else
                com.belravel.nfl.titans.R.drawable.tracker_miss_mob

            val icon = shotCourt.addIcon(drawableId, shot.x, shot.y)
            icons[shot] = icon
        }

        restrictIcons()
    }

    private fun restrictIcons() {
        if (icons == null) return
        // A shot is shown only when its team is the selected team and its quarter is selected.
        // Under the PLAYER filter its player_id must also equal the selected player's id. For
        // example, a home Q2 shot stays hidden while AWAY is selected, whatever the quarter or
        // player.
        for (shot in icons.keys) {

            val icon = icons[shot]
            var visible = teamSelection == TeamSelection.fromShotTrackerTeam(shot.team) && selectedQuarters.contains(shot.quarter)

            if (visible && filterType != FilterType.ALL) {
                visible = if (selectedPlayer == null) false else selectedPlayer!!.id == shot.player_id
            }
            icon!!.visible = visible
        }

        // Requests a redraw so the changed visibility flags take effect on screen.
        shotCourt.postInvalidate()
    }

    /**
     * The buttons are the source of truth here: the team and quarter fields are derived from their
     * selected flags. When neither team button is selected, teamSelection keeps its old value.
     */
    private fun updateSelections() {
        if (buttonAway.isSelected)
            teamSelection = TeamSelection.AWAY
        else if (buttonHome.isSelected)
            teamSelection = TeamSelection.HOME

        if (button1st.isSelected)
            selectedQuarters.add(ShotTrackerShot.Quarter.Q1)
        else
            selectedQuarters.remove(ShotTrackerShot.Quarter.Q1)

        if (button2nd.isSelected)
            selectedQuarters.add(ShotTrackerShot.Quarter.Q2)
        else
            selectedQuarters.remove(ShotTrackerShot.Quarter.Q2)

        if (button3rd.isSelected)
            selectedQuarters.add(ShotTrackerShot.Quarter.Q3)
        else
            selectedQuarters.remove(ShotTrackerShot.Quarter.Q3)

        if (button4th.isSelected)
            selectedQuarters.add(ShotTrackerShot.Quarter.Q4)
        else
            selectedQuarters.remove(ShotTrackerShot.Quarter.Q4)

        if (buttonOT.isSelected)
            selectedQuarters.add(ShotTrackerShot.Quarter.OT)
        else
            selectedQuarters.remove(ShotTrackerShot.Quarter.OT)

        restrictIcons()
        populateState()
        updateTableData()
    }

    /**
     * A null player means "All": the filter type returns to ALL. The order below matches the other
     * change paths.
     */
    override fun onPlayerSelected(selectedPlayer: ShotTrackerPlayer?) {
        if (selectedPlayer == null) {
            this.filterType = FilterType.ALL
            this.selectedPlayer = null
        } else {
            this.filterType = FilterType.PLAYER
            this.selectedPlayer = selectedPlayer
        }

        restrictIcons()
        populateState()
        updateTableData()
    }

    /**
     * Recomputes the free throw, inside and three-point figures for both teams over the selected
     * quarters, and then for the selected player when there is one. Each figure is stored on its
     * team or player with setStatsForFilters before the table reads them.
     */
    private fun updateTableData() {
        // Away team stats
        var breakdown = mShotTrackerData.awayTeam.freeThrowBreakdown
        var stats = regionFromBreakdown(breakdown)
        val ftPercentageAway = stats.line1

        breakdown = mShotTrackerData.awayTeam.paintBreakdown
        val breakdown2 = mShotTrackerData.awayTeam.twoBreakdown
        stats = regionFromBreakdown(breakdown, breakdown2)
        val inPercentageAway = stats.line1

        breakdown = mShotTrackerData.awayTeam.threeBreakdown
        stats = regionFromBreakdown(breakdown)
        val threePercentageAway = stats.line1

        // Home team stats
        breakdown = mShotTrackerData.homeTeam.freeThrowBreakdown
        stats = regionFromBreakdown(breakdown)
        val ftPercentageHome = stats.line1

        breakdown = mShotTrackerData.homeTeam.paintBreakdown
        val breakdown2Home = mShotTrackerData.homeTeam.twoBreakdown
        stats = regionFromBreakdown(breakdown, breakdown2Home)
        val inPercentageHome = stats.line1

        breakdown = mShotTrackerData.homeTeam.threeBreakdown
        stats = regionFromBreakdown(breakdown)
        val threePercentageHome = stats.line1

        // The team totals ignore the player filter; only the quarter selection narrows them.
        mShotTrackerData.awayTeam.setStatsForFilters(ftPercentageAway, inPercentageAway, threePercentageAway)
        mShotTrackerData.homeTeam.setStatsForFilters(ftPercentageHome, inPercentageHome, threePercentageHome)

        // Selected player stats
        val player = selectedPlayer
        // Uses a local copy of selectedPlayer so that the smart cast holds for the whole block.
        if (player != null) {
            breakdown = player.freeThrowBreakdown
            stats = regionFromBreakdown(breakdown)
            val ftPercentagePlayer = stats.line1

            breakdown = player.paintBreakdown
            val breakdown2Player = player.twoBreakdown
            stats = regionFromBreakdown(breakdown, breakdown2Player)
            val inPercentagePlayer = stats.line1

            breakdown = player.threeBreakdown
            stats = regionFromBreakdown(breakdown)
            val threePercentagePlayer = stats.line1

            player.setStatsForFilters(ftPercentagePlayer, inPercentagePlayer, threePercentagePlayer)
        }

        if (table != null) {
            DLog.v("Passing player stats to table")
            // The table receives the whole data set and the current player, which may be null.
            table.setData(mShotTrackerData, selectedPlayer)
        }
    }

    /**
     * Clears the player filter and shows the chosen team's player list.
     */
    private fun resetFilter(sel: TeamSelection) {
        teamSelection = sel
        filterType = FilterType.ALL
        selectedPlayer = null
        setupSpinnerArrays()
        setAdapterArray(if (teamSelection == TeamSelection.AWAY) awaySpinnerArray else homeSpinnerArray, spinnerFilter)
        // Selects the "All" entry. Through the spinner listener this can also lead to
        // onPlayerSelected(null).
        spinnerFilter.setSelection(0)
    }
}
