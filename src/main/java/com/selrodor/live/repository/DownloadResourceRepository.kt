/*
 * Prefetches remote resources and delivers the results as LiveData. loadResource classifies one
 * URL and prefetches it unless its type is unknown. countResources gathers client, demo and
 * service URLs into one set, prefetches them together and emits a single result. It reads the key
 * from CueStore, so CueStore.init must have run first.
 */
package com.selrodor.live.repository

import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.liveData
import kotlinx.coroutines.Dispatchers
import com.selrodor.live.R
import com.selrodor.live.model.CUEData
import com.selrodor.live.utils.audio.CacheUtils
import com.selrodor.live.utils.audio.CueResourceUtils
import com.selrodor.live.utils.audio.CueTriggerUtils

class DownloadResourceRepository(private val context: Context) {
  companion object {
    private const val DEBUG = false
  }

  /**
   * Equality and hash use all three fields, so two results for the same URL are unequal when their
   * load flags differ.
   */
  class CueResource(val url: String, val type: String, val isLoaded: Boolean) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true

      if (other !is CueResource) return false

      if (url != other.url) return false
      if (type != other.type) return false
      return isLoaded == other.isLoaded
    }

    override fun hashCode(): Int {
      var result = url.hashCode()
      result = 31 * result + type.hashCode()
      result = 31 * result + if (isLoaded) 1 else 0
      return result
    }

    override fun toString(): String =
      "CUEResource(url=$url, type=$type, isLoaded=$isLoaded)"
  }

  /**
   * Emits at most one value. An unknown type gives an unloaded resource without prefetching. An
   * empty URL whose type is not unknown emits nothing. Any other URL takes its isLoaded value from
   * the prefetch result.
   */
  fun loadResource(url: String) = liveData {
    val type = CueResourceUtils.getResourceType(url)
    val resource = if (type == "unknown") {
      CueResource(url, type, false)
    } else if (!TextUtils.isEmpty(url)) {
      CueResource(url, type, CueResourceUtils.prefetch(context, url))
    } else null

    if (resource != null) {
      if (DEBUG) {
        Log.i("DownloadResourceRepo", "Loaded resource: $resource")
      }

      emit(resource)
    }
  }

  /**
   * Dispatchers.IO keeps the collection and prefetch work off the main thread.
   */
  fun countResources(cueData: CUEData) = liveData(Dispatchers.IO) {
    // 1. obtain relevant resources based on api key
    val resources = context.resources
    val activeApiKey = CueStore.getApiKey()
    // This sets the filtering mode for every service below: with an invalid key, every light show,
    // selfie cam and trivia game adds its URLs unfiltered.
    val isValidApkKey =
      CueTriggerUtils.isValidApiKey(activeApiKey)
    // A set, so a URL listed by several sources is prefetched only once.
    val resourcesUrls: MutableSet<String> = HashSet()
    if (!TextUtils.isEmpty(cueData.clientImageUrl)) {
      resourcesUrls.add(cueData.clientImageUrl)
    }
    if (!TextUtils.isEmpty(cueData.demoTriggerLightShow)) {
      resourcesUrls.add(cueData.demoTriggerLightShow)
    }
    if (!TextUtils.isEmpty(cueData.demoTriggerSelfieCam)) {
      resourcesUrls.add(cueData.demoTriggerSelfieCam)
    }
    if (!TextUtils.isEmpty(cueData.demoTriggerLightShow)) {
      resourcesUrls.add(cueData.demoTriggerLightShow)
    }
    if (!TextUtils.isEmpty(cueData.demoTrackUrl)) {
      resourcesUrls.add(cueData.demoTrackUrl)
    }

    val services = cueData.services
    if (services != null) {
      // collect light-show resources
      val lightShows = services.lightShows
      if (lightShows != null) {
        // The trigger list starts with the bundled demo trigger and adds the configured one when
        // present, e.g. two entries when demoTriggerLightShow is set. The selfie-cam and trivia
        // lists below are built the same way.
        val lsTriggers = ArrayList(listOf(resources.getString(R.string.cue_demo_ls_trigger_03)))
        if (cueData.demoTriggerLightShow != null) {
          lsTriggers.add(cueData.demoTriggerLightShow)
        }

        for (lightShow in lightShows) {
          if (isValidApkKey && !CueTriggerUtils.hasAnyTrigger(lightShow, lsTriggers)) {
            // with a valid api key, skip light shows that match none of the triggers
            continue
          }
          val urls =
            CacheUtils.collectLightShowUrls(context, lightShow)
          resourcesUrls.addAll(urls)
        }
      }

      // collect selfie-cam resources
      val selfieCams = services.selfieCams
      if (selfieCams != null) {
        val scTriggers = ArrayList(listOf(resources.getString(R.string.cue_demo_sc_trigger_03)))
        if (cueData.demoTriggerSelfieCam != null) {
          scTriggers.add(cueData.demoTriggerSelfieCam)
        }

        for (selfieCam in selfieCams) {
          if (isValidApkKey
            && !CueTriggerUtils.hasAnyTrigger(selfieCam, scTriggers)
          ) {
            // with a valid api key, skip selfie cams that match none of the triggers
            continue
          }
          val urls =
            CacheUtils.collectSelfieCamUrls(context, selfieCam)
          resourcesUrls.addAll(urls)
        }
      }

      // collect trivia resources
      val triviaGames = services.triviaGames
      if (triviaGames != null) {
        val tTriggers = ArrayList(listOf(resources.getString(R.string.cue_demo_trivia_trigger_03)))
        if (cueData.demoTriggerTrivia != null) {
          tTriggers.add(cueData.demoTriggerTrivia)
        }

        for (triviaGame in triviaGames) {
          if (isValidApkKey && !CueTriggerUtils.hasAnyTrigger(
              triviaGame,
              tTriggers
            )
          ) {
            // with a valid api key, skip trivia games that match none of the triggers
            continue
          }
          val urls =
            CacheUtils.collectTriviaUrls(context, triviaGame)
          resourcesUrls.addAll(urls)
        }
      }
    }

    // 2. Count necessary resources
    val resourcesLoaded = CacheUtils.prefetchUrls(context, resourcesUrls)
    // Emitted only after all services are scanned, so each call gives observers one value.
    emit(resourcesLoaded)
  }
}
