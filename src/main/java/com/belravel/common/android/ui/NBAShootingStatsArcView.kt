/*
 * Draws two concentric open arcs, each starting at 12 o'clock and sweeping clockwise by a stored
 * angle in degrees, with the second ring inset 12 dp on every side from the first. All
 * constructors run init before any setter can touch the lateinit paints and rects. The setters
 * store angles or colors and request a redraw, while onDraw recomputes both rectangles from the
 * current width and stroke on every pass.
 */
package com.belravel.common.android.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class NBAShootingStatsArcView : View {
    private var full_color: Int = 0xFFFFFF
    private var empty_color: Int = 0
    private lateinit var outerArcPaint: Paint
    private lateinit var innerArcPaint: Paint
    private lateinit var outerRectF: RectF
    private lateinit var innerRectF: RectF
    private var stroke_width = 0
    private var fill_circle = false
    /**
     * These are sweeps in degrees, not fractions. They are public, so writing them directly takes
     * effect only at the next redraw.
     */
    var outerArcAngle = 0f
    var innerArcAngle = 0f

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
        stroke_width = UiUtils.pixelsFromDips(3, context)
        outerArcPaint = Paint()
        outerArcPaint.color = full_color
        outerArcPaint.isAntiAlias = true
        outerArcPaint.style = Paint.Style.STROKE
        outerArcPaint.strokeWidth = stroke_width.toFloat()

        innerArcPaint = Paint()
        innerArcPaint.color = empty_color
        innerArcPaint.isAntiAlias = true
        innerArcPaint.style = Paint.Style.STROKE
        innerArcPaint.strokeWidth = stroke_width.toFloat()

        innerRectF = RectF()
        outerRectF = RectF()
    }

    /**
     * There is no invalidate here; the new width applies at the next draw and shifts both
     * rectangles' insets.
     */
    fun setStrokeWidth(stroke: Int) {
        stroke_width = stroke
        outerArcPaint.strokeWidth = stroke_width.toFloat()
        innerArcPaint.strokeWidth = stroke_width.toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val side = width
        val x = 0
        val y = 0
        // The outer bounds are a square from the view's width, inset by the stroke; for example, a
        // width of 100 and a stroke of 6 give 6 to 94 on both axes. The height is ignored.
        outerRectF[(x + stroke_width).toFloat(), (y + stroke_width).toFloat(), (x + side - stroke_width).toFloat()] =
            (y + side - stroke_width).toFloat()

        //outer arc
        canvas.drawArc(
            outerRectF,
            270f,
            innerArcAngle,
            fill_circle,
            outerArcPaint
        )

        //inset the inner rect from the outer one
        innerRectF[(x + stroke_width).toFloat() + UiUtils.dpToPixels(12), (y + stroke_width).toFloat() + UiUtils.dpToPixels(12), (x + side - stroke_width).toFloat() - UiUtils.dpToPixels(12)] =
            (y + side - stroke_width).toFloat() - UiUtils.dpToPixels(12)

        //inner arc
        canvas.drawArc(
            innerRectF,
            270f,
            outerArcAngle,
            fill_circle,
            innerArcPaint
        )
    }

    /**
     * The angles are degrees. With setPercentage(180f, 90f), the ring on outerRectF sweeps 180°
     * from the top down to 6 o'clock, and the inset ring sweeps 90° to 3 o'clock.
     */
    fun setPercentage(innerAngle: Float, outerAngle: Float) {
        outerArcAngle = outerAngle
        innerArcAngle = innerAngle
        invalidate()
    }

    /**
     * fill_circle stays false, so both rings draw as open strokes rather than pie wedges.
     */
    fun setOuterArcColor(outer: Int) {
        fill_circle = false
        full_color = outer
        outerArcPaint.color = full_color
        invalidate()
    }

    fun setInnerArcColor(inner: Int) {
        fill_circle = false
        empty_color = inner
        innerArcPaint.color = empty_color
        invalidate()
    }
}
