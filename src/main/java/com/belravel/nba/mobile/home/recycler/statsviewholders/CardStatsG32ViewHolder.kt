package com.belravel.nba.mobile.home.recycler.statsviewholders

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.belravel.nba.mobile.barchart.BarChart
import com.belravel.nba.mobile.barchart.BarChartModel
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.util.LogoFactory
import com.belravel.nba.mobileapp.R

/**
 * Implements the stats card and draws the bar graphs
 */
class CardStatsG32ViewHolder(itemView: View, loader: RecyclerViewDataLoader?) :
    BaseStatsViewHolder(itemView, loader) {
    private val statsContainer: ViewGroup = itemView.findViewById(R.id.card_stats_container)
    private val awayTeamLegend: View = itemView.findViewById(R.id.away_team_legend)
    private val homeTeamLegend: View = itemView.findViewById(R.id.home_team_legend)
    private val awayTeamName: TextView = itemView.findViewById(R.id.away_team_name)
    private val homeTeamName: TextView = itemView.findViewById(R.id.home_team_name)
    private val barGraphsPerRow = 3
    override fun bind(card: ShadowCard) {
        super.bind(card)
        val boxScoreData = Card.getGameStatsItem(card)
        // Without stats data the graphs, team names and legend colors left by the previous bind are cleared.
        if (boxScoreData != null) {
            bindStatsCard(boxScoreData, card)
        } else {
            statsContainer.removeAllViews()
            awayTeamName.text = ""
            homeTeamName.text = ""
            awayTeamLegend.background = null
            homeTeamLegend.background = null
        }
    }

    fun bindStatsCard(boxScore: BoxScoreData, card: ShadowCard) {

        var rootView: ConstraintLayout
        var graph: BarChart
        var graphTitle: TextView

        overrideAnalyticsTypeMinor(
            cardView.redesignAnalyticsReporter.buildAnalyticsTypeMinor(
                card.contentType,
                card.analyticsId,
                card.carouselPosition,
                boxScore.gameId
            )
        )
        val stats = boxScore.statsSections
        // The holder is reused across binds, so graphs from the previous card are cleared before
        // any new rows are added.
        statsContainer.removeAllViews()
        val awayTeamColor: Int
        val homeTeamColor: Int
        // When this is on, the side that is not the card's own team (decided by isHome) takes the
        // color for its tri-code, and the card's own side keeps the primary tint.
        if (card.style.opposingTeamColorsEnabled) {
            // Use the opposing team's own color if Opposing Team Colors is enabled.
            if (boxScore.isHome) {
                // Bind the away team's color to the away team legend and bar graph for this card.
                awayTeamColor = LogoFactory.primaryColorIntForTriCode(boxScore.awayTeam.triCode)
                homeTeamColor = card.style.getCardPrimaryTintColor(context)
            } else {
                // Bind the home team's color to the home team legend and bar graph for this card.
                awayTeamColor = card.style.getCardPrimaryTintColor(context)
                homeTeamColor = LogoFactory.primaryColorIntForTriCode(boxScore.homeTeam.triCode)
            }
        } else {
            if (boxScore.isHome) {
                // Bind the secondary color to the away team legend and bar graph for this card.
                awayTeamColor = card.style.getCardSecondaryTintColor(context)
                homeTeamColor = card.style.getCardPrimaryTintColor(context)
            } else {
                // Bind the secondary color to the home team legend and bar graph for this card.
                awayTeamColor = card.style.getCardPrimaryTintColor(context)
                homeTeamColor = card.style.getCardSecondaryTintColor(context)
            }
        }

        // Create linear layout for stats with 3 horizontally structured bar graphs
        var statsLayout = LinearLayout(context)
        statsLayout.orientation = LinearLayout.HORIZONTAL
        statsLayout.layoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

        statsContainer.addView(statsLayout)
        var statIdx = 0

        for (section in stats) {
            // An empty heading leaves the title unchanged, so the last section with a non-empty
            // heading sets the title.
            if (section.heading.isNotEmpty())
                cardStatTitle.text = section.heading

            for (i in 0 until section.stats.size) {
                val graphContainer = section.stats[i]

                // If bar graph index mod 3 = 0 create a new horizontally aligned layout
                // for up to 3 bar graphs per row
                if (statIdx % barGraphsPerRow == 0) {
                    statsLayout = LinearLayout(context)
                    statsLayout.orientation = LinearLayout.HORIZONTAL
                    statsLayout.layoutParams =
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                    statsContainer.addView(statsLayout)
                }

                // attachToRoot is false, so layout params come from statsLayout but the view is
                // only attached by the addView call after the bars are set.
                rootView =
                    inflater.inflate(
                        com.belravel.nfl.titans.R.layout.card_stats_g32_bar_graph_layout,
                        statsLayout,
                        false
                    ) as ConstraintLayout

                graph = rootView.findViewById(com.belravel.nfl.titans.R.id.card_stats_g32_bar_chart)

                graphTitle = rootView.findViewById(com.belravel.nfl.titans.R.id.card_stats_g32_graph_title)

                // Set graph title
                graphTitle.text = graphContainer.name

                // Set graph title color
                graphTitle.setTextColor(card.style.getCardPrimaryTextColor(context))

                // Use the stat's rounded max as the bar max when it is positive
                if (Math.round(graphContainer.max) > 0) {
                    graph.setBarMaxValue(Math.round(graphContainer.max))
                }

                // Away team stats
                var bar = BarChartModel()
                // Bar values are rounded to whole numbers, for example 2.5 becomes 3 and 2.4
                // becomes 2.
                bar.setBarValue(Math.round(graphContainer.awayValue.toFloat()))
                bar.setBarColor(card.style.getCardSecondaryTextColor(context))
                bar.setBarTag(null)
                // Bars are added away first, then home, so each graph shows them in that order.
                graph.addBar(
                    bar,
                    graphContainer.away,
                    awayTeamColor,
                    card.style.getCardPrimaryTextColor(context)
                )

                // Home team stats
                bar = BarChartModel()
                bar.setBarValue(Math.round(graphContainer.homeValue.toFloat()))
                bar.setBarColor(card.style.getCardPrimaryTintColor(context))
                bar.setBarTag(null)
                graph.addBar(
                    bar,
                    graphContainer.home,
                    homeTeamColor,
                    card.style.getCardPrimaryTextColor(context)
                )
                statsLayout.addView(rootView)
                statIdx++
            }
        }

        // Set the team names in the legend at the bottom of the card
        awayTeamName.text = boxScore.awayTeam.name
        homeTeamName.text = boxScore.homeTeam.name

        // Set the team colors in the legend at the bottom of the card
        awayTeamLegend.setBackgroundColor(awayTeamColor)
        homeTeamLegend.setBackgroundColor(homeTeamColor)

    }

    override fun updateCardPrimaryTextColor(color: Int) {
        cardStatTitle.setTextColor(color)
    }

}
