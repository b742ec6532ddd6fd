/*
 * View helpers. hide uses GONE, so the view also gives up its layout space. The drawable helper
 * restyles its receiver in place and returns it for chaining.
 */
package com.belravel.common.android.ui

import android.graphics.drawable.GradientDrawable
import android.view.View

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

/** This drawable as a rounded rectangle: filled with bgColor, a border of strokeWidth px in borderColor, corners of cornerRadius dp. */
fun GradientDrawable.getStyledRectangleDrawable(bgColor: Int, borderColor: Int, strokeWidth: Int, cornerRadius: Int): GradientDrawable {
    shape = GradientDrawable.RECTANGLE
    setColor(bgColor)
    setStroke(strokeWidth, borderColor)
    // Only the corner radius goes through dp conversion; strokeWidth is used as pixels.
    this.cornerRadius = UiUtils.dpToPixels(cornerRadius).toFloat()
    return this
}
