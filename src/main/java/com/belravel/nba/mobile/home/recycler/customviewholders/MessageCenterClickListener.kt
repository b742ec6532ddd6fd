/*
 * Pops up the message's title with its alert text as the body, in the holder's context.
 */
package com.belravel.nba.mobile.home.recycler.customviewholders

import android.view.View
import com.belravel.common.android.util.Popup
import com.belravel.nba.mobile.messagecentre.MessageItem

/** A tap on a message of the message centre shows the whole message. */
class MessageCenterClickListener(private val message: MessageItem, private val holder: CardMessageCenterG56ViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) = Popup.popup(holder.context, message.title, message.alert)
}
