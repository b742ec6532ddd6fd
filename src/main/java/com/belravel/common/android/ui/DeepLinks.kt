/*
 * Used by the title bar inflater to open the link of a tapped image. It asks the app-wide URL
 * resolver for an intent without launching it, then starts that intent from the given context. The
 * image, title and colour arguments are passed along with the call.
 */
package com.belravel.common.android.ui

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.belravel.common.android.application.BaseApplication
import com.belravel.common.android.util.DLog
import com.belravel.common.integration.util.URLResolver

/**
 * Opens the link a title bar image was tapped for, through the app's URL resolver. The title bar
 * and its views stay as they are, so the bar is the same when the user comes back.
 */
fun DynamicTitlebarInflater.loadDeepLink(context: Context, url: String, inflater: DynamicTitlebarInflater,
                                         leftImageView: ImageView, rightImageView: ImageView, middleImageView: ImageView,
                                         titleView: AppCompatTextView, defaultLogoResId: Int, titleText: String,
                                         textColor: Int, titlebar: View) {
    // Null when there is no resolver or it has no screen for the url. DO_NOT_LAUNCH leaves
    // starting the activity to this function.
    val intent = BaseApplication.urlResolver?.intentForUrl(url, context, URLResolver.LaunchType.DO_NOT_LAUNCH)
    if (intent != null) {
        context.startActivity(intent)
    } else {
        // An unresolved link is only logged; the user sees nothing.
        DLog.e("No screen for title bar link $url")
    }
}
