/*
 * Draws one team's shots for a game on the court view, using itemOrLoad, so a card without
 * ShotTrackerData asks the loader and returns. The court's icons are cleared before the new ones
 * are added. The unavailable text is written, and its visibility set, on every bind, because a
 * recycled holder still carries the last card's icons and text.
 */
package com.belravel.nba.mobile.home.recycler.statsviewholders

import android.view.View
import android.widget.TextView
import com.belravel.common.android.ui.AbsoluteIconView
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerData
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerShot
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerTeam
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobileapp.R

/**
 * The app team's shots of a game on the court, each made or missed, under the team's name, asking
 * the loader for the shots while the card has none; while the chart is not available, its text
 * shows instead. F23 is this card on its own layout.
 */
open class CardShotTrackerF10ViewHolder(itemView: View, private val loader: RecyclerViewDataLoader?) : BaseStatsViewHolder(itemView, null) {
    private val shotCourt: AbsoluteIconView = itemView.findViewById(R.id.st_shot_court)
    private val unavailableText: TextView = itemView.findViewById(R.id.flow_preview_text)

    override fun bind(card: ShadowCard) {
        super.bind(card)
        val shots = itemOrLoad<ShotTrackerData>(card, loader) ?: return
        // Only HOME picks the home team; any other clientTeam value, null included, picks the away
        // team.
        val team = if (shots.clientTeam == ShotTrackerTeam.Team.HOME) shots.homeTeam else shots.awayTeam
        cardStatTitle.text = team.name
        shotCourt.clearIcons()
        for (shot in team.shots) {
            // MAKE gets the make icon and every other shot type gets the miss icon, each placed at
            // the shot's x and y.
            shotCourt.addIcon(
                if (shot.type == ShotTrackerShot.Type.MAKE) com.belravel.nfl.titans.R.drawable.tracker_make_mob
                else com.belravel.nfl.titans.R.drawable.tracker_miss_mob,
                shot.x, shot.y
            )
        }
        unavailableText.text = shots.unavailable
        if (shots.isAvailable) unavailableText.hide() else unavailableText.show()
    }
}

class CardShotTrackerF23ViewHolder(itemView: View, loader: RecyclerViewDataLoader?) : CardShotTrackerF10ViewHolder(itemView, loader)
