/*
 * Mirrors the selected game flow point's label into one TextView, which is looked up once by id at
 * construction; the coordinator calls it on every selection.
 */
package com.belravel.nba.mobile.gamestats.gameflow

import android.view.View
import android.widget.TextView
import com.belravel.nba.mobile.gamestats.gameflow.data.GameFlowData

/** Shows when the chosen play of a game flow happened, in the text view of the given id. */
class DetailViewGameFlowListener(view: View, viewId: Int) : GameFlowListener {
    private val detail: TextView = view.findViewById(viewId)

    override fun onPointSelected(point: GameFlowData.Point) {
        detail.text = point.label
    }
}
