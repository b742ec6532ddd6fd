/*
 * Draws a ring split into two open arcs that show a fraction: a full-color arc grows clockwise
 * from just right of 12 o'clock, and an empty-color arc covers the rest counterclockwise from just
 * left of it. Every constructor runs init, so the lateinit paints exist before any setter runs,
 * and onDraw rebuilds the bounds on each pass.
 */
package com.belravel.common.android.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CustomPercentArcView : View {
    private var full_color: Int = 0xFFFFFF
    private var empty_color: Int = 0
    private lateinit var fullPaint: Paint
    private lateinit var emptyPaint: Paint
    private lateinit var rect: RectF
    private var percentage = 0f
    private var stroke_width = 0
    private var fill_circle = false

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    private fun init() {
        // The default stroke is 3 dips converted to pixels, shared by both paints.
        stroke_width = UiUtils.pixelsFromDips(3, context)
        fullPaint = Paint()
        fullPaint.color = full_color
        fullPaint.isAntiAlias = true
        fullPaint.style = Paint.Style.STROKE
        fullPaint.strokeWidth = stroke_width.toFloat()

        emptyPaint = Paint()
        emptyPaint.color = empty_color
        emptyPaint.isAntiAlias = true
        emptyPaint.style = Paint.Style.STROKE
        emptyPaint.strokeWidth = stroke_width.toFloat()

        rect = RectF()
    }

    /**
     * There is no invalidate here, so the new width shows on the next redraw, where it also
     * changes the inset.
     */
    fun setStrokeWidth(stroke: Int) {
        stroke_width = stroke
        fullPaint.strokeWidth = stroke_width.toFloat()
        emptyPaint.strokeWidth = stroke_width.toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val side = width
        val x = 0
        val y = 0
        // The bounds are a square taken from the view's width and inset by the stroke so the
        // stroke isn't clipped. The height is not consulted.
        rect[(x + stroke_width).toFloat(), (y + stroke_width).toFloat(), (x + side - stroke_width).toFloat()] =
            (y + side - stroke_width).toFloat()

        //empty arc
        canvas.drawArc(
            rect,
            265f,
            -1 * (340f - 340f * percentage),
            fill_circle,
            emptyPaint
        )
        //full arc
        canvas.drawArc(
            rect,
            275f,
            340f * percentage,
            fill_circle,
            fullPaint
        )
    }

    /**
     * The value is used as a fraction. At 0.5 the full arc runs from 275° to 85° and the empty arc
     * from 265° back to 95°, leaving 10° gaps at the top and bottom. At 1 the full arc spans 340°
     * and the empty arc spans 0°.
     */
    fun setPercentage(percentage: Float) {
        this.percentage = percentage
        invalidate()
    }

    /**
     * fill_circle stays false, so both arcs draw as open strokes rather than wedges.
     */
    fun setRightArcColor(full: Int) {
        fill_circle = false
        full_color = full
        fullPaint.color = full_color
        invalidate()
    }

    fun setLeftArcColor(empty: Int) {
        fill_circle = false
        empty_color = empty
        emptyPaint.color = empty_color
        invalidate()
    }
}
