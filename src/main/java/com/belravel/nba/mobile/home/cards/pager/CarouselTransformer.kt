/*
 * Scales each pager page by its distance from the centre.
 */
package com.belravel.nba.mobile.home.cards.pager

import android.content.Context
import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/** Shows the neighbouring pages of a magnified carousel smaller than the current one. */
class CarouselTransformer(context: Context) : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        // Position 0 keeps full size, and ±1 or farther gives 0.85. Halfway, at 0.5, gives 0.925.
        val scale = 1f - 0.15f * abs(position).coerceAtMost(1f)
        page.scaleX = scale
        page.scaleY = scale
    }
}
