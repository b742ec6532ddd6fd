// Stand-in for the Rover campaigns SDK (io.rover, not served): a plain stand-in that keeps what
// the app hands it; it contacts no Rover server, tracks no location and shows no campaigns.
package io.rover.campaigns.notifications.ui.containers

import android.app.Activity
import android.content.Context
import android.content.Intent

/** The SDK's own notification center screen (shows nothing here). */
class NotificationCenterActivity : Activity() {
    /**
     * The activity sets no content, unlike Rover's, which shows the notification list.
     */
    companion object {
        @JvmStatic
        fun makeIntent(context: Context): Intent = Intent(context, NotificationCenterActivity::class.java)
    }
}
