/*
 * Draws a game's lead line on a canvas. Callers set points and selected, and each setter
 * invalidates the view so that onDraw repaints it. indexAt turns a touch x back into a point index
 * that a caller can then store in selected.
 */
package com.belravel.nba.mobile.gamestats.gameflow

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.belravel.common.android.ui.UiUtils
import com.belravel.nba.mobile.gamestats.gameflow.data.GameFlowData
import kotlin.math.abs

/**
 * A game's flow as a line of the home team's lead after each scoring play (above the middle line
 * when home leads), with a marker on the chosen play.
 */
class GameFlowView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = UiUtils.dpToPixels(2).toFloat() }
    var points: List<GameFlowData.Point> = emptyList()
        set(value) { field = value; invalidate() }
    var selected = -1
        set(value) { field = value; invalidate() }

    /**
     * Points are spread evenly from x 0 to the full width, and a single point sits in the middle.
     * Example: width 300 with 4 points gives x values of 0, 100, 200 and 300.
     */
    private fun x(index: Int) = if (points.size < 2) width / 2f else width * index / (points.size - 1f)

    /** The play under a horizontal position on the view. */
    fun indexAt(x: Float): Int =
        if (points.isEmpty()) -1 else ((x / width.coerceAtLeast(1)) * (points.size - 1) + 0.5f).toInt().coerceIn(0, points.size - 1)

    override fun onDraw(canvas: Canvas) {
        val middle = height / 2f
        paint.color = Color.LTGRAY
        canvas.drawLine(0f, middle, width.toFloat(), middle, paint)
        if (points.isEmpty()) return
        // Scaling by the largest absolute lead makes the biggest lead reach the top or bottom
        // edge. coerceAtLeast(1) keeps a game with no lead from dividing by zero.
        val maxLead = points.maxOf { abs(it.home - it.away) }.coerceAtLeast(1)
        // Example: height 200, a largest lead of 10 and home up by 5 give y = 100 - 100 * 5 / 10 =
        // 50.
        fun y(i: Int) = middle - middle * (points[i].home - points[i].away) / maxLead
        paint.color = Color.DKGRAY
        for (i in 1 until points.size) canvas.drawLine(x(i - 1), y(i - 1), x(i), y(i), paint)
        // A selected value of -1, or one past the end of the list, draws no marker.
        if (selected in points.indices) {
            paint.color = Color.RED
            canvas.drawCircle(x(selected), y(selected), UiUtils.dpToPixels(4).toFloat(), paint)
        }
    }
}
