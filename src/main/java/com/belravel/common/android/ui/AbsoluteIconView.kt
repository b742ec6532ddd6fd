/*
 * Draws small icons at fractional positions. Callers add icons and can switch the returned Icon's
 * visible flag. Every draw scales the fractions to the view's current size, so icons follow layout
 * changes, and all icons share one fixed size.
 */
package com.belravel.common.android.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat

/**
 * Icons placed on the view at positions given as fractions of its width and height (0..1), each
 * centred there; an icon that is not visible is not drawn.
 */
class AbsoluteIconView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    class Icon(val drawable: Drawable, val x: Float, val y: Float) {
        var visible = true
    }

    private val icons = ArrayList<Icon>()
    /**
     * One 12 dp square for every icon, converted once when the view is built.
     */
    private val iconSize = UiUtils.dpToPixels(12)

    fun clearIcons() {
        icons.clear()
        invalidate()
    }

    fun addIcon(drawableRes: Int, x: Float, y: Float): Icon {
        // mutate gives this icon its own drawable state, so its bounds do not change other uses of
        // the same resource. The !! throws if no drawable comes back.
        val icon = Icon(ContextCompat.getDrawable(context, drawableRes)!!.mutate(), x, y)
        icons.add(icon)
        invalidate()
        return icon
    }

    override fun onDraw(canvas: Canvas) {
        for (icon in icons) {
            if (!icon.visible) continue
            // For example, x=0.5 on a 200 px wide view gives cx=100. At density 3 the icon is 36
            // px, so its bounds run from 82 to 118.
            val cx = (icon.x * width).toInt()
            val cy = (icon.y * height).toInt()
            icon.drawable.setBounds(cx - iconSize / 2, cy - iconSize / 2, cx + iconSize / 2, cy + iconSize / 2)
            icon.drawable.draw(canvas)
        }
    }
}
