/*
 * Binds a schedule card's single game: it reads the schedule item from the card, works out which
 * team is home and which is away, loads both team logos with Picasso, then sets the click action
 * and the card's style. When the card has no data or no schedule item, nothing is bound and the
 * views keep what an earlier bind left.
 */
package com.belravel.nba.mobile.home.recycler.scheduleviewholders

import android.view.View
import android.widget.ImageView

import com.squareup.picasso.Picasso
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobile.util.LogoFactory
import com.belravel.nfl.titans.R

open class BaseScheduleViewHolder(itemView: View) : BaseViewHolder(itemView) {
    /**
     * Either logo view may be absent from the inflated layout, so both are nullable and each logo
     * load skips a null view.
     */
    private val homeTeamLogo: ImageView? = itemView.findViewById(R.id.card_schedule_new_home_team_logo)
    private val awayTeamLogo: ImageView? = itemView.findViewById(R.id.card_schedule_new_away_team_logo)

    override fun bind(card: ShadowCard) {
        if (card.data != null) {
            val scheduleItem = Card.getScheduleItem(card)
            scheduleItem?.let {
                // Requires cardView to be set; the minor analytics type adds the schedule item's
                // id to the card's content type, analytics id and carousel position.
                overrideAnalyticsTypeMinor(this.cardView!!.redesignAnalyticsReporter
                    .buildAnalyticsTypeMinor(card.contentType, card.analyticsId, card.carouselPosition, it.id))
                // When it.home is true the item's own team is home: team AAA with opponent BBB
                // gives home AAA and away BBB, and home=false swaps them.
                val homeTricode = if (it.home) it.team.tricode else it.opponent.tricode
                val awayTricode = if (it.home) it.opponent.tricode else it.team.tricode
                val homeLogoUrl = LogoFactory.logoUrl(homeTricode, LogoFactory.BackgroundType.LIGHT)
                val awayLogoUrl = LogoFactory.logoUrl(awayTricode, LogoFactory.BackgroundType.LIGHT)

                // A null or blank URL leaves the view untouched; otherwise the trimmed URL loads
                // with no placeholder.
                if (!homeLogoUrl.isNullOrBlank() && homeTeamLogo != null) {
                    Picasso.get().load(homeLogoUrl.trim()).noPlaceholder().into(homeTeamLogo)
                }
                if (!awayLogoUrl.isNullOrBlank() && awayTeamLogo != null) {
                    Picasso.get().load(awayLogoUrl.trim()).noPlaceholder().into(awayTeamLogo)
                }
                setCardOnClickAction(BaseScheduleViewHolderBindClickListener(it, this, card))
                updateStyling(card.style)
            }

        }
    }
}
