/*
 * Binds one box score into fixed team, score and state views, reading it with
 * Card.getGameStatsItem. Unlike the itemOrLoad holders, bind itself never asks a loader; the
 * loader is only passed to BaseStatsViewHolder. The state line is chosen from box_state. The tap
 * action is set only once the data is present, and it opens the game through openBoxScore with the
 * box score's gameId.
 */
package com.belravel.nba.mobile.home.recycler.statsviewholders

import android.view.View
import android.widget.TextView
import com.belravel.common.android.util.DateFormatter
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.ViewHolderCacheProvider
import com.belravel.nba.mobile.home.recycler.scheduleviewholders.openBoxScore
import com.belravel.nba.mobileapp.R

/**
 * A game's box score: the away and home teams with their scores under the feed's heading, and
 * the game's state (its start time before it, quarter and clock during it, FINAL after it); a tap
 * opens the game. The other box score presets (E1, E2, E6, E8, G30, G50, D11, D13) are this card
 * on their own layouts.
 */
open class CardStatsG28ViewHolder(itemView: View, loader: RecyclerViewDataLoader?) : BaseStatsViewHolder(itemView, loader) {
    private val awayTeamName: TextView = itemView.findViewById(R.id.away_team_name)
    private val awayTeamScore: TextView = itemView.findViewById(R.id.away_team_score)
    private val homeTeamName: TextView = itemView.findViewById(R.id.home_team_name)
    private val homeTeamScore: TextView = itemView.findViewById(R.id.home_team_score)
    private val gameState: TextView = itemView.findViewById(R.id.card_stats_game_state)

    override fun bind(card: ShadowCard) {
        super.bind(card)
        // Without stats data the teams, scores and state left by the previous bind are cleared.
        val boxScore = Card.getGameStatsItem(card) ?: run {
            awayTeamName.text = ""
            awayTeamScore.text = ""
            homeTeamName.text = ""
            homeTeamScore.text = ""
            gameState.text = ""
            return
        }
        cardStatTitle.text = boxScore.scheduleHeader
        awayTeamName.text = boxScore.awayTeam.name
        // Scores are shown exactly as the feed gives them, with no formatting.
        awayTeamScore.text = boxScore.awayTeam.score
        homeTeamName.text = boxScore.homeTeam.name
        homeTeamScore.text = boxScore.homeTeam.score
        // Worked cases: FINAL shows "FINAL". CURRENT with quarter "Q3" and clock "5:21" shows "Q3
        // 5:21", and with a null clock the trailing space is trimmed, leaving "Q3". Any other
        // state shows "TBD" when isTBA is set, and the start time otherwise.
        gameState.text = when (boxScore.box_state) {
            BoxScoreData.BoxState.FINAL -> "FINAL"
            BoxScoreData.BoxState.CURRENT -> "${boxScore.quarterShortHand} ${boxScore.clock ?: ""}".trim()
            else -> if (boxScore.isTBA) "TBD" else try {
                DateFormatter.formatDate(boxScore.mGameDateTime, DateFormatter.TIME_FORMATTER)
            } catch (e: Exception) {
                boxScore.date_time_formatted_dow
            }
        }
        // Set on each bind with this box score captured, so a recycled holder opens the game it
        // now shows.
        setCardOnClickAction(View.OnClickListener { openBoxScore(context, boxScore.gameId) })
    }
}

class CardStatsE1ViewHolder(itemView: View, loader: RecyclerViewDataLoader?) : CardStatsG28ViewHolder(itemView, loader)

class CardStatsE2ViewHolder(itemView: View, loader: RecyclerViewDataLoader?) : CardStatsG28ViewHolder(itemView, loader)

class CardStatsE6ViewHolder(view: View, loader: RecyclerViewDataLoader?) : CardStatsG28ViewHolder(view, loader)

class CardStatsE8ViewHolder(itemView: View, loader: RecyclerViewDataLoader?) : CardStatsG28ViewHolder(itemView, loader)

class CardStatsG30ViewHolder(itemView: View, loader: RecyclerViewDataLoader?) : CardStatsG28ViewHolder(itemView, loader)

/** The factory hands it the list's holder cache as well, which the box score card keeps nothing in. */
class CardStarting5G50ViewHolder(itemView: View, loader: RecyclerViewDataLoader?, cacheProvider: ViewHolderCacheProvider?) :
    CardStatsG28ViewHolder(itemView, loader)
