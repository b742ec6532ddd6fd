/*
 * Opens a screen that shows one card list. buildIntent copies a YCUrl and four of its query
 * parameters into intent extras. onCreate reads those extras back to set the title and to build
 * the CardListFragment that fills the layout. The analytics getters read the same two extras
 * again, so the activity and the fragment report the same values. Inline audio is stopped whenever
 * the screen pauses or is destroyed.
 */
package com.belravel.nba.mobile.home

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.belravel.common.android.model.DynamicTitleBarData
import com.belravel.common.android.ui.menu.YinzMenuActivity
import com.belravel.common.android.util.YCUrl
import com.belravel.nba.mobile.home.cards.CardListFragmentHost
import com.belravel.nba.mobile.home.fragment.CardListFragment
import com.belravel.nba.mobile.home.recycler.inlineaudioplayer.BackgroundAudioStateHandler
import com.belravel.nba.mobile.home.recycler.inlineaudioplayer.InlineAudioPlayer
import com.belravel.nfl.titans.R

import kotlin.jvm.JvmStatic

/**
 * Hosts a [CardListFragment]
 */
open class CardListActivity : YinzMenuActivity(), CardListFragmentHost {

    /**
     * Points at InlineAudioPlayer itself, so every instance of this activity stops the same
     * player.
     */
    private val backgroundAudioStateHandler: BackgroundAudioStateHandler = InlineAudioPlayer

    override fun applyTitlebarStyling(backgroundColor: Int, tintColor: Int, showTitlebar: Boolean, data: DynamicTitleBarData?) {
        // The base styling call takes no visibility flag, so visibility is applied separately
        // right after it.
        super.applyTitlebarStyling(backgroundColor, tintColor, data)
        if (showTitlebar) {
            super.showTitlebar()
        } else {
            super.hideTitlebar()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.card_list_activity)

        setTitle(intent.getStringExtra(ACTIVITY_TITLE))

        // This runs on every onCreate, including recreation from a saved state, so a fresh
        // fragment replaces whatever is in rootView. The as? cast yields null when the URL extra
        // is missing or is of another type.
        supportFragmentManager.beginTransaction().replace(
            R.id.rootView, CardListFragment.newInstance(
                intent.getStringExtra(LOADING_PATH),
                intent.getSerializableExtra(EXTRA_ORIGINAL_YCURL) as? YCUrl,
                intent.getStringExtra(ANALYTICS_MAJOR),
                intent.getStringExtra(ANALYTICS_MINOR)
            )
        ).commit()
    }

    override fun getAnalyticsMajorString(): String? = intent.getStringExtra(ANALYTICS_MAJOR)

    override fun getAnalyticsMinorString(): String? = intent.getStringExtra(ANALYTICS_MINOR)

    override fun onPause() {
        super.onPause()
        // Playback is stopped on pause as well as on destroy, so audio started from this screen
        // halts as soon as the screen leaves the foreground.
        backgroundAudioStateHandler.stopAudioPlayBack()
    }

    override fun onDestroy() {
        super.onDestroy()
        backgroundAudioStateHandler.stopAudioPlayBack()
    }

    companion object {
        const val LOADING_PATH = "loading path"
        const val ACTIVITY_TITLE = "activity title"
        const val ANALYTICS_MAJOR = "analytics major"
        const val ANALYTICS_MINOR = "analytics minor"

        private const val EXTRA_ORIGINAL_YCURL = "e_original"

        /**
         * @param ctx context used for intent creation.
         * @param ycurl URL used for loading data.
         * @return Intent to launch [CardListActivity] with.
         */
        @JvmStatic
        fun buildIntent(ctx: Context, ycurl: YCUrl): Intent = Intent(ctx, CardListActivity::class.java).apply {
            putExtra(EXTRA_ORIGINAL_YCURL, ycurl)
            // Only path is looked up with getQueryParameterIgnoreCase; the other three parameters
            // use getQueryParameter.
            putExtra(LOADING_PATH, ycurl.getQueryParameterIgnoreCase("path"))
            putExtra(ANALYTICS_MAJOR, ycurl.getQueryParameter("majorResource"))
            putExtra(ANALYTICS_MINOR, ycurl.getQueryParameter("minorResource"))
            putExtra(ACTIVITY_TITLE, ycurl.getQueryParameter("title"))
        }
    }

}
