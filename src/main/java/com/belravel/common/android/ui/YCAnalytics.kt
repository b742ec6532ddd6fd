/*
 * Holds an event name constant and a helper that records a page view by starting one and ending it
 * at once, with nothing in between.
 */
package com.belravel.common.android.ui

import com.belravel.common.android.analytics.AnalyticsManager

/** Analytics event names of the common views. */
object Analytics {
    const val EVENT_HEADER_MENU_IMAGE = "HEADER_MENU_IMAGE"
}

/** One-off analytics events of the common views. */
object YCAnalytics {
    /** Reports a view of the page that url opens, under the event name. */
    @JvmStatic
    fun pageView(event: String, url: String) {
        AnalyticsManager.endPageView(AnalyticsManager.startPageView(event, url, null, null))
    }
}
