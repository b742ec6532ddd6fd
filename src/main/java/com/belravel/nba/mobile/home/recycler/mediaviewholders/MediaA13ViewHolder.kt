/*
 * Binds a single-item media card through the base holder. When the card yields a media item, it
 * sets the action row to GONE, puts fixed label text on the row's title and gives the row a click
 * listener with an empty body.
 */
package com.belravel.nba.mobile.home.recycler.mediaviewholders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nfl.titans.R

@Deprecated("This preset is no longer valid")
class MediaA13ViewHolder(itemView: View) : BaseMediaViewHolder(itemView, null) {
    private val action: ViewGroup = itemView.findViewById(R.id.card_media_action)
    private val actionTitle: TextView = itemView.findViewById(R.id.card_media_action_title)

    override fun bind(card: ShadowCard) {
        super.bind(card)

        Card.getMediaItem(card)?.let {
            action.visibility = View.GONE
            actionTitle.text = "GO TO GAMECENTER"
            action.setOnClickListener { }
        }
    }
}
