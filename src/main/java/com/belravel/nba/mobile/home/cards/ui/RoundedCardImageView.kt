/*
 * Clips a centre-cropped image to rounded corners by placing it inside a flat CardView that it
 * fills.
 */
package com.belravel.nba.mobile.home.cards.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.cardview.widget.CardView

/** An image with rounded corners (a card holding it). */
class RoundedCardImageView(context: Context, attrs: AttributeSet? = null) : CardView(context, attrs) {
    private val image = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    init {
        // Zero elevation removes the card's shadow, so only the rounding shows.
        cardElevation = 0f
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun getImageView(): ImageView = image

    /** The corner radius in pixels. */
    fun setRadius(radius: Int) {
        // Sets CardView's float radius from an int pixel value.
        this.radius = radius.toFloat()
    }
}
