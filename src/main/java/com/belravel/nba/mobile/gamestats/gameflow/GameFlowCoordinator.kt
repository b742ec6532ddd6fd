/*
 * Keeps a game flow chart, its data and its listeners in step. setData swaps in the points and
 * selects the last one, and a touch maps its x position to a point index. select both marks the
 * chart and tells listeners in the order they were added.
 */
package com.belravel.nba.mobile.gamestats.gameflow

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import com.belravel.nba.mobile.gamestats.gameflow.data.GameFlowData
import com.belravel.nfl.titans.R

/**
 * Drives a game flow chart (the view's `game_flow_view`) and the views that show its chosen play:
 * new data chooses the last play, a touch the play under it; each listener is told the play.
 */
class GameFlowCoordinator(private val activity: Activity?, view: View, private val inCard: Boolean) {
    private val chart: GameFlowView = view.findViewById(R.id.game_flow_view)
    private val listeners = ArrayList<GameFlowListener>()
    private var data: GameFlowData? = null

    fun addListener(listener: GameFlowListener) {
        listeners.add(listener)
    }

    fun hideView() {
        chart.visibility = View.GONE
    }

    fun showView() {
        chart.visibility = View.VISIBLE
    }

    fun setData(data: GameFlowData) {
        this.data = data
        chart.points = data.points
        // With no points, size - 1 is -1, getOrNull gives null and nothing is selected.
        select(data.points.size - 1)
    }

    fun handleTouchEvent(event: MotionEvent) {
        select(chart.indexAt(event.x))
    }

    private fun select(index: Int) {
        // An index out of range, or a touch before any setData, returns here and leaves the
        // chart's selection and the listeners untouched.
        val point = data?.points?.getOrNull(index) ?: return
        chart.selected = index
        listeners.forEach { it.onPointSelected(point) }
    }
}
