/*
 * Holds the bind helpers the stats holders share. itemOrLoad treats the card's data as a list and
 * returns its first item when that item is a T. Because as? binds tighter than ?:, non-list data,
 * an empty list or a first item of another type all end in null plus a loader request for the
 * holder's adapter position, and that request repeats on every bind until the data arrives.
 * addStatRow builds one row per name and stat line.
 */
package com.belravel.nba.mobile.home.recycler.statsviewholders

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.belravel.common.android.ui.hide
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobile.ui.ImageViewCircleTransformer
import com.belravel.nba.mobileapp.R

/** The card's first item when it is a [T]; else null, and the loader is asked for the card's items. */
internal inline fun <reified T> BaseViewHolder.itemOrLoad(card: ShadowCard, loader: RecyclerViewDataLoader?): T? =
    (card.data as? List<*>)?.firstOrNull() as? T ?: null.also { loader?.loadDataFor(card, adapterPosition) }

/**
 * Adds a row of the leaders' row layout to [container]: a name, a stat line and, when a URL is
 * given, a round image.
 */
internal fun BaseViewHolder.addStatRow(container: ViewGroup, name: String?, line: String?, imageUrl: String? = null): View {
    // Inflated with the container so it gets layout params, but not attached, so the addView below
    // adds it exactly once.
    val row = inflater.inflate(com.belravel.nfl.titans.R.layout.card_leaders_e7_player_layout, container, false)
    row.findViewById<TextView>(R.id.card_leader_name).text = name
    row.findViewById<TextView>(R.id.card_leader_stat1).text = line
    val image = row.findViewById<ImageView>(R.id.card_leader_image)
    // Each row is newly inflated, so hiding its image never needs undoing; a URL with surrounding
    // spaces is trimmed before loading.
    if (imageUrl.isNullOrBlank()) image.hide()
    else Picasso.get().load(imageUrl.trim()).transform(ImageViewCircleTransformer()).into(image)
    container.addView(row)
    return row
}
