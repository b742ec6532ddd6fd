/*
 * Writes the chosen scoring point into one text view, replacing its text on every selection.
 */
package com.belravel.nba.mobile.gamestats.gameflow

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.belravel.nba.mobile.gamestats.gameflow.data.GameFlowData

/** Shows the score after the chosen play of a game flow, away first ("10 - 14"), in the text view of the given id. */
class ScoreViewGameFlowListener(private val activity: Activity?, view: View, viewId: Int, private val fullScreen: Boolean) : GameFlowListener {
    /**
     * The lookup runs only once, here, so viewId must already name a TextView inside view when the
     * listener is built.
     */
    private val score: TextView = view.findViewById(viewId)

    override fun onPointSelected(point: GameFlowData.Point) {
        score.text = "${point.away} - ${point.home}"
    }
}
