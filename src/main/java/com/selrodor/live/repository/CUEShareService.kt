/*
 * Uploads a photo, described by the job extras, as a JSON POST to a given URL, making at most
 * three attempts. onStartJob moves the work onto the network IO executor, where sendPhoto reads
 * the extras and calls postPhoto. sendPhoto then either finishes the job or calls scheduleRetry. A
 * retry is a new job with the same extras, queued through ShareJobScheduler with "arg:try" raised
 * by one, after which the current job finishes. The attempt count therefore lives only in the
 * extras and not in this service.
 */
package com.selrodor.live.repository

import android.os.Bundle
import android.util.Log
import com.selrodor.live.utils.AppExecutors
import com.selrodor.live.utils.FileEncoder
import com.selrodor.live.utils.audio.HttpClientProvider
import com.selrodor.live.utils.audio.ShareJobScheduler
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.util.UUID

class CUEShareService : JobService() {

    /**
     * Gson writes these private fields under the hyphenated keys, which become the request body;
     * equality and hashing cover all four fields.
     */
    private class PhotoBody constructor(@SerializedName("service-id") private val serviceId: String,
                                        @SerializedName("device-id") private val deviceId: String,
                                        @SerializedName("photo-bytes") private val photo: String,
                                        @SerializedName("photo-type") private val photoType: String
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PhotoBody) return false

            if (this.serviceId != other.serviceId) return false
            if (this.deviceId != other.deviceId) return false
            if (this.photo != other.photo) return false
            if (this.photoType != other.photoType) return false

            return true
        }

        override fun hashCode(): Int {
            var result = this.serviceId.hashCode()
            result = 31 * result + this.deviceId.hashCode()
            result = 31 * result + this.photo.hashCode()
            result = 31 * result + this.photoType.hashCode()
            return result
        }

        override fun toString(): String {
            return "PhotoBody(serviceId=$serviceId, deviceId=$deviceId, photo=$photo, photoType=$photoType)"
        }

    }

    companion object {

        private const val DEBUG = false

        private fun sendPhoto(job: JobParameters, service: CUEShareService) {

            // Missing extras, or any missing required string, ends the job with no retry.
            val extras = job.extras ?: return service.jobFinished(job, false)
            // Zero-based attempt index, so the first run carries 0.
            val t = extras.getInt("arg:try", 0)
            val serviceId = extras.getString("arg:serviceId")
            val url = extras.getString("arg:url")
            val photo = extras.getString("arg:data")
            val photoType = extras.getString("arg:mime")

            if (serviceId == null || url == null || photo == null || photoType == null) {
                return service.jobFinished(job, false)
            }

            try {
                if (DEBUG) Log.i("CUEShareService", "Attempt to send a photo #$t")
                val response = service.postPhoto(serviceId, url, photoType, photo)
                // A null response means FileEncoder could not encode the photo, so no request was
                // sent and a retry would not help.
                if (response == null) {
                    service.jobFinished(job, false)
                } else if (response.isSuccessful && response.code == 200) {
                    if (DEBUG) Log.i("CUEShareService", "Photo has been successfully sent to video board")
                    service.jobFinished(job, false)
                } else if (t + 1 < 3) {
                    if (DEBUG) Log.i("CUEShareService", "Sending photo failed. Retry $t: ${response.message}")
                    service.scheduleRetry(job, t)
                } else {
                    if (DEBUG) Log.i("CUEShareService", "Sending photo failed. Skip: ${response.message}")
                    service.jobFinished(job, false)
                }
            } catch (ex: Exception) {
                if (DEBUG) Log.i("CUEShareService", "Sending photo failed. Retry $t", ex)
                // Any exception, such as a network failure, goes to scheduleRetry, which applies
                // the same three-attempt limit.
                service.scheduleRetry(job, t)
            }

        }
    }


    private val gson = Gson()

    override fun onCreate() {
        super.onCreate()
        // AppExecutors is set up here, before onStartJob calls getInstance.
        AppExecutors.init()
    }

    override fun onStartJob(job: JobParameters): Boolean {
        // The HTTP call in postPhoto blocks, so it runs off the main thread.
        AppExecutors.getInstance()
                .networkIO()
                .execute { sendPhoto(job, this@CUEShareService) }
        // True tells the dispatcher the work continues on the IO executor;
        // completion is reported through jobFinished.
        return true
    }

    private fun scheduleRetry(job: JobParameters, t: Int) {
        val tries = t + 1
        // For example, t=2 gives tries=3, so the job ends with no further attempt.
        if (tries >= 3) {
            jobFinished(job, false)
        } else {
            ShareJobScheduler.scheduleJob(this,
                    job.tag,
                    Bundle(job.extras).apply {
                        putInt("arg:try", tries)
                    },
                    5)
            // The current job always finishes without a dispatcher retry, because any retry is the
            // separately queued job.
            jobFinished(job, false)
        }
    }

    private fun postPhoto(serviceId: String, url: String, photoType: String, photo: String): Response? {
        val bytes = FileEncoder.encode(photo) ?: return null
        // A fresh random id is built for each attempt: a UUID with dashes removed, cut to its
        // first 15 hex characters.
        val deviceId = UUID.randomUUID().toString().replace("-", "").substring(0, 15)
        // execute() runs synchronously and returns once the response arrives or throws, which
        // sendPhoto catches.
        return HttpClientProvider.HttpClientFactory.create(120_000L).newCall(
                Request.Builder()
                        .post(RequestBody.create(HttpClientProvider.mediaType(), gson.toJson(PhotoBody(
                                serviceId = serviceId,
                                deviceId = deviceId,
                                photo = bytes,
                                photoType = photoType
                        ))))
                        .url(url)
                        .build()).execute()
    }

    /**
     * Returning false means a stopped job is not rescheduled by the dispatcher.
     */
    override fun onStopJob(job: JobParameters): Boolean = false
}
