/*
 * Shows a card's team stat leaders. bind asks the loader for team stats until they are cached,
 * then passes them to bindTeamStatsData. That method reports analytics, sets the title or hides it
 * when the card has its own header, and rebuilds one clickable row per leader. Text colors come
 * from the card style for each row, and the title color follows updateCardPrimaryTextColor.
 */
package com.belravel.nba.mobile.home.recycler.statsviewholders

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.squareup.picasso.Picasso
import com.belravel.common.android.ui.hide
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobile.statistics.team.data.TeamData
import com.belravel.nba.mobile.ui.ImageViewCircleTransformer
import com.belravel.nba.mobileapp.R

/** Shows a team's stat leaders. Each player gets a ConstraintLayout row inflated from
 * card_leaders_e7_player_layout with a headshot, a name and a stat line.
 */
class CardLeadersE7TViewHolder(itemView: View, private val loader: RecyclerViewDataLoader?) :
    BaseViewHolder(itemView) {

    private val leadersContainer: ViewGroup = itemView.findViewById(R.id.card_leaders_container)

    private val cardStatTitle: TextView = itemView.findViewById(com.belravel.nfl.titans.R.id.card_stats_title)

    /** Binds the card's team stats to the View, asking the loader for them when they
     * are not loaded yet.
     */
    override fun bind(card: ShadowCard) {
        val style = card.style
        updateStyling(style)
        if (Card.getTeamStatsItem(card) == null) {
            loader?.loadDataFor(card, adapterPosition)
        } else {
            val data = Card.getTeamStatsItem(card)
            if(data != null)
            bindTeamStatsData(data, card)
        }
    }

    fun bindTeamStatsData(teamData: TeamData, card: ShadowCard) {
        cardView.redesignAnalyticsReporter.buildAnalyticsTypeMinor(
            contentType = card.contentType,
            cardAnalyticsId = card.analyticsId,
            cardOrderInCollection = card.carouselPosition,
            itemId = teamData.id
        ).let {
            overrideAnalyticsTypeMinor(it)
        }

        // The title shows only when the card has no header. An empty leaderHeading falls back to
        // the fixed text.
        if(!card.hasCardHeader()) {
            cardStatTitle.visibility = View.VISIBLE
            if(teamData.leaderHeading.isNotEmpty()){
                cardStatTitle.text = teamData.leaderHeading
            } else {
                cardStatTitle.text = "Top Performers"
            }
        } else {
            cardStatTitle.hide()
        }


        // Rows from an earlier bind of this recycled holder are cleared before the new ones are
        // built.
        leadersContainer.removeAllViews();
        //iterate through players in array provided
        for (player in teamData.teamLeaders){
            // attachToRoot is false, so the row takes the container's layout params but is
            // attached only by the addView call at the end of the loop.
            val containerParent = inflater.inflate(com.belravel.nfl.titans.R.layout.card_leaders_e7_player_layout, leadersContainer, false) as ConstraintLayout
            val containerParentView: View = containerParent

            val playerNameView = containerParentView.findViewById(R.id.card_leader_name) as TextView
            val playerStatView = containerParentView.findViewById(R.id.card_leader_stat1) as TextView
            val imageView = containerParentView.findViewById(R.id.card_leader_image) as ImageView
            playerNameView.setTextColor(card.style.getCardPrimaryTextColor(context))
            playerStatView.setTextColor(card.style.getCardSecondaryTextColor(context))
            // In a carousel, a name's minLines is set to its maxLines so every card reserves the
            // same height. For example, with maxLines 2, a one-line name still takes two lines and
            // the cards stay aligned. A value of -1 means no line-based limit is set, so it is
            // left alone.
            if(card.cardType == Card.CardType.Carousel) {
                val maxLines = playerNameView.maxLines
                if(maxLines != -1) {
                    playerNameView.minLines = maxLines
                }
            }

            playerNameView.text = player.name
            playerStatView.text = player.statLineText

            val imgUrl = player.imageUrl
            // Without a URL, no load is started and the freshly inflated image view keeps its
            // layout default.
            if (!imgUrl.isNullOrBlank()) {
                Picasso.get()
                    .load(imgUrl.trim())
                    .transform(ImageViewCircleTransformer())
                    .into(imageView)
            }

            // Each row gets its own listener, built from that row's player, this holder and the
            // card.
            containerParent.setOnClickListener(LeaderClickListener(player, this, card))
            leadersContainer.addView(containerParent)
        }
    }

    /**
     * Only the title is recolored here; row colors are set from the card style during binding.
     */
    override fun updateCardPrimaryTextColor(color: Int) {
        cardStatTitle.setTextColor(color)
    }

}
