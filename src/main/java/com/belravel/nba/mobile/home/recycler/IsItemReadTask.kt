/*
 * Works out the read state off the main thread, then applies the overlay's visibility on the
 * view's thread.
 */
package com.belravel.nba.mobile.home.recycler

import android.content.Context
import android.view.View
import com.belravel.nba.mobile.media.MediaActivity
import java.util.concurrent.Executors

/** Shows a media card's read wash when its item has been opened before, hides it otherwise (looked up off the main thread). */
class IsItemReadTask(private val overlay: View, private val context: Context) {
    fun execute(id: String) {
        // Lookups from every instance run one at a time, in the order they were asked for.
        EXECUTOR.execute {
            val read = MediaActivity.readItems(context).contains(id)
            // The visibility change is posted back, because views may only change on their own
            // thread.
            overlay.post { overlay.visibility = if (read) View.VISIBLE else View.GONE }
        }
    }

    private companion object {
        /**
         * One thread for all instances.
         */
        val EXECUTOR = Executors.newSingleThreadExecutor()
    }
}
