/*
 * Both classes add no code to CardStatsG28ViewHolder: binding, clearing and the tap that opens the
 * game all come from it, and the loader is passed through unchanged.
 */
package com.belravel.nba.mobile.home.recycler.scheduleviewholders

import android.view.View
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardStatsG28ViewHolder

/** The schedule presets of a game's box score, D11 and D13: the box score card on their own layouts. */
class ScheduleD11ViewHolder(itemView: View, loader: RecyclerViewDataLoader?) : CardStatsG28ViewHolder(itemView, loader)

class ScheduleD13ViewHolder(itemView: View, loader: RecyclerViewDataLoader?) : CardStatsG28ViewHolder(itemView, loader)
