/*
 * Shows the installed app's version name in a card and applies the card's style. Only the primary
 * text color hook is overridden, so the version line follows that color.
 */
package com.belravel.nba.mobile.home.recycler.customviewholders

import android.view.View
import android.widget.TextView

import androidx.annotation.ColorInt

import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nfl.titans.R

class CardAppVersionG54ViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val appVersionTextView: TextView = itemView.findViewById(R.id.card_app_version_textview)

    override fun bind(card: ShadowCard) {
        // The version name is looked up from the package manager on every bind, using this app's
        // own package name and flags 0.
        appVersionTextView.text = "Version ${context.packageManager.getPackageInfo(context.packageName, 0).versionName}"
        updateStyling(card.style)
    }

    override fun updateCardPrimaryTextColor(@ColorInt color: Int) {
        appVersionTextView.setTextColor(color)
    }
}
