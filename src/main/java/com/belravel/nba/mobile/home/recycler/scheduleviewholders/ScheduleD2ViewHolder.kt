/*
 * Fills two text lines from one schedule game, and both lines are written on every path past the
 * null check, so a recycled holder never keeps the previous game's text. The type picks the text:
 * BYE gives the week label and "BYE", and any other type gives the formatted date and the matchup.
 */
package com.belravel.nba.mobile.home.recycler.scheduleviewholders

import android.view.View
import android.widget.TextView
import com.belravel.common.android.util.DateFormatter
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.schedule.data.ScheduleGame
import com.belravel.nba.mobileapp.R
import java.text.ParseException

/**
 * A schedule game in two lines under the teams' logos: its date, then "vs" or "@" the opponent
 * (with the result once it is final); a bye week shows its label. D21, D12 and H10 are this card
 * on their own layouts.
 */
open class ScheduleD2ViewHolder(itemView: View) : BaseScheduleViewHolder(itemView) {
    private val dateLine: TextView = itemView.findViewById(R.id.card_schedule_new_date_line_text)
    private val matchupLine: TextView = itemView.findViewById(R.id.card_schedule_new_score_line_text)

    override fun bind(card: ShadowCard) {
        super.bind(card)
        val game = Card.getScheduleItem(card) ?: return
        if (game.type == ScheduleGame.Type.BYE) {
            dateLine.text = game.weekLabel
            matchupLine.text = "BYE"
            return
        }
        dateLine.text = try {
            DateFormatter.formatDate(game.dateObject, DateFormatter.DATE_FORMATTER_DOW_SHORT_NO_YEAR)
        } catch (e: ParseException) {
            game.date_formatted
        }
        // The prefix follows the home flag: opponent "BBB" gives "vs BBB" at home and "@ BBB"
        // away. A FINAL game appends two spaces and the result, as in "@ BBB  W 101-99".
        val matchup = (if (game.home) "vs " else "@ ") + game.opponent.tricode
        matchupLine.text = if (game.type == ScheduleGame.Type.FINAL) "$matchup  ${game.result}" else matchup
    }
}

class ScheduleD21ViewHolder(itemView: View) : ScheduleD2ViewHolder(itemView)

class ScheduleD12ViewHolder(itemView: View) : ScheduleD2ViewHolder(itemView)

class ScheduleH10ViewHolder(itemView: View) : ScheduleD2ViewHolder(itemView)
