/*
 * Reports the tap with the card view's major and minor, a minor type built from the card's
 * analytics id and the category id, and the app id. It then resolves an app link made from the
 * category id.
 */
package com.belravel.nba.mobile.home.recycler

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.belravel.common.android.ui.AutoResizeTextView
import com.belravel.common.android.util.YCUrl
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.data.TopCategoriesCardItem
import com.belravel.nba.mobile.util.config.Config
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver

/** A tap on a category of a top-categories card reports it and opens the app feature it names (yc://feature/ID). */
class CategoryItemClickListener(
    private val category: TopCategoriesCardItem, private val holder: BaseViewHolder, title: AutoResizeTextView, private val card: ShadowCard,
    icon: ImageView, item: ConstraintLayout
) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.cardView.run {
            // The report is sent before navigating, so it goes out even when no resolver handles
            // the link.
            redesignAnalyticsReporter.reportCardClickEvent(major, minor,
                redesignAnalyticsReporter.buildAnalyticsTypeMinorForTopCategoryCardClick(card.analyticsId, category.id), Config.APP_ID)
        }
        // With no resolver, the tap only reports.
        YCUrlResolver.get()?.resolveUrl(YCUrl("yc://feature/${category.id}"), holder.context)
    }
}
