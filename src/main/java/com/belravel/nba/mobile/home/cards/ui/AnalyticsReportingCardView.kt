package com.belravel.nba.mobile.home.cards.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/** A card whose click runs each action added to it, in order. */
open class AnalyticsReportingCardView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val clickActions = ArrayList<View.OnClickListener>()

    fun addOnClickAction(action: View.OnClickListener) {
        clickActions.add(action)
        setOnClickListener { v -> clickActions.forEach { it.onClick(v) } }
    }
}
