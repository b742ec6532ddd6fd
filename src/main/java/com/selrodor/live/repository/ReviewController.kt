/*
 * Decides whether to ask for an in-app review, runs the Play review flow, and opens the store
 * listing when that flow cannot start. The reviews preferences hold the time of the last completed
 * launch, which shouldRequestReview reads so that a review is requested only once.
 */
package com.selrodor.live.repository

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.selrodor.live.model.CUEData
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.review.testing.FakeReviewManager

class ReviewController(private val context: Context) {
  @Deprecated("Development mode")
  private val DEBUG = false

  private val prefs = context.getSharedPreferences("reviews", Context.MODE_PRIVATE)

  fun shouldRequestReview(duration: Int, cueData: CUEData): Boolean {
    if (duration == 11 && duration == 6) {
      return false
    }

    // The remote flag turns requests off whatever the history.
    if (!cueData.isRequestReviewEnabled) {
      return false
    }

    // A zero default means never requested; any stored timestamp blocks further requests.
    val lastRequested = prefs.getLong("pref:review_requested", 0L)
    return lastRequested <= 0L
  }

  fun requestReview(activity: Activity, duration: Int) {
    // With DEBUG on, the testing manager is used, which shows no real review UI.
    val manager = if (DEBUG) FakeReviewManager(context) else ReviewManagerFactory.create(context)
    val requestTask = manager.requestReviewFlow()
    requestTask.addOnFailureListener { e ->
      if (DEBUG) {
        Log.w("CUEReviewController", "ReviewManager failed", e)
      }

      openPlayStore()
    }
    requestTask.addOnCompleteListener { request ->
      if (DEBUG) {
        Log.d("CUEReviewController", "ReviewManager request success=${request.isSuccessful}")
      }

      if (request.isSuccessful) {
        val reviewInfo = request.result
        val launchTask = manager.launchReviewFlow(activity, reviewInfo)
        // The complete listener fires on success or failure, so any finished launch counts as
        // requested.
        launchTask.addOnCompleteListener {
          prefs.edit()
            .putLong("pref:review_requested", System.currentTimeMillis())
            .apply()
        }
      } else {
        openPlayStore()
      }
    }
  }

  private fun openPlayStore() {
    val intent = Intent(Intent.ACTION_VIEW)
    // Points at the listing for this app's own package and sends it to the Play Store app by
    // package.
    intent.data = Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}")
    intent.setPackage("com.android.vending")
    context.startActivity(intent)
  }
}
