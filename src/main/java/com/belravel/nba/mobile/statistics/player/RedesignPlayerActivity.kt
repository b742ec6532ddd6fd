/*
 * Shows a player page: onCreate reads the player id and analytics strings from the launching
 * intent, binds every view, then launches a coroutine on MainScope that fetches PlayerData and
 * hands it to populateViews. All lateinit views must be bound before that coroutine runs, because
 * populateViews reads them. The spinner is shown before the request and hidden only after
 * populateViews returns. The two analytics overrides return the strings resolved in onCreate.
 */
package com.belravel.nba.mobile.statistics.player

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.belravel.common.android.network.CoroutineNetworkingManager
import com.belravel.common.android.ui.menu.YinzMenuActivity
import com.belravel.common.android.ui.show
import com.belravel.nba.mobile.statistics.player.data.PlayerData
import com.belravel.nfl.titans.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class RedesignPlayerActivity : YinzMenuActivity(), CoroutineScope by MainScope() {
    /**
     * Stays empty when the extra is missing or blank, so the request URL then ends in
     * "/Stats/Player/".
     */
    private var playerId : String = ""
    /**
     * Analytics major string; the default is kept unless the intent supplies a non-blank value.
     */
    private var majorResource : String = "PLAYER_LANDING"
    /**
     * Resolved in onCreate; with no non-blank extra it copies playerId, so a launch with playerId
     * "123" and no minorResource reports "123".
     */
    private var minorResource : String = ""

    private lateinit var context: Context
    private lateinit var playerName:TextView
    private lateinit var playerFeatureImage:ImageView
    private lateinit var playerHeroImage:ImageView

    private lateinit var playerStat1Label:TextView
    private lateinit var playerStat1Value:TextView
    private lateinit var playerStat2Label:TextView
    private lateinit var playerStat2Value:TextView
    private lateinit var playerStat3Label:TextView
    private lateinit var playerStat3Value:TextView

    private lateinit var moreInfoButton : ViewGroup
    private lateinit var playerStat1Container : ViewGroup
    private lateinit var playerStat2Container : ViewGroup
    private lateinit var playerStat3Container : ViewGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        // hasExtra is tested first, so a missing extra skips the assignment; a blank value also
        // keeps the default.
        if(intent.hasExtra(PLAYER_ID) &&  intent.getStringExtra(PLAYER_ID)?.isNotBlank()!!){
            playerId = intent.getStringExtra(PLAYER_ID).toString()
        }
        if(intent.hasExtra(MAJOR_RESOURCE) &&  intent.getStringExtra(MAJOR_RESOURCE)?.isNotBlank()!!){
            majorResource = intent.getStringExtra(MAJOR_RESOURCE).toString()
        }
        // Runs after playerId is resolved, so the fallback uses the final player id.
        minorResource = if(intent.hasExtra(MINOR_RESOURCE) && intent.getStringExtra(MINOR_RESOURCE)?.isNotBlank()!!) intent.getStringExtra(MINOR_RESOURCE).toString()
        else playerId
        // The intent values are read before super.onCreate runs.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.redesign_player_page)
        context = this

        playerName = findViewById(R.id.redesign_player_page_player_name)
        playerFeatureImage =  findViewById(R.id.redesign_player_page_player_feature_image)
        playerHeroImage = findViewById(R.id.redesign_player_page_player_hero_image)

        playerStat1Label = findViewById(R.id.redesign_player_page_player_stat1_label)
        playerStat1Value = findViewById(R.id.redesign_player_page_player_stat1_value)
        playerStat2Label = findViewById(R.id.redesign_player_page_player_stat2_label)
        playerStat2Value = findViewById(R.id.redesign_player_page_player_stat2_value)
        playerStat3Label = findViewById(R.id.redesign_player_page_player_stat3_label)
        playerStat3Value = findViewById(R.id.redesign_player_page_player_stat3_value)

        moreInfoButton = findViewById(R.id.redesign_player_page_view_more_button)

        playerStat1Container = findViewById(R.id.redesign_player_page_player_stat1_container)
        playerStat2Container = findViewById(R.id.redesign_player_page_player_stat2_container)
        playerStat3Container = findViewById(R.id.redesign_player_page_player_stat3_container)

        launch {
            // With playerId "123" the URL is base_url followed by "/Stats/Player/123".
            val requestUrl = getString(R.string.base_url) +
                    "/Stats/Player/" +
                    playerId

            postShowSpinner()
            // Can be null; populateViews then changes nothing, but the spinner is still hidden
            // afterwards.
            val playerData: PlayerData? = CoroutineNetworkingManager.Builder(requestUrl)
                .setDefaultParamaters(true)
                .setGeoParamaters(true)
                .build()
                .fetchDataFromUrl(PlayerData::class.java)

            populateViews(playerData)
            postHideSpinner()
        }
    }

    /**
     * Does nothing for null data. Stat slot N is filled and its container shown only when
     * leaderStats has at least N entries, so with two entries slots 1 and 2 are shown and slot 3
     * keeps its layout state.
     */
    fun populateViews(playerData: PlayerData?) {
        if(playerData != null){
            //Load images
            if(playerData.player_card.fullFeatureImageUrl?.isNotBlank() == true){
                Picasso.get().load(playerData.player_card.fullFeatureImageUrl)
                    .into(playerHeroImage)
            }

            playerName.text = playerData.player_card.name
            if(playerData.leaderStats.size > 0){
                playerStat1Label.text = playerData.leaderStats[0].statName
                playerStat1Value.text = playerData.leaderStats[0].statValueShort
                playerStat1Container.show()
            }
            if(playerData.leaderStats.size > 1){
                playerStat2Label.text = playerData.leaderStats[1].statName
                playerStat2Value.text = playerData.leaderStats[1].statValueShort
                playerStat2Container.show()
            }
            if(playerData.leaderStats.size > 2){
                playerStat3Label.text = playerData.leaderStats[2].statName
                playerStat3Value.text = playerData.leaderStats[2].statValueShort
                playerStat3Container.show()
            }
            // The listener gets the fetched data and this activity, and is attached only when data
            // is non-null.
            moreInfoButton.setOnClickListener(
                PopulateViewsOnClickListener(playerData, this)
            )
        }
    }

    override fun getAnalyticsMajorString(): String {
       return majorResource
    }

    override fun getAnalyticsMinorString(): String {
        return minorResource
    }

    /**
     * Intent extra keys that onCreate reads.
     */
    companion object{
        const val PLAYER_ID = "playerId"
        const val MAJOR_RESOURCE = "majorResource"
        const val MINOR_RESOURCE = "minorResource"
    }
}
