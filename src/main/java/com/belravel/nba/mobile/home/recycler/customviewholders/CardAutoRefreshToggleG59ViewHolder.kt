/*
 * Card with a switch that turns automatic refresh on or off. The refresh period is kept in private
 * shared preferences and mirrored to AutoupdateManager.AUTOUPDATE_PERIOD. The switch is shown as
 * checked when the stored period is greater than zero. Toggling stores 30000 ms when on and 0 when
 * off.
 */
package com.belravel.nba.mobile.home.recycler.customviewholders

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.appcompat.widget.SwitchCompat

import com.belravel.common.android.loading.autoupdate.AutoupdateManager
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nfl.titans.R

class CardAutoRefreshToggleG59ViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val cardTitle: TextView = itemView.findViewById(R.id.card_refresh_name)
    private val autoRefreshToggle: SwitchCompat = itemView.findViewById(R.id.card_refresh_toggle)
    private var refreshEnabled = true
    /**
     * Overwritten in bind from the preference, which falls back to
     * AutoupdateManager.DEFAULT_PERIOD.
     */
    private var updatePeriod = 30000L

    override fun bind(card: ShadowCard) {
        cardTitle.text = "Auto Refresh"
        val preferences = context.getSharedPreferences("Application Settings Preferences Filename", Context.MODE_PRIVATE)
        updatePeriod = preferences.getLong("Application Settings Preference Auto Refresh", AutoupdateManager.DEFAULT_PERIOD)
        // A stored 0 or any negative period shows the switch as off.
        autoRefreshToggle.isChecked = updatePeriod > 0
        autoRefreshToggle.setOnCheckedChangeListener { _, b ->
            autoRefreshToggle.isChecked = b
            // Turning the switch back on always stores 30000, not an earlier stored value or
            // DEFAULT_PERIOD.
            updatePeriod = if (autoRefreshToggle.isChecked) 30000L else 0L
            AutoupdateManager.AUTOUPDATE_PERIOD = updatePeriod
            // Inside this scope the editor is the receiver, so the bare apply() call is
            // Editor.apply(), which commits asynchronously.
            preferences.edit().apply {
                putLong("Application Settings Preference Auto Refresh", updatePeriod)
                apply()
            }
        }
        updateStyling(style = card.style)
    }

    override fun updateCardPrimaryTextColor(@ColorInt color: Int) {
        cardTitle.setTextColor(color)
    }
}
