/*
 * Forwards each horizontal scroll change to a single listener, after the base view has handled it.
 */
package com.belravel.nba.mobile.home.cards.carousel

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

/** A horizontal scroll view that tells its listener where it has scrolled. */
class ReactiveHorizontalScrollView(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {
    interface OnScrollListener {
        fun onScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int)
    }

    /**
     * Only one listener is held; setting another replaces the first.
     */
    private var listener: OnScrollListener? = null

    fun setOnScrollListener(listener: OnScrollListener) {
        this.listener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        // The base call runs first, so the view's own scroll handling is done before the listener
        // hears of the change.
        super.onScrollChanged(l, t, oldl, oldt)
        listener?.onScrollChanged(l, t, oldl, oldt)
    }
}
