/*
 * Backs the JavaScript bridge of the onboarding web page; each exposed method runs when the page
 * calls it. The location and microphone triggers register a listener for PermissionGrantedEvent on
 * RxBus before asking the system for the permission, so that the result is caught. The
 * notification trigger shows a native Enable/Cancel popup, and Enable registers for push through
 * BetterC2DMManager. All three report their outcome back to the page through
 * updateOnboardingPermission, which calls the page's ycOnboardingPermissionUpdate function.
 */
package com.belravel.nba.mobile.onboarding.modern

import android.Manifest
import android.app.Activity
import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView

import androidx.core.app.ActivityCompat

import com.belravel.common.android.bus.events.PermissionGrantedEvent
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.Popup
import com.belravel.common.android.util.RxBus
import com.belravel.common.android.util.YCUrl
import com.belravel.common.integration.util.URLResolver
import com.belravel.nba.mobile.accounts.YCNativeWebInterface
import com.belravel.nba.mobile.c2dm.BetterC2DMManager
import com.belravel.nba.mobile.c2dm.NotificationTags
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver
import com.belravel.nfl.titans.R

import rx.Subscription
import rx.functions.Action1

class OnboardingWebInterface(activity: Activity?, web: WebView?) : YCNativeWebInterface(activity, web) {

    /**
     * Prompts the user for the Location Service permission.
     */

    @JavascriptInterface
    fun ycOnboardingTriggerLocation() {

        DLog.v("Onboarding|Web|JS", "Calling location prompt")
        // Without an activity the method returns at once: no prompt is shown and the page gets no
        // permission update.
        val activityRef = activityRef ?: return

        // Listen for Location Service permission response
        val locSubscription = arrayOfNulls<Subscription>(1)
        // The one-element array lets the callback reach its own subscription, which is assigned
        // only after register returns. The first PermissionGrantedEvent received, whatever its
        // permission, decides the reply: only a granted ACCESS_FINE_LOCATION gives "authorized",
        // and anything else gives "denied".
        locSubscription[0] = RxBus.getInstance().register(PermissionGrantedEvent::class.java, object : Action1<PermissionGrantedEvent> {
            override fun call(permissionGrantedEvent: PermissionGrantedEvent) {
                if (permissionGrantedEvent.permissionType == Manifest.permission.ACCESS_FINE_LOCATION && permissionGrantedEvent.granted)
                    updateOnboardingPermission("location", "authorized")
                else
                    updateOnboardingPermission("location", "denied")

                // Unsubscribing after the first event makes the reply one-shot, so later
                // permission events do not send the page more updates.
                locSubscription[0]?.let {
                    if (!it.isUnsubscribed)
                        it.unsubscribe()
                }
            }
        })

        // ActivityCompat.requestPermissions will prompt permission dialogue
        ActivityCompat.requestPermissions(activityRef, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1004)
    }

    /**
     * Prompts the user for the Microphone permission.
     */
    @JavascriptInterface
    fun ycOnboardingTriggerMicrophone() {
        DLog.v("Onboarding|Web|JS", "Calling Microphone prompt")
        val activityRef = activityRef ?: return

        // Listen for Microphone permission response
        val rxPermSubscription = arrayOfNulls<Subscription>(1)
        // This listener follows the same one-shot pattern as the location listener, but it keys on
        // RECORD_AUDIO.
        rxPermSubscription[0] = RxBus.getInstance().register(PermissionGrantedEvent::class.java, object : Action1<PermissionGrantedEvent> {
            override fun call(permissionGrantedEvent: PermissionGrantedEvent) {
                if (permissionGrantedEvent.permissionType == Manifest.permission.RECORD_AUDIO && permissionGrantedEvent.granted)
                    updateOnboardingPermission("microphone", "authorized") else
                    updateOnboardingPermission("microphone", "denied")

                rxPermSubscription[0]?.let {
                    if (!it.isUnsubscribed)
                        it.unsubscribe()
                }
            }
        })
        // ActivityCompat.requestPermissions will prompt permission dialogue
        ActivityCompat.requestPermissions(activityRef, arrayOf(Manifest.permission.RECORD_AUDIO), 1004)
    }

