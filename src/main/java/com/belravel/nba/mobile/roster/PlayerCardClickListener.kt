/*
 * Starts the player screen for one roster player, passing nothing but the player's id under the
 * screen's PLAYER_ID key.
 */
package com.belravel.nba.mobile.roster

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.belravel.nba.mobile.statistics.data.StatisticsPlayer
import com.belravel.nba.mobile.statistics.player.RedesignPlayerActivity

/** A tap on a roster player's card opens the player's page; the card's views are those the card shows the player in. */
class PlayerCardClickListener(
    private val player: StatisticsPlayer,
    private val context: Context,
    image: ImageView, name: TextView, info: TextView, number: TextView, card: View, parent: ConstraintLayout
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A player parsed without an Id attribute has an empty id, and that empty string is sent
        // as is.
        context.startActivity(Intent(context, RedesignPlayerActivity::class.java).putExtra(RedesignPlayerActivity.PLAYER_ID, player.id))
    }
}
