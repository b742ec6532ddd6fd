/*
 * Draws page-indicator dots itself. Each dot gets a cell two dot sizes wide, and the row is
 * centred in the view. Changing the dot count triggers a new layout, while changing colours or the
 * selection only redraws.
 */
package com.belravel.nba.mobile.home.cards.pager

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.belravel.common.android.ui.UiUtils

/** A row of dots, one per page, the selected page's dot in the selected colour. */
class PageControl(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * The dot diameter in pixels, converted once from 8 dp.
     */
    private val dot = UiUtils.dpToPixels(8)
    private var selectedColor = Color.DKGRAY
    private var color = Color.LTGRAY
    private var selectedIndex = 0

    var numberOfDots = 0
        set(value) { field = value; requestLayout(); invalidate() }

    fun updateStyling(selectedColor: Int, color: Int) {
        this.selectedColor = selectedColor
        this.color = color
        invalidate()
    }

    /** The headline's dots, over its picture: white, the others half seen. */
    fun setHeadlineTheme() = updateStyling(Color.WHITE, 0x80FFFFFF.toInt())

    fun setSelected(index: Int) {
        selectedIndex = index
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Asks for a width of two dot sizes per dot and a height of two dot sizes, then lets the
        // parent's spec limit both.
        setMeasuredDimension(resolveSize(numberOfDots * dot * 2, widthMeasureSpec), resolveSize(dot * 2, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        // Offsets the first cell so the row is centred; a row wider than the view gives a negative
        // start.
        val start = (width - numberOfDots * dot * 2) / 2f
        for (i in 0 until numberOfDots) {
            // A selectedIndex outside 0 until numberOfDots leaves every dot in the plain colour.
            paint.color = if (i == selectedIndex) selectedColor else color
            // Cell i's centre lies dot*(2i+1) from start. With an 8 px dot, centres fall at 8, 24
            // and 40, and a radius of dot/2 leaves an 8 px gap between dots.
            canvas.drawCircle(start + dot * (2 * i + 1), height / 2f, dot / 2f, paint)
        }
    }
}
