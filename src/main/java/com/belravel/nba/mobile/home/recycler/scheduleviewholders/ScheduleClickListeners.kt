/*
 * Opens a game's box score from schedule cards. Each of the three tap listeners takes the game's
 * id from the data it was built with: the schedule game, or the box score of the next-game card.
 * It hands that id, with the holder's context, to openBoxScore, so all three reach the same screen
 * the same way.
 */
package com.belravel.nba.mobile.home.recycler.scheduleviewholders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.schedule.data.ScheduleGame
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver

/** A tap on a schedule card opens its game's box score. */
class BaseScheduleViewHolderBindClickListener(private val game: ScheduleGame, private val holder: BaseScheduleViewHolder, private val card: ShadowCard) :
    View.OnClickListener {
    override fun onClick(v: View?) = openBoxScore(holder.context, game.id)
}

/** A tap on the next-game card opens the box score of the game it comes from. */
class CardScheduleD10ViewHolderBindStatsCardClickListener(private val boxScore: BoxScoreData, private val holder: CardScheduleD10ViewHolder, private val card: ShadowCard) :
    View.OnClickListener {
    override fun onClick(v: View?) = openBoxScore(holder.context, boxScore.gameId)
}

/** A tap on a row of the last-games card opens that game's box score. */
class CardScheduleListF9ViewHolderBindScheduleListDataClickListener(
    private val game: ScheduleGame, oppName: TextView, opponentLogo: ImageView, vsText: TextView, gameResult: TextView, separator: View,
    row: ConstraintLayout, private val holder: CardScheduleListF9ViewHolder, private val card: ShadowCard
) : View.OnClickListener {
    override fun onClick(v: View?) = openBoxScore(holder.context, game.id)
}

/**
 * Builds the box score intent through YCUrlResolver and starts it. When get() returns null the tap
 * does nothing, and a null id is passed on as it is.
 */
internal fun openBoxScore(context: Context, gameId: String?) {
    YCUrlResolver.get()?.let { context.startActivity(it.boxScoreIntent(context, gameId)) }
}
