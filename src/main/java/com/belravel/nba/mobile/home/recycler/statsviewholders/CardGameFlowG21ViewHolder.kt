/*
 * Shows a card's game flow through a GameFlowCoordinator tied to itemView. The coordinator feeds a
 * detail-view listener and a score-view listener, and it starts hidden. bind either hides the
 * coordinator and requests data, or passes the cached GameFlowData to bindStatsCard. bindStatsCard
 * reports analytics, sets the title and hands the data to the coordinator. It then either shows
 * the no-content text or sends touches on the game flow view to the coordinator.
 */
package com.belravel.nba.mobile.home.recycler.statsviewholders

import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData
import com.belravel.nba.mobile.gamestats.gameflow.DetailViewGameFlowListener
import com.belravel.nba.mobile.gamestats.gameflow.GameFlowCoordinator
import com.belravel.nba.mobile.gamestats.gameflow.ScoreViewGameFlowListener
import com.belravel.nba.mobile.gamestats.gameflow.data.GameFlowData
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobile.home.recycler.MiscDataProvider
import com.belravel.nba.mobileapp.R

class CardGameFlowG21ViewHolder(
    itemView: View,
    val loader: RecyclerViewDataLoader?,
    private val provider: MiscDataProvider?
) : BaseViewHolder(itemView) {

    private val mNoContentText: TextView = itemView.findViewById(R.id.no_content_text)
    private val mGameFlowView: View = itemView.findViewById(R.id.game_flow_view)
    private val cardTitle: TextView = itemView.findViewById(R.id.card_stats_title)

    /**
     * Built once per holder and reused across binds; the activity reference is null when no
     * provider was given.
     */
    private val coordinator = GameFlowCoordinator(provider?.getActivityRef(), itemView, true)

    init {
        coordinator.addListener(
            DetailViewGameFlowListener(
                itemView,
                com.belravel.nfl.titans.R.id.game_flow_detail_view
            )
        )
        coordinator.addListener(
            ScoreViewGameFlowListener(
                provider?.getActivityRef(),
                itemView,
                com.belravel.nfl.titans.R.id.game_flow_score_view,
                false
            )
        )
        // Stays hidden until bindStatsCard supplies data.
        coordinator.hideView()
    }

    override fun bind(card: ShadowCard) {
        val style = card.style
        updateStyling(style)
        if (Card.getGameFlowItem(card) == null) {
            // Hiding here keeps a recycled holder from showing the previous game's flow while the
            // new data loads.
            coordinator.hideView()
            loader?.loadDataFor(card, adapterPosition)
        } else {
            val dataItem = Card.getGameFlowItem(card)
            dataItem?.let {
                bindStatsCard(dataItem, card)
            }
        }
    }

    fun bindStatsCard(data: GameFlowData, card: ShadowCard) {
        cardView.redesignAnalyticsReporter.buildAnalyticsTypeMinor(
            contentType = card.contentType,
            cardAnalyticsId = card.analyticsId,
            cardOrderInCollection = card.carouselPosition,
            itemId = data.id
        ).let {
            overrideAnalyticsTypeMinor(it)
        }
        cardTitle.text = "GAME FLOW"

        coordinator.setData(data)
        coordinator.showView()
        // Preview games and empty data show the no-content text, although the coordinator view was
        // just shown.
        if (data.box_state === BoxScoreData.BoxState.PREVIEW || data.isEmpty) {
            // When unavailable is empty, the text view keeps whatever text it already holds.
            if (!TextUtils.isEmpty(data.unavailable)) {
                mNoContentText.text = data.unavailable
            }
            mNoContentText.visibility = View.VISIBLE
        } else {
            mNoContentText.visibility = View.GONE
            // Touches are forwarded only when there is real game data to explore.
            mGameFlowView.setOnTouchListener(mOnTouchListener)
        }
    }

    private val mOnTouchListener: View.OnTouchListener = object : View.OnTouchListener {
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            coordinator.handleTouchEvent(event)
            // Returning true consumes the whole gesture, so the move and up events after the down
            // event also reach the coordinator.
            return true
        }
    }
}
