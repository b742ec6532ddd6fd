package com.selrodor.live.utils.audio

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.selrodor.live.R
import com.selrodor.live.repository.CUEShareService
import com.firebase.jobdispatcher.Constraint
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.Job
import com.firebase.jobdispatcher.Lifetime
import com.firebase.jobdispatcher.RetryStrategy
import com.firebase.jobdispatcher.Trigger
import java.security.MessageDigest

/**
 * Queues one-off share uploads to CUEShareService through FirebaseJobDispatcher.
 */
object ShareJobScheduler {

    /**
     * Schedules a JobService to process a VideoBoard share.
     *
     * @param context a Context
     * @param serviceId the service identifier for the service that has shared the VideoBoard
     * @param file the file that need to be processed in order for this VideoBoard to be shared
     */
    @JvmStatic
    fun scheduleVideoBoardShare(
        context: Context,
        serviceId: Int,
        file: Uri
    ) {
        val extras = Bundle(1)

        // All extras are strings, so the service identifier is passed as text.
        extras.putString("arg:serviceId", serviceId.toString())
        extras.putString("arg:url", context.getString(R.string.cue_videoboard_url))
        extras.putString("arg:data", file.path)
        extras.putString("arg:mime", "jpg")

        // The file URI, or its SHA-256 digest when the URI is too long to be a tag, is used as the
        // tag. Scheduling the same file again replaces the pending job instead of adding a second one.
        val uriString = file.toString()
        val tag = if (uriString.length <= 100) uriString
        else MessageDigest.getInstance("SHA-256").digest(uriString.toByteArray())
            .joinToString("") { "%02x".format(it) }
        val maxExecutionTimeSecs = 30

        scheduleJob(context, tag, extras, maxExecutionTimeSecs)
    }

    fun scheduleJob(context: Context, tag: String, args: Bundle, maxExecutionTimeSecs: Int) {
        // mustSchedule throws if the dispatcher rejects the job, instead of returning a result
        // code.
        getDispatcher(context).mustSchedule(buildJob(context, tag, args, maxExecutionTimeSecs))
    }

    private fun getDispatcher(context: Context): FirebaseJobDispatcher {
        return FirebaseJobDispatcher(GooglePlayDriver(context.applicationContext))
    }

    private fun buildJob(
        context: Context,
        tag: String,
        extras: Bundle,
        maxExecutionTimeSecs: Int
    ): Job {
        return getDispatcher(context)
            .newJobBuilder()
            .setService(CUEShareService::class.java)
            .setTag(tag)
            .setRecurring(false)
            .setReplaceCurrent(true)
            .setLifetime(Lifetime.UNTIL_NEXT_BOOT)
            .setTrigger(Trigger.executionWindow(0, maxExecutionTimeSecs))
            .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
            .setConstraints(Constraint.ON_ANY_NETWORK)
            .setExtras(extras)
            .build()
    }
}
