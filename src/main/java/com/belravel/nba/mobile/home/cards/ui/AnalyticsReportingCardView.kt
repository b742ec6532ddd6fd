/*
 * Wraps CardView so that taps and attachments trigger analytics around actions the caller
 * supplies. The listener installed by addOnClickAction reads major, minor, typeMinor and
 * isRedesignCard at tap time, so these can be set before or after the action. The reporter
 * defaults to the shared RedesignAnalyticsManager object and can be swapped with
 * setRedesignAnalyticsReporter.
 */
package com.belravel.nba.mobile.home.cards.ui

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import androidx.cardview.widget.CardView
import com.belravel.nba.mobile.analytics.cardsredesign.RedesignAnalyticsManager
import com.belravel.nba.mobile.home.recycler.CardsActionProvider
import com.belravel.nba.mobile.statistics.player.RedesignPlayerActivity
import com.belravel.nba.mobile.util.config.Config

/**
 * A card that reports itself: a tap on a redesigned card reports the card click (its major, minor
 * and type minor) and then runs the card's action (the last one given); the custom impression
 * action runs each time the card is attached. [actionHandler] opens what the card's controls
 * name (by default a leader's player page).
 */
open class AnalyticsReportingCardView(context: Context, attrs: AttributeSet? = null) : CardView(context, attrs) {
    private var clickAction: View.OnClickListener? = null
    private var impressionAction: Runnable? = null
    private var reporter: RedesignAnalyticsManager = RedesignAnalyticsManager

    var major: String? = null
    var minor: String? = null
    var typeMinor: String? = null
    var isRedesignCard = false
    var isRedesignCarouselCard = false
    var isInlineVideo = false

    /**
     * The default handler handles only leaderboard taps, opening the player page with the tapped
     * player's id, even a null one, as the PLAYER_ID extra.
     */
    var actionHandler: CardsActionProvider = object : CardsActionProvider {
        override fun onLeaderboardClick(gameId: String?, teamId: String?, playerId: String?) {
            context.startActivity(Intent(context, RedesignPlayerActivity::class.java).putExtra(RedesignPlayerActivity.PLAYER_ID, playerId))
        }
    }

    val redesignAnalyticsReporter: RedesignAnalyticsManager
        get() = reporter

    fun setRedesignAnalyticsReporter(reporter: RedesignAnalyticsManager) {
        this.reporter = reporter
    }

    fun addOnClickAction(action: View.OnClickListener) {
        // The action is stored apart from the listener, so a later call replaces only the action,
        // and the listener then runs the newest one.
        clickAction = action
        setOnClickListener { v ->
            if (isRedesignCard) reporter.reportCardClickEvent(major, minor, typeMinor, Config.APP_ID)
            clickAction?.onClick(v)
        }
    }

    fun setCardImpCustomAction(action: Runnable) {
        impressionAction = action
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // This runs on every attach to a window, which in a scrolling list can happen more than
        // once for the same view.
        impressionAction?.run()
    }
}
