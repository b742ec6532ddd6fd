/*
 * Adds the fragment only on a fresh start, since after recreation the fragment manager restores
 * it. Back presses go to the fragments before the activity handles them.
 */
package com.selrodor.live

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.selrodor.live.utils.SupportFragmentUtils

/**
 * The CUE screen: hosts CUEFragment, which reads "arg:api_key" and "arg:trigger" from this
 * activity's intent (the BLE notifications open it with "arg:trigger").
 */
class CUEActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipping this step on restore keeps a second fragment from being stacked over the
        // restored one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, CUEFragment(), "cue-fragment")
                .commit()
        }
    }

    override fun onBackPressed() {
        // The activity's default back handling runs only when no fragment consumed the press.
        if (!SupportFragmentUtils.handleBackPress(supportFragmentManager)) {
            super.onBackPressed()
        }
    }
}
