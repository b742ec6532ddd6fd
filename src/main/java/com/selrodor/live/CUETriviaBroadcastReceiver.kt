/*
 * Base receiver that turns trivia result broadcasts into two callbacks for subclasses to
 * implement. Senders use the companion's action and extra keys. Other actions are ignored.
 */
package com.selrodor.live

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

abstract class CUETriviaBroadcastReceiver : BroadcastReceiver() {

    abstract fun onTriviaCanceled()
    abstract fun onTriviaComplete(score: Int, maxScore: Int)

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ACTION_TRIVIA_CANCELED -> {
                onTriviaCanceled()
            }
            ACTION_TRIVIA_COMPLETE -> {
                // Missing extras default to 0 for both score and max score.
                onTriviaComplete(intent.getIntExtra(EXTRA_TRIVIA_SCORE, 0),
                        intent.getIntExtra(EXTRA_TRIVIA_MAX_SCORE, 0))
            }
        }
    }

    companion object {
        const val ACTION_TRIVIA_CANCELED = "com.selrodor.live.TRIVIA_CANCELED"
        const val ACTION_TRIVIA_COMPLETE = "com.selrodor.live.TRIVIA_COMPLETE"

        const val EXTRA_TRIVIA_SCORE = "extra:score"
        const val EXTRA_TRIVIA_MAX_SCORE = "extra:max_score"
    }
}
