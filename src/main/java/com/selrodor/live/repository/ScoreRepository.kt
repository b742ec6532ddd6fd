/*
 * Submits trivia scores and user details as JSON POSTs and reports outcomes through two observable
 * values that every call shares. Score work runs on a private HandlerThread created by
 * startWorker. The score is posted up to twice, then a leaderboard lookup is scheduled on the same
 * handler and re-posted until it succeeds or the configured timeout passes. User details skip the
 * worker and go through the shared network executor. Without startWorker, submitScore queues
 * nothing.
 */
package com.selrodor.live.repository

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import androidx.lifecycle.LiveData
import com.selrodor.live.R
import com.selrodor.live.analytics.ErrorReporter
import com.selrodor.live.analytics.event.AnalyticsEvent
import com.selrodor.live.utils.AppExecutors
import com.selrodor.live.utils.audio.HttpClientProvider
import com.selrodor.live.viewmodel.livedata.MutableValue
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.IOException
import java.util.Random
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class ScoreRepository(context: Context) {
    private val appContext: Context = context.applicationContext
    private val submitUrl: String = context.getString(R.string.cue_trivia_submit_score_url)
    private val leaderboardUrl: String = context.getString(R.string.cue_trivia_leaderboard_url)
    private val userDetailsUrl: String = context.getString(R.string.cue_trivia_user_details_url)

    private val gson = Gson()

    private val random = Random(System.currentTimeMillis())

    /**
     * Both values are created once and reused by every call, so an observer sees the latest result
     * from any submission, not only its own.
     */
    private val userInfoResult: MutableValue<Boolean?> = MutableValue()
    private val resultLiveData: MutableValue<Results?> = MutableValue()

    /**
     * Null until startWorker and again after stopWorker; submitScore and leaderboard retries check
     * it before posting work.
     */
    private var handler: Handler? = null

    fun startWorker() {
        // Quitting a previous looper stops the older thread and drops its pending messages, so
        // repeated calls leave one worker.
        handler?.looper?.quit()

        HandlerThread("ScoreRepository").let {
            it.start()
            handler = Handler(it.looper)
        }
    }

    fun stopWorker() {
        // Clearing the handler also turns later retry reposts by a running LeaderboardRunnable
        // into no-ops, so no result is posted for that lookup.
        handler?.removeCallbacksAndMessages(null)
        handler?.looper?.quit()

        handler = null
    }

    fun submitScore(bundle: SubmitBundle): LiveData<Results?> {
        // With no worker, the shared value is returned untouched and may still hold an earlier
        // result.
        val h = handler ?: return resultLiveData

        h.post {
            val startTime = System.currentTimeMillis()

            try {
                val scoreData = bundle.mScoreData
                val config = bundle.mConfig

                val jsonPayload = gson.toJson(scoreData)

                // Success breaks at once; a first non-417 failure leaves one attempt, and a second
                // failure reaches zero and posts null.
                var attempts = 2

                while (attempts > 0) {
                    val response = postJson(submitUrl, jsonPayload)
                    val respBody = response.body
                    if (DEBUG && respBody != null) {
                        Log.d(TAG, "Submit response: " + respBody.string())
                    }
                    if (response.isSuccessful) {
                        break
                    }
                    // 417 is reported as a timed-out rank
                    if (response.code == 417) {
                        resultLiveData.postValue(Results(Rank.createTimeoutRank(), false))
                        return@post
                    }
                    --attempts
                    if (attempts == 0) {
                        resultLiveData.postValue(null)
                        return@post
                    }
                }

                // Ask for the rank after the configured delay plus a random jitter
                val xDelay = System.currentTimeMillis() - startTime
                // Subtracting the time already spent keeps the lookup anchored to submission
                // start, e.g. mRankDelay 5000 with 800 ms spent and mMaxDelay 2000 gives 4200 to
                // 6199 ms; mMaxDelay must be at least 1 because nextInt rejects non-positive
                // bounds.
                val delay = config.mRankDelay - xDelay + random.nextInt(config.mMaxDelay.toInt())
                h.postDelayed(createLeaderboardTask(scoreData, config, startTime), delay)
            } catch (e: IOException) {
                Log.w(TAG, "Failed to send score", e)
                resultLiveData.postValue(null)
            }
        }

        return resultLiveData
    }

    fun submitUserInfo(formData: FormData): LiveData<Boolean?> {
        // Runs on the shared network executor, so it does not depend on startWorker.
        AppExecutors.getInstance().networkIO().execute {
            try {
                val jsonPayload = gson.toJson(formData)

                val response = postJson(userDetailsUrl, jsonPayload)
                if (DEBUG) {
                    Log.d(TAG, "Submit user info: " + response.isSuccessful)
                }
                userInfoResult.postValue(response.isSuccessful)
            } catch (e: IOException) {
                Log.w(TAG, "Failed to send user data", e)
                userInfoResult.postValue(null)
            }
        }


        return userInfoResult
    }

    data class SubmitBundle(val mConfig: SubmitConfig, val mScoreData: ScoreData)

    /**
     * All delays and the timeout are milliseconds, used with currentTimeMillis and postDelayed;
     * mWinners is the highest rank still counted as a win.
     */
    data class SubmitConfig(
        val mIsDemo: Boolean,
        val mType: String,
        val mWinners: Int,
        val mRankDelay: Long,
        val mRankRetry: Long,
        val mMaxDelay: Long,
        val mTimeout: Long
    )

    private fun createLeaderboardTask(
        scoreData: ScoreData,
        config: SubmitConfig,
        startTime: Long
    ): Runnable {
        return LeaderboardRunnable(scoreData, this, startTime, config)
    }

    /**
     * SerializedName maps each field to the JSON key sent to the submit endpoint.
     */
    data class ScoreData(
        @SerializedName("serviceId") val mGameId: Int,
        @SerializedName("deviceId") val mDeviceId: String,
        @SerializedName("score") private val mScore: Int,
        @SerializedName("triviaGameLastModified") private val mLastModified: Long
    )

    /**
     * Only the game and device ids are sent to the leaderboard endpoint.
     */
    private data class LeaderboardData(
        @SerializedName("serviceId") private val mGameId: Int,
        @SerializedName("deviceId") private val mDeviceId: String
    )

    data class Rank(@SerializedName("rank") val rank: Int, @SerializedName("of") val of: Int) {
        companion object {
            /**
             * Int.MIN_VALUE marks a timed-out rank, so observers tell timeouts apart by the rank
             * value; such Results are always built with isWinner false.
             */
            private const val TIMEOUT_RANK = Int.MIN_VALUE

            fun createTimeoutRank(): Rank {
                return Rank(TIMEOUT_RANK, 0)
            }
        }
    }

    data class Results(val rank: Rank, val isWinner: Boolean)

    private class LeaderboardRunnable(
        private val data: ScoreData,
        private val repository: ScoreRepository,
        private val startTime: Long,
        private val config: SubmitConfig
    ) : Runnable {
        override fun run() {
            try {
                val leaderboardData = LeaderboardData(data.mGameId, data.mDeviceId)
                val payload = repository.gson.toJson(leaderboardData)
                val response = repository.postJson(repository.leaderboardUrl, payload)

                // isSuccessful alone accepts any 2xx, but only 200 goes on to parse a rank; other
                // 2xx codes fall through to the retry path.
                if (response.isSuccessful && response.code == 200) {
                    val text = response.body!!.string()

                    if (DEBUG && response.body != null) {
                        Log.d(TAG, "Leaderboard response: $text")
                    }

                    val rank = repository.gson.fromJson<Rank>(text, Rank::class.java)

                    // For example, with mWinners 5, rank 3 is a winner and rank 6 is not.
                    val isWinner = rank.rank <= config.mWinners

                    if (DEBUG) {
                        Log.d(TAG, "Winner: $isWinner")
                    }

                    repository.resultLiveData.postValue(
                        Results(
                            rank,
                            isWinner
                        )
                    )
                } else {
                    // Elapsed time counts from the original submission, so the initial delay and
                    // all retries share one timeout budget, e.g. mTimeout 30000 and mRankRetry
                    // 2000 allow about a dozen retries after a 5000 ms delay.
                    val xTime = System.currentTimeMillis() - startTime

                    if (xTime > config.mTimeout) {
                        if (DEBUG) {
                            Log.d(TAG, "Leaderboard request timeout: " + response.code)
                        }

                        // The analytics event is logged only for the trivia type, with a separate
                        // name for demo runs.
                        if (config.mType == TRIVIA) {
                            ErrorReporter.logEvent(
                                repository.appContext,
                                AnalyticsEvent(
                                    if (config.mIsDemo)
                                        TRIVIA_TIMEOUT_DEMO
                                    else
                                        TRIVIA_TIMEOUT
                                ).put("service", data.mGameId.toString()).build()
                            )
                        }

                        repository.resultLiveData.postValue(Results(Rank.createTimeoutRank(), false))
                        return
                    }

                    if (DEBUG) {
                        Log.d(TAG, "Leaderboard request failed: " + response.code)
                    }

                    // Re-posting the same runnable keeps startTime, so the timeout keeps counting
                    // from submission.
                    repository.handler?.postDelayed(this, config.mRankRetry)
                }
            } catch (e: IOException) {
                Log.w(TAG, "Failed to send score", e)
                // Network errors follow the same time budget as failed responses: retry until the
                // timeout, then post a timeout rank.
                if (System.currentTimeMillis() - startTime > config.mTimeout) {
                    repository.resultLiveData.postValue(Results(Rank.createTimeoutRank(), false))
                } else {
                    repository.handler?.postDelayed(this, config.mRankRetry)
                }
            }
        }
    }

    private fun postJson(url: String, json: String): Response {
        // A new client is built for each call, with HTTP_TIMEOUT passed to the factory.
        val client = HttpClientProvider.HttpClientFactory.create(HTTP_TIMEOUT)

        val request = Request.Builder()
            .post(json.toRequestBody(JSON_MEDIA_TYPE))
            .url(url)
            .build()

        // execute blocks until the response arrives, which is why every caller runs on the worker
        // thread or the network executor.
        return client.newCall(request).execute()
    }

    /**
     * SerializedName maps these fields to the JSON keys sent to the user details endpoint.
     */
    class FormData(
        @SerializedName("name") val fullname: String,
        @SerializedName("email") val email: String,
        @SerializedName("phone") val phone: String,
        @SerializedName("deviceId") val deviceId: String,
        @SerializedName("serviceId") val gameId: Int
    )

    companion object {
        private const val DEBUG = false

        private const val TAG = "ScoreRepository"

        private const val TRIVIA = "trivia"
        private const val TRIVIA_TIMEOUT = "trivia_timeout"
        private const val TRIVIA_TIMEOUT_DEMO = "trivia_timeout_demo"

        private const val HTTP_TIMEOUT = 30000L

        /**
         * toMediaTypeOrNull gives null instead of throwing if the string cannot be parsed.
         */
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()
    }
}
