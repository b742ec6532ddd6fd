/*
 * Renders a card that lists a team's last games, with one inflated row per game inside a container
 * and a title that counts them. bind styles the card first. If the card holds no list yet, it asks
 * the data loader to load data for this adapter position; otherwise it rebuilds every row. Each
 * row shows the opponent's tricode and logo, "vs" or "@ " for home or away, and a result coloured
 * by styleGameResult. Each row also gets its own click listener, which carries that row's views.
 */
package com.belravel.nba.mobile.home.recycler.scheduleviewholders

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.squareup.picasso.Picasso
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.data.ScheduleGameList
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobile.util.LogoFactory
import com.belravel.nba.mobileapp.R

class CardScheduleListF9ViewHolder(itemView: View, private val loader: RecyclerViewDataLoader?) : BaseViewHolder(itemView) {
    private val scheduleListContainer =
            itemView.findViewById<ViewGroup>(R.id.card_schedule_list_container)
    private val cardTitle =
            itemView.findViewById<TextView>(R.id.card_schedule_list_title)

    override fun bind(card: ShadowCard) {
        updateStyling(card.style)
        // With no list yet and a null loader, nothing further is bound.
        if (Card.getScheduleListItem(card) == null) {
            loader?.loadDataFor(card, adapterPosition)
        } else {
            Card.getScheduleListItem(card)?.let {
                bindScheduleListData(it,card)
            }
        }
    }

    fun bindScheduleListData(scheduleList: ScheduleGameList,card: ShadowCard){
        // Rows are cleared first because the holder is reused across cards; without this, rows
        // from an earlier bind would pile up. An empty lastNGames leaves the container empty and
        // the title as it was.
        scheduleListContainer.removeAllViews()
        if (scheduleList.lastNGames.size > 0) {
            // Requires cardView to be set; the analytics id is the first game's team id.
            overrideAnalyticsTypeMinor(this.cardView!!.redesignAnalyticsReporter
                    .buildAnalyticsTypeMinor(card.contentType, card.analyticsId, card.carouselPosition, scheduleList.lastNGames[0].team.id))
            // One game gives "LAST GAME" and five give "LAST 5 GAMES".
            val title = if (scheduleList.lastNGames.size == 1) "LAST GAME" else "LAST ${scheduleList.lastNGames.size} GAMES"
            cardTitle.text = title
            for (game in scheduleList.lastNGames) {
                // Each row is inflated with no parent and added to the container at the end of the
                // loop.
                val cardScheduleItem = inflater.inflate(com.belravel.nfl.titans.R.layout.card_schedule_item_layout, null) as ConstraintLayout
                val oppName = cardScheduleItem.findViewById<TextView>(R.id.card_schedule_item_opponent_name)
                val opponentLogo = cardScheduleItem.findViewById<ImageView>(R.id.card_schedule_item_opponent_logo)
                val gameResult = cardScheduleItem.findViewById<TextView>(R.id.card_schedule_item_result)
                val separator = cardScheduleItem.findViewById<View>(R.id.card_schedule_item_separator)
                val vsText = cardScheduleItem.findViewById<TextView>(R.id.card_schedule_item_vs_text)

                oppName.text = game.opponent.tricode
                oppName.setTextColor(card.style . getCardPrimaryTextColor (context))
                val logoUrl = LogoFactory.logoUrl(game.opponent.tricode, LogoFactory.BackgroundType.LIGHT)
                if (!logoUrl.isNullOrBlank()) {
                    Picasso.get().load(logoUrl.trim()).noPlaceholder().into(opponentLogo)
                }

                if (game.home) vsText.text = "vs" else vsText.text= "@ "
                vsText.setTextColor(card.style . getCardPrimaryTextColor (context))

                gameResult.text = game.result
                // The colour comes from resultToString, not from the result text shown.
                styleGameResult(gameResult,game.resultToString)

                separator.setBackgroundColor(card.style.getCardBorderColor(context))

                // The listener receives the game, every view of this row, this holder and the
                // card.
                cardScheduleItem.setOnClickListener(CardScheduleListF9ViewHolderBindScheduleListDataClickListener(game,oppName,opponentLogo,vsText,
                        gameResult,separator,cardScheduleItem,this,card))

                scheduleListContainer.addView(cardScheduleItem)
            }
        }
    }

    /**
     * Only "L" and "W" get colours of their own, red and green; "T" and any other value fall back
     * to black.
     */
    fun styleGameResult(gameResult: TextView, result: String) {
        when (result) {
            "L" -> gameResult.setTextColor(Color.RED)
            "W" -> gameResult.setTextColor(Color.GREEN)
            "T" -> gameResult.setTextColor(Color.BLACK)
            else -> gameResult.setTextColor(Color.BLACK)
        }
    }

    /**
     * Only the title follows the primary colour here, because each row's texts take the card
     * style's colour when they are bound.
     */
    override fun updateCardPrimaryTextColor(color: Int) {
        cardTitle.setTextColor(color)
    }
}
