/*
 * Starts RedesignPlayerActivity from the holder's context with the player's id as the PLAYER_ID
 * extra.
 */
package com.belravel.nba.mobile.home.recycler.rosterviewholders

import android.content.Intent
import android.view.View
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobile.statistics.data.StatisticsPlayer
import com.belravel.nba.mobile.statistics.player.RedesignPlayerActivity

/** A tap on a player card (or a roster card's player row) opens the player's page. */
class PlayerCardClickListener(private val player: StatisticsPlayer, private val holder: BaseViewHolder, private val card: ShadowCard) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        holder.context.startActivity(Intent(holder.context, RedesignPlayerActivity::class.java).putExtra(RedesignPlayerActivity.PLAYER_ID, player.id))
    }
}

/**
 * Roster cards use this same listener under a second name, so a change here reaches both card
 * kinds.
 */
typealias RosterCardClickListener = PlayerCardClickListener
