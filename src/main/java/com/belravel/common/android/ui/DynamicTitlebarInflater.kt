package com.belravel.common.android.ui

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView

import com.squareup.picasso.Picasso
import com.belravel.common.android.R
import com.belravel.common.android.model.DynamicTitleBarData
import com.belravel.common.android.util.DLog

/**
 * Builds a titlebar from DynamicTitleBarData, filling left, middle and right slots by their view
 * types.
 */
class DynamicTitlebarInflater(val activity: Activity, val data: DynamicTitleBarData) {
    /**
     * The inflater comes from the activity, so inflated views use that activity's theme.
     */
    private val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * Constructs A fully functional titlebar view
     * @return the view or null if anything goes wrong along the way
     */
     public fun constructTitlebar(parent: ViewGroup, titleText: String, textColor: Int, backgroundColor: Int, titlebarDefaultLogoResourceId: Int, radioView: View?): View? {

         // Any exception while inflating or binding is logged and becomes a null return, so
         // callers must handle a missing titlebar.
         try {
             val titlebar = inflater.inflate(R.layout.dynamic_titlebar_layout, parent, false)

             val textView = titlebar.findViewById<AppCompatTextView>(R.id.title_view)
             val leftImageView = titlebar.findViewById<ImageView>(R.id.title_bar_left_image)
             val middleImageView = titlebar.findViewById<ImageView>(R.id.title_bar_middle_image)
             val rightImageView = titlebar.findViewById<ImageView>(R.id.title_bar_right_image)
             // If the layout has no radio_button placeholder, addView below throws and the whole
             // titlebar returns null.
             val radioPlaceHolderView = titlebar.findViewById<ViewGroup>(R.id.radio_button)

             //check if the view is NOT NULL in order to add the radio button.
             radioView?.let {
                 Log.d("DynamicTitlebar", "constructTitlebar() called with enable radio ")
                 radioPlaceHolderView.show()
                 radioPlaceHolderView.addView(it)
             }
             titlebar.setBackgroundColor(backgroundColor)
             //now that all the pieces have been inflated we need to try and load the Image Assets for each View, if configured that way

             //check left image
             if (data.leftViewType == DynamicTitleBarData.Type.GENERIC) {
                 // Picasso loads asynchronously; the view is shown at once and gets its image once
                 // the load finishes.
                 Picasso.get()
                     .load(data.leftImageUrl)
                     .into(leftImageView)

                 leftImageView.show()

                 //see if it has a click action, if it does, set it up
                 if (data.leftImageClickUrl.isNotBlank()) {
                     leftImageView.setOnClickListener {
                         //ANALYTICS
                         try {
                             // The analytics call is wrapped on its own so a failure there still
                             // lets the deep link open.
                             YCAnalytics.pageView(Analytics.EVENT_HEADER_MENU_IMAGE,data.leftImageClickUrl )
                         } catch (e: Exception) {
                             DLog.e("Error calling YCAnalytics.pageView(). message: " + e.message)
                         }
                         //make sure we reinflate the titlebar by passing along the params
                         this@DynamicTitlebarInflater.loadDeepLink(it.context, data.leftImageClickUrl, this@DynamicTitlebarInflater, leftImageView, rightImageView, middleImageView, textView, titlebarDefaultLogoResourceId, titleText, textColor, titlebar)
                     }
                 }
             }

             //check right image
             if (data.rightViewType == DynamicTitleBarData.Type.GENERIC) {
                 Picasso.get()
                     .load(data.rightImageUrl)
                     .into(rightImageView)

                 rightImageView.show()

                 //see if it has a click action, if it does, set it up
                 if (data.rightImageClickUrl.isNotBlank()) {
                     rightImageView.setOnClickListener {
                         //ANALYTICS
                         try {
                             YCAnalytics.pageView(Analytics.EVENT_HEADER_MENU_IMAGE,data.rightImageClickUrl )
                         } catch (e: Exception) {
                             DLog.e("Error calling YCAnalytics.pageView(). message: " + e.message)
                         }
                         //make sure we reinflate the titlebar by passing along the params
                         this@DynamicTitlebarInflater.loadDeepLink(it.context, data.rightImageClickUrl, this@DynamicTitlebarInflater, leftImageView, rightImageView, middleImageView, textView, titlebarDefaultLogoResourceId, titleText, textColor, titlebar)
                     }
                 }
             }

             //check Middle image, however, we need to do this, or load the standard wordmark or just the text ontop
             if (data.middleViewType == DynamicTitleBarData.Type.WORDMARK) {
                 Picasso.get()
                     .load(titlebarDefaultLogoResourceId)
                     .into(middleImageView)

                 middleImageView.show()

                 //see if it has a click action, if it does, set it up
                 if (data.middleImageClickUrl.isNotBlank()) {
                     middleImageView.setOnClickListener {
                         //ANALYTICS
                         try {
                             YCAnalytics.pageView(Analytics.EVENT_HEADER_MENU_IMAGE,data.middleImageClickUrl )
                         } catch (e: Exception) {
                             DLog.e("Error calling YCAnalytics.pageView(). message: " + e.message)
                         }
                         //make sure we reinflate the titlebar by passing along the params
                         this@DynamicTitlebarInflater.loadDeepLink(it.context, data.middleImageClickUrl, this@DynamicTitlebarInflater, leftImageView, rightImageView, middleImageView, textView, titlebarDefaultLogoResourceId, titleText, textColor, titlebar)
                     }
                 }
             } else if (data.middleViewType == DynamicTitleBarData.Type.GENERIC) {
                 Picasso.get()
                     .load(data.middleImageUrl)
                     .into(middleImageView)

                 middleImageView.show()

                 //see if it has a click action, if it does, set it up
                 if (data.middleImageClickUrl.isNotBlank()) {
                     middleImageView.setOnClickListener {
                         //ANALYTICS
                         try {
                             YCAnalytics.pageView(Analytics.EVENT_HEADER_MENU_IMAGE,data.middleImageClickUrl )
                         } catch (e: Exception) {
                             DLog.e("Error calling YCAnalytics.pageView(). message: " + e.message)
                         }
                         //make sure we reinflate the titlebar by passing along the params
                         this@DynamicTitlebarInflater.loadDeepLink(it.context, data.middleImageClickUrl, this@DynamicTitlebarInflater, leftImageView, rightImageView, middleImageView, textView, titlebarDefaultLogoResourceId, titleText, textColor, titlebar)
                     }
                 }
             } else {
                 // Text color is applied only on this fallback path; the image paths never use
                 // textColor.
                 textView.text = titleText
                 textView.show()
                 textView.setTextColor(textColor)
             }
             return titlebar

         } catch (e: Exception) {
             DLog.e("Error Inflating dynamic titlebar based of Style node", e)
             return null
         }
     }
}
