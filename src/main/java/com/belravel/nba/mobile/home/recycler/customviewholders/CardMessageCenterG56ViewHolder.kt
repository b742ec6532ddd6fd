/*
 * Shows one message center entry with its title, alert text and received time. A click listener on
 * the card container gets the message and this holder. The message comes from Card.getMessageItem.
 * When it returns null, the views keep their previous text and listener, and only the styling is
 * refreshed. The primary color goes to the title, and the secondary color to the message and date.
 */
package com.belravel.nba.mobile.home.recycler.customviewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt

import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nfl.titans.R

import java.text.SimpleDateFormat
import java.util.Date

class CardMessageCenterG56ViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val messageIconView: ImageView = itemView.findViewById(R.id.card_message_icon)
    private val messageTitleView: TextView = itemView.findViewById(R.id.card_message_title)
    private val messageMessageView: TextView = itemView.findViewById(R.id.card_message_message)
    private val messageDateView: TextView = itemView.findViewById(R.id.card_message_date)

    override fun bind(card: ShadowCard) {
        val messageItem = Card.getMessageItem(card)
        if (messageItem != null) {
            messageTitleView.text = messageItem.title
            messageMessageView.text = messageItem.alert
            // receiveTime is treated as epoch milliseconds, and the text is formatted in the
            // default locale and time zone. The pattern gives the full month name, the day, and a
            // 12-hour clock with no AM/PM marker.
            messageDateView.text = SimpleDateFormat("MMMM dd, hh:mm").format(Date(messageItem.receiveTime)).toString()
            // The container is looked up on each bind, and its listener is replaced with one for
            // the current message.
            itemView.findViewById<View>(R.id.card_parent_container).setOnClickListener(
                    MessageCenterClickListener(messageItem, this@CardMessageCenterG56ViewHolder)
            )
        }
        updateStyling(style = card.style)
    }

    override fun updateCardPrimaryTextColor(@ColorInt color: Int) {
        messageTitleView.setTextColor(color)
    }

    override fun updateCardSecondaryTextColor(@ColorInt color: Int) {
        messageMessageView.setTextColor(color)
        messageDateView.setTextColor(color)
    }
}
