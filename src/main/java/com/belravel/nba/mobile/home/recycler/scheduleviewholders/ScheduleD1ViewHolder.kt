/*
 * Binds one schedule game by switching between three areas that are never shown together: the
 * bye-week container, the pregame container and the live/final container. Each bind first decides
 * bye or not, then scheduled or not. Every branch sets the visibility of both sides of its choice,
 * because a recycled holder may still show the areas of the game it held before.
 */
package com.belravel.nba.mobile.home.recycler.scheduleviewholders

import android.view.View
import android.widget.TextView
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.util.DateFormatter
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.schedule.data.ScheduleGame
import com.belravel.nba.mobileapp.R
import java.text.ParseException

/**
 * A schedule game on the game header layout: the section's heading, the away and home teams, and
 * the game's date before it, LIVE during it or its result after it; a bye week shows its label.
 */
class ScheduleD1ViewHolder(itemView: View) : BaseScheduleViewHolder(itemView) {
    private val heading: TextView = itemView.findViewById(R.id.card_schedule_new_week_date_text)
    private val awayTeamName: TextView = itemView.findViewById(R.id.card_schedule_new_away_team_name)
    private val homeTeamName: TextView = itemView.findViewById(R.id.card_schedule_new_home_team_name)
    private val pregameContainer: View = itemView.findViewById(R.id.card_schedule_new_pregame_state_container)
    private val pregameTime: TextView = itemView.findViewById(R.id.card_schedule_new_pregame_time)
    private val liveFinalContainer: View = itemView.findViewById(R.id.card_schedule_new_live_final_state_container)
    private val liveIcon: View = itemView.findViewById(R.id.card_schedule_new_live_icon_container)
    private val result: TextView = itemView.findViewById(R.id.card_schedule_new_final)
    private val byeWeekContainer: View = itemView.findViewById(R.id.card_schedule_new_bye_week_container)
    private val byeWeekText: TextView = itemView.findViewById(R.id.card_schedule_new_bye_week_text)
    private val nonByeWeekContainer: View = itemView.findViewById(R.id.card_schedule_new_non_bye_week_container)

    override fun bind(card: ShadowCard) {
        super.bind(card)
        val game = Card.getScheduleItem(card) ?: return
        heading.text = game.gameSectionHeading
        // A bye week fills only the heading and the week label; the team names and state views sit
        // inside the non-bye container, which is hidden, so they need no reset.
        if (game.type == ScheduleGame.Type.BYE) {
            byeWeekText.text = game.weekLabel
            byeWeekContainer.show()
            nonByeWeekContainer.hide()
            return
        }
        byeWeekContainer.hide()
        nonByeWeekContainer.show()
        // The home side goes in the home slot: with game.home true the app team is home, so team
        // "AAA" at home against "BBB" shows BBB as away and AAA as home, and with game.home false
        // the two swap.
        awayTeamName.text = if (game.home) game.opponent.tricode else game.team.tricode
        homeTeamName.text = if (game.home) game.team.tricode else game.opponent.tricode
        if (game.type == ScheduleGame.Type.SCHEDULED) {
            pregameTime.text = try {
                DateFormatter.formatDate(game.dateObject, DateFormatter.DATE_FORMATTER_DOW_TIME_SHORT_NO_YEAR)
            } catch (e: ParseException) {
                game.date_formatted
            }
            pregameContainer.show()
            liveFinalContainer.hide()
        } else {
            pregameContainer.hide()
            liveFinalContainer.show()
            if (game.type == ScheduleGame.Type.CURRENT) liveIcon.show() else liveIcon.hide()
            if (game.type == ScheduleGame.Type.FINAL) result.show() else result.hide()
            // Written in every non-scheduled bind, hidden or not, so the view always holds this
            // game's result.
            result.text = game.result
        }
    }
}
