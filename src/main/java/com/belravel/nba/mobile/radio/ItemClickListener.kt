/*
 * Asks the resolver only for an intent, which the popup then starts itself before closing.
 */
package com.belravel.nba.mobile.radio

import android.view.View
import com.belravel.common.android.application.BaseApplication
import com.belravel.common.integration.util.URLResolver
import com.belravel.nba.mobile.home.data.WatchListenItem

/** A tap on a watch/listen item opens its link through the app's URL resolver and closes the popup. */
class ItemClickListener(private val item: WatchListenItem, private val popup: WatchListenPopupActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val url = item.ycUrl
        // With DO_NOT_LAUNCH the code starts the returned intent itself. A missing link, resolver
        // or intent starts nothing, and the popup still closes.
        if (url != null) BaseApplication.urlResolver?.intentForUrl(url.toStringUrl(), popup, URLResolver.LaunchType.DO_NOT_LAUNCH)?.let { popup.startActivity(it) }
        popup.finish()
    }
}
