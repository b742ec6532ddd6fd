/*
 * Per-position state maps that view holders share with their owner, so selections, profile images,
 * SSO form values, web views, pager adapters and scroll positions outlive holder recycling;
 * WebCardViewHolder, for one, keys its map by adapter position.
 */
package com.belravel.nba.mobile.home.recycler

import android.graphics.Bitmap
import android.webkit.WebView
import com.belravel.integrations.jalvilix.model.play.PlaybackUrlData
import com.belravel.nba.mobile.home.cards.pager.CustomViewPagerAdapter

interface ViewHolderCacheProvider {
    val f13StatsSelectionCache : MutableMap<Int,Int>
    val f22teamSelectionCache : MutableMap<Int,Int>
    val g50teamSelectionCache : MutableMap<Int,Int>
    val h15ProfileImageCache : MutableMap<Int,Bitmap?>
    val h16SSOFormCache : MutableMap<Int,Map<String, String>>
    val webViewMap : MutableMap<Int,WebView>
    val playbackData : PlaybackUrlData?
    val viewPagerAdapterMap : MutableMap<Int, CustomViewPagerAdapter>
    val viewPagerScrollPositionMap : MutableMap<Int, Int>
}
