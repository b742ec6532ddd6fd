/*
 * Runs a job tagged "range" that fetches the CUE theme inside a daily time window, broadcasts that
 * new data arrived, and then schedules itself again for the next window. scheduleRange cancels any
 * pending "range" job, turns the start and end times into an execution window, and stores the key
 * and both times in the job extras. When the job runs, onStartJob starts the fetch and keeps the
 * job open. The fetch callback finishes the job and then reads those extras to schedule the next
 * run.
 */
package com.selrodor.live.repository

import android.content.Context
import android.os.Bundle
import com.selrodor.live.CUEController
import com.selrodor.live.R
import com.selrodor.live.utils.TimeUtils
import com.selrodor.live.viewmodel.CueDataNotifier
import com.firebase.jobdispatcher.Constraint
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.firebase.jobdispatcher.Lifetime
import com.firebase.jobdispatcher.RetryStrategy
import com.firebase.jobdispatcher.Trigger
import java.util.Calendar

class CUEDataUpdateService : JobService() {

    companion object {
        // Seconds from now until the start and the end of the range; a start already passed moves to the next day
        private fun computeExecutionWindow(start: String, end: String): Pair<Int, Int> {
            val now = Calendar.getInstance()
            val startAt = TimeUtils.parseTime(start)
            val endAt = TimeUtils.parseTime(end)
            // For example, a start 10 minutes in the past and an end 50 minutes ahead both move
            // forward one day, giving about (85800, 89400) seconds.
            if (startAt.before(now)) {
                startAt.set(Calendar.DAY_OF_YEAR, startAt.get(Calendar.DAY_OF_YEAR) + 1)
                // The end moves forward by one day as well, so end minus start stays the same.
                endAt.set(Calendar.DAY_OF_YEAR, endAt.get(Calendar.DAY_OF_YEAR) + 1)
            }
            // Integer division drops the milliseconds, so both values are whole seconds counted
            // from the same now.
            return Pair(
                    ((startAt.timeInMillis - now.timeInMillis) / 1000).toInt(),
                    ((endAt.timeInMillis - now.timeInMillis) / 1000).toInt()
            )
        }

        fun scheduleRange(context: Context, apiKey: String?,
                          start: String,
                          end: String) {
            val jobDispatcher = FirebaseJobDispatcher(GooglePlayDriver(context.applicationContext))
            // Any pending "range" job is removed first, so only one window is ever queued.
            jobDispatcher.cancel("range")

            val (startAfter, endBy) = computeExecutionWindow(start, end)
            val job = jobDispatcher.newJobBuilder()
                    .setService(CUEDataUpdateService::class.java)
                    .setTag("range")
                    .setLifetime(Lifetime.FOREVER)
                    .setReplaceCurrent(true)
                    .setExtras(Bundle(3).apply {
                        // The key and both times travel with the job so that the callback can
                        // build the same job again for the next day.
                        putString("arg:api_key", apiKey)
                        putString("arg:start_time", start)
                        putString("arg:end_time", end)
                    })
                    .setConstraints(Constraint.ON_ANY_NETWORK)
                    .setTrigger(Trigger.executionWindow(startAfter, endBy))
                    .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                    .build()
            // mustSchedule throws instead of returning a failure code when the dispatcher refuses
            // the job.
            jobDispatcher.mustSchedule(job)
        }
    }

    override fun onStartJob(job: JobParameters): Boolean {
        CUEController.fetchCueTheme(this, resolveApiKey(job), createOnThemeFetched(job))
        // True means the work is still running; the callback reports completion through
        // jobFinished.
        return true
    }

    private fun resolveApiKey(job: JobParameters): String? {
        // The string resource is used when there are no extras or no key entry; a key entry stored
        // as null yields null.
        val extras = job.extras ?: return getString(R.string.cue_client_api_key)
        return if (extras.containsKey("arg:api_key")) {
            extras.getString("arg:api_key")
        } else {
            getString(R.string.cue_client_api_key)
        }
    }

    private fun createOnThemeFetched(job: JobParameters): CUEController.TagCallback {
        return object : CUEController.TagCallback {
            override fun onTagReady(apiKey: String?) {
                CueDataNotifier.sendNewCueDataBroadcast(this@CUEDataUpdateService)
                // The job finishes without a retry before the next run is scheduled.
                jobFinished(job, false)

                // Only "range" jobs repeat; jobs with any other tag stop after one fetch.
                if ("range" != job.tag) return

                // If the start or end time is missing, the return exits onTagReady without
                // scheduling again.
                job.extras?.let { extras ->
                    scheduleRange(
                            context = this@CUEDataUpdateService,
                            apiKey = extras.getString("arg:api_key"),
                            start = extras.getString("arg:start_time") ?: return,
                            end = extras.getString("arg:end_time") ?: return
                    )
                }
            }
        }
    }

    /**
     * Returning true asks the dispatcher to run the job again if it is stopped before the fetch
     * finishes.
     */
    override fun onStopJob(job: JobParameters): Boolean = true

}
