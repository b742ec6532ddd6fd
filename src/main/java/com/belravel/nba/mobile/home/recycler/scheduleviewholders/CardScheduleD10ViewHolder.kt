/*
 * Shows a team's next game on a stats card, after the base stats bind has run. It reads the box
 * score, works out home and away tricodes for the upcoming game, loads both logos, and fills in
 * the date and a time line that ends with a league-specific word. The click action is built from
 * the box score. The primary text colour override recolours the title, date and time together.
 */
package com.belravel.nba.mobile.home.recycler.scheduleviewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.DateFormatter
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.PresetItemViewResolver
import com.belravel.nba.mobile.home.recycler.statsviewholders.BaseStatsViewHolder
import com.belravel.nba.mobile.util.LogoFactory
import com.belravel.nba.mobileapp.R

class CardScheduleD10ViewHolder(itemView: View,loader: RecyclerViewDataLoader?):
        BaseStatsViewHolder(itemView,loader) {
    private val awayTeamLogo = itemView.findViewById<ImageView>(R.id.card_schedule_new_away_team_logo)
    private val homeTeamLogo = itemView.findViewById<ImageView>(R.id.card_schedule_new_home_team_logo)
    private val dateView = itemView.findViewById<TextView>(R.id.card_schedule_date)
    private val timeView = itemView.findViewById<TextView>(R.id.card_schedule_time)

    override fun bind(card: ShadowCard) {
        // Base stats binding always runs first; the next-game fields are bound only when the card
        // carries a game stats item.
        super.bind(card)
        val gameStatsItem = Card.getGameStatsItem(card)
        if (gameStatsItem != null) {
            bindStatsCard(gameStatsItem,card)
        }
    }

    fun bindStatsCard(boxScore: BoxScoreData, card: ShadowCard) {
        overrideAnalyticsTypeMinor(this.cardView!!.redesignAnalyticsReporter
            .buildAnalyticsTypeMinor(card.contentType, card.analyticsId, card.carouselPosition, boxScore.gameId))
        cardStatTitle.text = "NEXT GAME"
        // triCode is the box score's own team, taken from the side that isHome marks.
        // upcomingGame.home then places it: upcomingGame.home=false puts it on the away logo and
        // the opponent on the home logo.
        val triCode: String = if (boxScore.isHome) boxScore.homeTeam.triCode else boxScore.awayTeam.triCode
        val homeTricode = if (boxScore.upcomingGame.home) triCode else boxScore.upcomingGame.opponent.tricode
        val awayTricode = if (boxScore.upcomingGame.home) boxScore.upcomingGame.opponent.tricode else triCode
        val homeLogoUrl = LogoFactory.logoUrl(homeTricode, LogoFactory.BackgroundType.LIGHT)
        val awayLogoUrl = LogoFactory.logoUrl(awayTricode, LogoFactory.BackgroundType.LIGHT)
        // Unlike the base schedule holder, these logo views are not null-checked, so the layout
        // must contain both ids.
        if (!homeLogoUrl.isNullOrBlank()) {
            Picasso.get().load(homeLogoUrl.trim()).noPlaceholder().into(homeTeamLogo)
        }
        if (!awayLogoUrl.isNullOrBlank()) {
            Picasso.get().load(awayLogoUrl.trim()).noPlaceholder().into(awayTeamLogo)
        }

        // Any failure while formatting the date object falls back to the raw dateText and logs the
        // exception.
        try {
            dateView.text =
                    DateFormatter.formatDateToString(boxScore.upcomingGame.dateObject.time)
        } catch (e: Exception) {
            DLog.e("Invalid date format in Media Card. Using default format", e)
            dateView.text = boxScore.upcomingGame.dateText
        }

        // For example, dateTime "7:30 PM" under NBA gives "7:30 PM TIPOFF". Leagues other than NFL
        // and NBA get an empty word after the space.
        timeView.text = "${boxScore.upcomingGame.dateTime} ${getLeagueSpecificKickOffText()}"

        setCardOnClickAction(CardScheduleD10ViewHolderBindStatsCardClickListener(boxScore,this,card))
    }

    override fun updateCardPrimaryTextColor(color: Int) {
        cardStatTitle.setTextColor(color)
        dateView.setTextColor(color)
        timeView.setTextColor(color)
    }

    fun getLeagueSpecificKickOffText( ): String {
        return when ( PresetItemViewResolver.League.getLeague()) {
            PresetItemViewResolver.League.NFL -> "KICKOFF"
            PresetItemViewResolver.League.NBA -> "TIPOFF"
            else -> ""
        }
    }
}
