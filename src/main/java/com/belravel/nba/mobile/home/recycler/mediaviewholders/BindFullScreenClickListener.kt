/*
 * Moves an inline video into a full-screen player. A tap clears the holder's page-view flag, runs
 * the holder's detach cleanup so the inline player on this item stops, then starts
 * FullScreenImaVideoPlayerActivity. The intent carries the media item as Serializable, the
 * inline-video analytics major, the item id as minor and a flag marking the launch as coming from
 * the inline player.
 */
package com.belravel.nba.mobile.home.recycler.mediaviewholders

import android.content.Intent
import android.view.View
import com.belravel.common.android.model.MediaItem
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.video.ima.FullScreenImaVideoPlayerActivity
import com.belravel.nfl.titans.R
import java.io.Serializable

/**
 * Action listener responsible for taking a left over inline video and
 * displaying it full screen.
 */
internal class BindFullScreenClickListener(
    private val mediaItem: MediaItem,
    private val holder: BaseMediaViewHolder,
    private val card: ShadowCard
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        val holder = holder
        // Must be cleared before the detach call below so the NFL inline page view stays open
        // during the switch to full screen.
        holder.shouldEndPageView = false //DO NOT END PAGEVIEWS in transition to full screen
        holder.onDetachedFromWindow()
        val i = Intent(holder.context, FullScreenImaVideoPlayerActivity::class.java)
        i.putExtra("Video player activity extra media item",
        mediaItem as Serializable?
    )
    i.putExtra(
    "Video player activity extra analytics major res",
    holder.context.resources.getString(R.string.analytics_res_major_inline_video)
)
i.putExtra(
    "Video player activity extra analytics minor res",
    mediaItem.id
)
i.putExtra("Is called from Inline Player",
                true
        )
        holder.context.startActivity(i)
    }
}
