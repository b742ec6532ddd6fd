/*
 * Gathers the remote URLs referenced by selfie cam, light show and trivia content, leaving out any
 * URL that CueResourceUtils reports as bundled with the app. Each collect method builds a fresh
 * HashSet, so a URL shared by several filters or flashes appears once. The resulting sets are
 * meant to be passed to prefetchUrls, which prefetches them one by one and counts the successes.
 */
package com.selrodor.live.utils.audio

import android.content.Context
import android.util.Log
import com.selrodor.live.model.lightshow.LightShow
import com.selrodor.live.model.selfiecam.SelfieCam
import com.selrodor.live.model.trivia.TriviaGame

object CacheUtils {

    private val debugLogging = false

    @JvmStatic
    fun collectSelfieCamUrls(context: Context, selfieCam: SelfieCam): Set<String> {
        val urls = HashSet<String>()
        // The bottom image is added without the bundled-resource check that every filter URL goes
        // through.
        urls.add(selfieCam.bottomImageUrl) // mandatory
        selfieCam.filters?.forEach { filter ->
            filter.url?.let {
                if (!CueResourceUtils.isBundledResource(context, it)) {
                    urls.add(it)
                }
            }
        }

        return urls
    }

    @JvmStatic
    fun collectLightShowUrls(context: Context, lightShow: LightShow): Set<String> {
        val urls = HashSet<String>()
        for (flash in lightShow.sequence) {
            flash.url?.let {
                if (!CueResourceUtils.isBundledResource(context, it)) {
                    urls.add(it)
                }
            }

        }

        return urls
    }

    @JvmStatic
    fun collectTriviaUrls(context: Context, triviaGame: TriviaGame): Set<String> {
        val urls = HashSet<String>()
        // A missing sponsor image gives an empty set.
        val url = triviaGame.sponsorImageURL ?: return urls
        if (!CueResourceUtils.isBundledResource(context, url)) {
            urls.add(url)
        }

        return urls
    }

    @JvmStatic
    fun prefetchUrls(context: Context, urls: Set<String>): Int {
        var successCount = 0
        for (url in urls) {
            if (url == null) continue

            if (CueResourceUtils.prefetch(context, url)) {
                successCount++
                if (debugLogging) Log.d("CUECacheUtils", "Pre-fetched success: $url")
            } else {
                if (debugLogging) Log.w("CUECacheUtils", "Pre-fetched failed: $url")
            }
        }
        return successCount
    }

}
