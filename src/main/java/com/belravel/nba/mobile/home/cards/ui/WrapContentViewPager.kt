/*
 * Sizes a ViewPager to its tallest current child.
 */
package com.belravel.nba.mobile.home.cards.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/** A ViewPager as tall as its tallest page when its height is wrap_content. */
class WrapContentViewPager(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Each child is measured with an unspecified height so it reports its natural height.
            // Only children present right now count, so pages not yet made are ignored.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            height = maxOf(height, child.measuredHeight)
        }
        // An exact height from the parent wins, and with no measured height the original spec
        // stays.
        val spec = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY || height == 0) heightMeasureSpec
            else MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, spec)
    }
}
