/*
 * Calls the holder's card action handler with null, null and the leader's id, whereas the F4 rows
 * also pass the team's id.
 */
package com.belravel.nba.mobile.home.recycler.statsviewholders

import android.view.View
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.statistics.team.data.TeamData

/** A tap on a team leader's row opens the leader's stats. */
class LeaderClickListener(private val leader: TeamData.TeamLeader, private val holder: CardLeadersE7TViewHolder, private val card: ShadowCard) :
    View.OnClickListener {
    override fun onClick(v: View?) = holder.cardView.actionHandler.onLeaderboardClick(null, null, leader.id)
}
