/*
 * Sets the button's click to open the share popup each time share data is set, building a new
 * ShareLauncher on every tap.
 */
package com.belravel.nba.mobile.ui

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.belravel.common.android.model.ShareData
import com.belravel.common.android.util.Popup
import com.belravel.nba.mobile.social.ShareLauncher

/** A share button: a tap opens the share chooser for the content it is given. */
class YCShareButtonView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    fun setShareData(data: ShareData, analyticsMajor: String?, analyticsMinor: String?) {
        // Each call replaces the earlier click listener; if the view's context is not an Activity,
        // a tap does nothing.
        setOnClickListener {
            (context as? Activity)?.let { activity ->
                Popup.sharePopup(activity, ShareLauncher(activity, analyticsMajor, analyticsMinor).apply { setShareData(data) })
            }
        }
    }
}
