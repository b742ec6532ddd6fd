/*
 * Renders a game's stat leaders with both teams' logos and names in a header, and one row per
 * entry in the box score's leaders list that shows the away leader and the home leader side by
 * side. bind calls bindStatsCard only when the card has a box score, and leaves the views as they
 * were when it does not. bindStatsCard sets the analytics minor type, the optional title, the
 * logos and the names, then clears leadersContainer and rebuilds it. Each row has two clickable
 * halves, and each half sends a PlayerLink analytic for its own player and then calls
 * onLeaderboardClick with that side's team and player ids.
 */
package com.belravel.nba.mobile.home.recycler.statsviewholders

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.belravel.common.android.ui.show
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.ui.ImageViewCircleTransformer
import com.belravel.nba.mobile.util.LogoFactory
import com.belravel.nba.mobileapp.R

class CardLeadersF25ViewHolder(itemView: View, loader: RecyclerViewDataLoader?) : BaseStatsViewHolder(itemView, loader) {
    private val homeTeamName: TextView = itemView.findViewById(R.id.card_leaders_home_team_name)
    private val awayTeamName: TextView = itemView.findViewById(R.id.card_leaders_away_team_name)
    private val awayTeamLogo: ImageView = itemView.findViewById(R.id.card_leaders_away_team_logo)
    private val homeTeamLogo: ImageView = itemView.findViewById(R.id.card_leaders_home_team_logo)
    /**
     * The holder is recycled and this container keeps its rows between binds, so bindStatsCard
     * removes them before inflating new ones.
     */
    private val leadersContainer: ViewGroup = itemView.findViewById(R.id.card_leaders_container)

    override fun bind(card: ShadowCard) {
        super.bind(card)
        // No else branch here: a null box score leaves the header, title and rows from the
        // previous bind in place.
        Card.getGameStatsItem(card)?.let { bindStatsCard(it, card) }
    }

