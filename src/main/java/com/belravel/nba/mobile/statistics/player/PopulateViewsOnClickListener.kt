/*
 * Turns the player feed's more-link into an intent through the URL resolver and starts it from the
 * player screen.
 */
package com.belravel.nba.mobile.statistics.player

import android.view.View
import com.belravel.common.android.application.BaseApplication
import com.belravel.common.integration.util.URLResolver
import com.belravel.nba.mobile.statistics.player.data.PlayerData

/** "View more" on the player page: opens the player's full statistics (the feed's MoreUrl) through the app's URL resolver. */
class PopulateViewsOnClickListener(private val playerData: PlayerData, private val activity: RedesignPlayerActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Without a MoreUrl the tap does nothing; a missing resolver or an unresolved link
        // likewise starts nothing.
        val url = playerData.moreUrl ?: return
        BaseApplication.urlResolver?.intentForUrl(url, activity, URLResolver.LaunchType.DO_NOT_LAUNCH)?.let { activity.startActivity(it) }
    }
}
