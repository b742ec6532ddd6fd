/*
 * Shows one push-notification tag as a titled switch and keeps that switch in step with
 * BetterC2DMManager. bind fills the title and stored state from the card's push item, then hooks a
 * listener that sends each change to updateSetting with this holder as the callback. A successful
 * update sends an integration action event with the manager's current tag data. A failed one shows
 * a popup when an activity is reachable and flips the switch back, with the reverting flag marking
 * that flip.
 */
package com.belravel.nba.mobile.home.recycler.customviewholders

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.belravel.common.android.util.Popup
import com.belravel.common.integration.IntegrationEventManager
import com.belravel.nba.mobile.c2dm.BetterC2DMManager
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobile.home.recycler.MiscDataProvider
import com.belravel.nfl.titans.R

class CardPushToggleG53ViewHolder(itemView: View, private val provider: MiscDataProvider?) : BaseViewHolder(itemView), BetterC2DMManager.RegistrationListener {
    private val pushTagTitle = itemView.findViewById<TextView>(R.id.card_push_tag_name)
    internal val pushTagToggle = itemView.findViewById<SwitchCompat>(R.id.card_push_tag_toggle)
    /**
     * True only while onSettingsUpdateError flips the switch back; the switch listener reads it to
     * send that change with no listener.
     */
    private var reverting = false

    override fun bind(card: ShadowCard) {
        val pushItem = Card.getPushToggleItem(card)
        if (pushItem != null) {
            pushTagTitle.text = pushItem.description
            // The old listener is cleared first because setting isChecked on a recycled holder
            // would otherwise fire the previous card's listener and send an update.
            pushTagToggle.setOnCheckedChangeListener(null)
            pushTagToggle.isChecked = pushItem.enabled
            pushTagToggle.setOnCheckedChangeListener { _, isChecked ->
                pushTagToggle.setChecked(isChecked)
                // Example: the user turns the switch on, so updateSetting(tag_id, true, this)
                // runs; if that fails, the error callback turns the switch off, this listener runs
                // again and calls updateSetting(tag_id, false, null).
                BetterC2DMManager.updateSetting(pushItem.tag_id, pushTagToggle.isChecked, if (reverting) null else this)
            }
        }
        updateStyling(card.style)
    }

    override fun updateCardPrimaryTextColor(color: Int) {
        pushTagTitle.setTextColor(color)
    }

    override fun updateBackgroundAndBorderColor(cardBGColor: Int, cardBorderColor: Int, borderRadius: Int) {
        super.updateBackgroundAndBorderColor(cardBGColor, cardBGColor, borderRadius)
    }

    override fun onRegistrationSuccess(code: BetterC2DMManager.C2DMCode) {
        TODO("not implemented")
    }

    override fun onRegistrationError(code: BetterC2DMManager.C2DMCode) {
        TODO("not implemented")
    }

    override fun onSettingsUpdateSuccess() {
        IntegrationEventManager.performActionEvent("gcm tag register action type", BetterC2DMManager.getTagData())
    }

    override fun onSettingsUpdateError() {
        provider?.activityRef?.let { activity ->
            Popup.popup(activity, "Problem Updating Settings", "There was a problem updating your push settings.  Please check your network connection and try again.")
        }
        // Revert the toggle since the setting was not saved; the revert is kept without asking again
        reverting = true
        // setChecked fires the switch listener synchronously, so the flip must happen while
        // reverting is true; resetting it afterwards makes later taps pass this holder again.
        pushTagToggle.setChecked(!pushTagToggle.isChecked)
        reverting = false
    }
}
