/*
 * Declares the single callback that a game flow display calls with the chosen scoring point, so
 * that other views can show its details.
 */
package com.belravel.nba.mobile.gamestats.gameflow

import com.belravel.nba.mobile.gamestats.gameflow.data.GameFlowData

/** Shows something of the point of a game flow that is chosen (the last one, or the one touched). */
interface GameFlowListener {
    fun onPointSelected(point: GameFlowData.Point)
}