    fun bindStatsCard(boxScoreData: BoxScoreData, card: ShadowCard) {
        // The minor type carries the game id as item id, tying this card's analytics to the game
        // shown.
        overrideAnalyticsTypeMinor(
            cardView.redesignAnalyticsReporter.buildAnalyticsTypeMinor(
                contentType = card.contentType,
                cardAnalyticsId = card.analyticsId,
                cardOrderInCollection = card.carouselPosition,
                itemId = boxScoreData.gameId
            )
        )

        // When leadersTitle is empty, the title is not touched, so it keeps its layout text or the
        // text from an earlier bind.
        if(boxScoreData.leadersTitle.isNotEmpty()){
            cardStatTitle.text = boxScoreData.leadersTitle
        }

        // logoUrl is called twice with the same arguments, once for the null-or-blank check and
        // once to load the trimmed URL. noPlaceholder stops Picasso from setting a placeholder on
        // the view while the load runs, and a blank URL skips the load entirely.
        if(!LogoFactory.logoUrl(boxScoreData.homeTeam.triCode, LogoFactory.BackgroundType.LIGHT).isNullOrBlank()){
            Picasso.get().load(LogoFactory.logoUrl(boxScoreData.homeTeam.triCode, LogoFactory.BackgroundType.LIGHT).trim())
                .noPlaceholder().into(homeTeamLogo)
        }
        if(!LogoFactory.logoUrl(boxScoreData.awayTeam.triCode, LogoFactory.BackgroundType.LIGHT).isNullOrBlank()){
            Picasso.get().load(LogoFactory.logoUrl(boxScoreData.awayTeam.triCode, LogoFactory.BackgroundType.LIGHT).trim())
                .noPlaceholder().into(awayTeamLogo)
        }

        // Team names are set unconditionally, even when a logo load was skipped.
        homeTeamName.text = boxScoreData.homeTeam.name
        awayTeamName.text = boxScoreData.awayTeam.name

        leadersContainer.removeAllViews()
        for (leaderGraphStatValue in boxScoreData.leaders) {
            // With attachToRoot false, inflate returns the row itself, so the LinearLayout cast
            // works, and the row joins the container only through addView at the end of this
            // iteration.
            val statsLayout = inflater.inflate(
                R.layout.card_leaders_f25_leaders_layout,
                leadersContainer,
                false
            ) as LinearLayout

            // The vertical divider and the separator further down both take the card style's
            // border color, so they follow the same theme as the card.
            statsLayout.findViewById<View>(R.id.card_leaders_vertical_separator).setBackgroundColor(card.style.getCardBorderColor(context))
            val awayLeaderLayout: ViewGroup = statsLayout.findViewById(R.id.card_leaders_away_leader_container)
            val awayTeamLeaderImage: ImageView = statsLayout.findViewById(R.id.card_leaders_away_team_leader_image)
            val awayTeamLeaderName: TextView = statsLayout.findViewById(R.id.card_leaders_away_team_leader_name)
            val awayTeamLeaderStat1: TextView = statsLayout.findViewById(R.id.card_leaders_away_team_leader_stat1)
            val awayTeamLeaderStat2: TextView = statsLayout.findViewById(R.id.card_leaders_away_team_leader_stat2)
            val leaderSeparator = statsLayout.findViewById<View>(R.id.card_leaders_leader_separator)
            val homeLeaderLayout: ViewGroup = statsLayout.findViewById(R.id.card_leaders_home_leader_container)
            val homeTeamLeaderImage: ImageView = statsLayout.findViewById(R.id.card_leaders_home_team_leader_image)
            val homeTeamLeaderName: TextView = statsLayout.findViewById(R.id.card_leaders_home_team_leader_name)
            val homeTeamLeaderStat1: TextView = statsLayout.findViewById(R.id.card_leaders_home_team_leader_stat1)
            val homeTeamLeaderStat2: TextView = statsLayout.findViewById(R.id.card_leaders_home_team_leader_stat2)

            // The away half is filled first. A null or blank URL skips the load, leaving the image
            // view as the freshly inflated layout defines it; otherwise the trimmed URL is loaded
            // through the circle transformer.
            if (!leaderGraphStatValue.awayLeader.imageUrl.isNullOrBlank()) Picasso.get().load(leaderGraphStatValue.awayLeader.imageUrl.trim())
                .transform(ImageViewCircleTransformer()).into(awayTeamLeaderImage)
            awayTeamLeaderName.text = leaderGraphStatValue.awayLeader.abbrevName
            awayTeamLeaderName.setTextColor(card.style.getCardPrimaryTextColor(context))
            awayTeamLeaderStat1.text = leaderGraphStatValue.awayLeader.statLineText
            awayTeamLeaderStat1.setTextColor(card.style.getCardSecondaryTextColor(context))
            //We are not using stat2 yet.
            awayLeaderLayout.setOnClickListener {
                // This lambda captures this iteration's leaderGraphStatValue, so it always reports
                // the away leader of its own row. The analytic goes out before the navigation
                // call, and teams is an empty list when asTeamLink returns null.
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
            awayLeaderLayout.show()

            // The home half mirrors the away half, using homeLeader's data and its own views and
            // listener.
            if (!leaderGraphStatValue.homeLeader.imageUrl.isNullOrBlank()) Picasso.get().load(leaderGraphStatValue.homeLeader.imageUrl.trim())
                .transform(ImageViewCircleTransformer()).into(homeTeamLeaderImage)
            homeTeamLeaderName.text = leaderGraphStatValue.homeLeader.abbrevName
            homeTeamLeaderName.setTextColor(card.style.getCardPrimaryTextColor(context))
            homeTeamLeaderStat1.text = leaderGraphStatValue.homeLeader.statLineText
            homeTeamLeaderStat1.setTextColor(card.style.getCardSecondaryTextColor(context))
            //We are not using stat2 yet.
            homeLeaderLayout.setOnClickListener {
                // Same order as the away side: the analytic first, then onLeaderboardClick with
                // the home leader's team and player ids.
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
            homeLeaderLayout.show()

            leaderSeparator.setBackgroundColor(card.style.getCardBorderColor(context))
            leaderSeparator.show()
            leadersContainer.addView(statsLayout)
        }
    }

    /**
     * The header team names and the title share the primary color passed in here; leader names and
     * stat lines keep the colors set from card.style during bind.
     */
    override fun updateCardPrimaryTextColor(color: Int) {
        homeTeamName.setTextColor(color)
        awayTeamName.setTextColor(color)
        cardStatTitle.setTextColor(color)
    }
}