    /**
     * Prompts the user for the Push Notification permission.
     * If the user selects the permission, the selected tags are enabled and the tag settings are updated.
     *
     * @param selectedTags  Array of selected Tag String Tag_Ids
     */
    @JavascriptInterface
    fun ycOnboardingTriggerNotification(selectedTags: Array<String>?) {
        DLog.v("Onboarding|Web|JS", "Calling Push Notification prompt")
        val activityRef = activityRef ?: return

        // Activate the Push Notification Popup
        Popup.actionPopupNoCancel(
                activityRef,
                "Push Notifications",
                activityRef.resources.getString(R.string.push_app_name) + " would like to send you push notifications.  Would you like to enable now?",
                Runnable {
                    // Register the Notification Settings
                    BetterC2DMManager.HAS_ACKED = true
                    // HAS_ACKED is set before registration on the Enable path, and the Cancel path
                    // sets it too, so both answers mark the prompt as acknowledged.
                    BetterC2DMManager.optIn(true, object : BetterC2DMManager.RegistrationListener {
                        override fun onRegistrationSuccess(c2DMCode: BetterC2DMManager.C2DMCode) {
                            DLog.v("Onboarding|Web|JS", "Onboarding Notification registration success.")

                            // Update corresponding settings
                            val tagData: NotificationTags = BetterC2DMManager.getTagData()
                            // These two arrays run parallel to the tag data, so index i in each
                            // refers to the same tag when both are passed to updateSetting.
                            val stringTagIds: Array<String?> = arrayOfNulls<String>(tagData.size)
                            val tagBooleans = BooleanArray(tagData.size)

                            for (i in tagData.indices) {
                                val t = tagData.get(i)

                                stringTagIds[i] = t.tag_id
                                // A selected tag is switched on, and any other tag gets its
                                // enabled_by_default value rather than its current enabled value.
                                // For example, with selectedTags ["a"], tag a (default false)
                                // becomes true and tag b (default true) stays true. When
                                // selectedTags is null or empty, every tag gets its default.
                                if (selectedTags != null && selectedTags.size != 0 && selectedTags.contains(t.tag_id)) {
                                    t.enabled = true
                                    tagBooleans[i] = t.enabled
                                } else {
                                    tagBooleans[i] = t.enabled_by_default
                                }
                                DLog.v(stringTagIds[i] + ":" + tagBooleans[i])
                            }
                            // Passing this listener routes the settings result to
                            // onSettingsUpdateSuccess or onSettingsUpdateError below. The page is
                            // told "authorized" at once, without waiting for that result.
                            BetterC2DMManager.updateSetting(stringTagIds, tagBooleans, this)
                            updateOnboardingPermission("notification", "authorized")
                        }

                        override fun onRegistrationError(c2DMCode: BetterC2DMManager.C2DMCode) {
                            // Every terminal callback ends in clearState, whether registration
                            // fails or the settings update succeeds or fails.
                            BetterC2DMManager.clearState()
                            updateOnboardingPermission("notification", "denied")
                        }

                        override fun onSettingsUpdateSuccess() {
                            BetterC2DMManager.clearState()
                        }

                        override fun onSettingsUpdateError() {
                            BetterC2DMManager.clearState()
                        }
                    })
                },
                "Enable",
                Runnable {
                    BetterC2DMManager.HAS_ACKED = true
                    updateOnboardingPermission("notification", "denied")
                },
                "Cancel",
                false
        )
    }

    // Updates Onboarding Permissions on Web Side
    fun updateOnboardingPermission(type: String, value: String) {
        DLog.v("Onboarding|Web|JS", "Passing onboarding permissions to Web  via ycOnboardingPermissionUpdate(): \n$type\nValue: $value")

        // JavascriptInterface calls arrive on a WebView background thread, but loadUrl must run on
        // the UI thread. If either the activity or the WebView is null, nothing is sent. The type
        // and value are inserted as they are between single quotes in the script.
        activityRef?.runOnUiThread {
            webView?.loadUrl("javascript:ycOnboardingPermissionUpdate('$type','$value')")
        }
    }

    /**
     * Adds a post onboarding action, once onboarding is complete.
     */
    @JavascriptInterface
    fun ycOnboardingPostOnboardingActions(action: String?) {
        // A null or empty action is ignored. Any other action is queued on
        // ModernOnboardingActivity for later use rather than run now.
        if (action == null || action.isEmpty()) return
        ModernOnboardingActivity.addPostOnboardingAction(action)
    }

    /**
     * Fires the provided action, which must be a valid content url.
     */
    @JavascriptInterface
    fun ycOnboardingActions(action: String?) {
        if (action != null && !action.isEmpty()) {
            activityRef?.let {
                // The action string is wrapped as a YCUrl and resolved against the activity, using
                // the REPLACE_TOP launch type.
                YCUrlResolver.get().resolveUrl(YCUrl(action), it as Context, URLResolver.LaunchType.REPLACE_TOP)
            }

        }
    }

}
