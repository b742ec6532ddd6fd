/*
 * Gives a pager a growing list of ready views: instantiateItem attaches the stored view itself and
 * destroyItem detaches it, so views are reused, not rebuilt. An added view must not already have
 * another parent.
 */
package com.belravel.nba.mobile.roster.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/** Pages of ready-made views, each pageWidth of the pager's width (so the next page peeks in). */
class RedesignViewPagerAdapter(private val pageWidth: Float) : PagerAdapter() {
    private val views = ArrayList<View>()

    fun addView(view: View) {
        views.add(view)
        // Tells the pager the count changed, so the new page appears.
        notifyDataSetChanged()
    }

    override fun getCount() = views.size

    /**
     * A pageWidth of 0.85, for example, makes every page 85% of the pager's width.
     */
    override fun getPageWidth(position: Int) = pageWidth

    /**
     * instantiateItem returns the view itself as its key, so the match is by identity.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any = views[position].also { container.addView(it) }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
}
