/*
 * Renders a game's stat leaders as one row per entry in the box score's leaders list, showing only
 * the home or away leader for each entry, whichever has the higher stat value. bind passes the box
 * score to bindStatsCard when the card has one, and otherwise empties the rows. bindStatsCard sets
 * the analytics minor type, then the title, then clears and rebuilds leadersContainer. Each row
 * gets a name, a stat line, a circular photo and a click listener that sends a PlayerLink analytic
 * and then calls the action handler's onLeaderboardClick.
 */
package com.belravel.nba.mobile.home.recycler.statsviewholders

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.squareup.picasso.Picasso
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.ui.ImageViewCircleTransformer
import com.belravel.nba.mobileapp.R

class CardLeadersE7ViewHolder(itemView: View, loader: RecyclerViewDataLoader?) : BaseStatsViewHolder(itemView, loader) {
    /**
     * This container belongs to a recycled holder, so it keeps its rows between binds; every path
     * through bind clears it before rows are added, or rows from the previous card would stay on
     * screen.
     */
    private val leadersContainer: ViewGroup = itemView.findViewById(R.id.card_leaders_container)

    override fun bind(card: ShadowCard) {
        super.bind(card)
        // When getGameStatsItem returns null, only the rows are removed; the title and analytics
        // type keep whatever the last bind set.
        Card.getGameStatsItem(card)?.let { bindStatsCard(it, card) } ?: leadersContainer.removeAllViews()
    }

    fun bindStatsCard(boxScoreData: BoxScoreData, card: ShadowCard) {
        // The box score's game id is the item id, so analytics from this card are keyed to the
        // game being shown.
        overrideAnalyticsTypeMinor(
            cardView.redesignAnalyticsReporter.buildAnalyticsTypeMinor(
                contentType = card.contentType,
                cardAnalyticsId = card.analyticsId,
                cardOrderInCollection = card.carouselPosition,
                itemId = boxScoreData.gameId
            )
        )

        // An empty leadersTitle falls back to the fixed text "Top Performers".
        if (boxScoreData.leadersTitle.isNotEmpty()) {
            cardStatTitle.text = boxScoreData.leadersTitle
        } else {
            cardStatTitle.text = "Top Performers"
        }
        leadersContainer.removeAllViews()
        for (leaderGraphStatValue in boxScoreData.leaders) {
            // Passing false makes inflate return the row itself rather than the container, which
            // the ConstraintLayout cast and the explicit addView at the end of the loop both rely
            // on.
            val statsLayout = inflater.inflate(
                R.layout.card_leaders_e7_player_layout,
                leadersContainer,
                false
            ) as ConstraintLayout
            statsLayout.apply {
                val leaderName = this.findViewById<TextView>(R.id.card_leader_name)
                val leaderStat1 = this.findViewById<TextView>(R.id.card_leader_stat1)
                val leaderImage = this.findViewById<ImageView>(R.id.card_leader_image)

                leaderName.setTextColor(card.style.getCardPrimaryTextColor(this@CardLeadersE7ViewHolder.context))
                leaderStat1.setTextColor(card.style.getCardSecondaryTextColor(this@CardLeadersE7ViewHolder.context))

                // In carousel cards, setting minLines to maxLines makes each name reserve its full
                // line count even when the name is short; a maxLines of -1 is skipped.
                if (card.cardType == Card.CardType.Carousel && leaderName != null) {
                    val maxLines = leaderName.maxLines
                    if (maxLines != -1) {
                        leaderName.minLines = maxLines
                    }
                }

                // The comparison is strict, so a tie goes to the away leader: home 25 and away 25
                // shows away, while home 26 and away 25 shows home.
                if (leaderGraphStatValue.homeLeader.statValue > leaderGraphStatValue.awayLeader.statValue) {
                    leaderName.text = leaderGraphStatValue.homeLeader.abbrevName
                    leaderStat1.text = leaderGraphStatValue.homeLeader.statLineText
                    // Only non-blank URLs are loaded, after trimming; otherwise the freshly
                    // inflated image view keeps the content its layout defines.
                    leaderGraphStatValue.homeLeader.imageUrl?.takeIf { it.isNotBlank() }?.let {
                        Picasso.get().load(it.trim())
                            .transform(ImageViewCircleTransformer()).into(leaderImage)
                    }
                    // The lambda captures this loop's leaderGraphStatValue, so each row reports
                    // and opens its own player; the analytic is sent before onLeaderboardClick,
                    // and teams is an empty list when asTeamLink returns null.
                    statsLayout.setOnClickListener {
                        sendAnalytic(
                            ContentAnalyticsPayload.ButtonPress.PlayerLink(
                                type = ContentAnalyticsPayload.ButtonPress.PlayerLink.Type.PLAYER_STATS,
                                id = leaderGraphStatValue.homeLeader.playerId,
                                firstName = leaderGraphStatValue.homeLeader.firstName,
                                lastName = leaderGraphStatValue.homeLeader.lastName,
                                player = "${leaderGraphStatValue.homeLeader.firstName} ${leaderGraphStatValue.homeLeader.lastName}",
                                teams = listOfNotNull(card.analyticsId.asTeamLink())
                            )
                        )
                        cardView.actionHandler.onLeaderboardClick(
                            gameId = boxScoreData.gameId,
                            teamId = leaderGraphStatValue.homeLeader.teamId,
                            playerId = leaderGraphStatValue.homeLeader.playerId
                        )
                    }
                } else {
                    leaderName.text = leaderGraphStatValue.awayLeader.abbrevName
                    leaderStat1.text = leaderGraphStatValue.awayLeader.statLineText
                    leaderGraphStatValue.awayLeader.imageUrl?.takeIf { it.isNotBlank() }?.let {
                        Picasso.get().load(it.trim())
                            .transform(ImageViewCircleTransformer()).into(leaderImage)
                    }
                    statsLayout.setOnClickListener {
                        sendAnalytic(
                            ContentAnalyticsPayload.ButtonPress.PlayerLink(
                                type = ContentAnalyticsPayload.ButtonPress.PlayerLink.Type.PLAYER_STATS,
                                id = leaderGraphStatValue.awayLeader.playerId,
                                firstName = leaderGraphStatValue.awayLeader.firstName,
                                lastName = leaderGraphStatValue.awayLeader.lastName,
                                player = "${leaderGraphStatValue.awayLeader.firstName} ${leaderGraphStatValue.awayLeader.lastName}",
                                teams = listOfNotNull(card.analyticsId.asTeamLink())
                            )
                        )
                        cardView.actionHandler.onLeaderboardClick(
                            gameId = boxScoreData.gameId,
                            teamId = leaderGraphStatValue.awayLeader.teamId,
                            playerId = leaderGraphStatValue.awayLeader.playerId
                        )
                    }
                }
            }
            leadersContainer.addView(statsLayout)
        }
    }

    /**
     * Only the title is recolored here, while row text colors come from card.style at bind time.
     */
    override fun updateCardPrimaryTextColor(color: Int) {
        cardStatTitle.setTextColor(color)
    }
}
