// Stand-in for the Rover campaigns SDK (io.rover, not served): a plain stand-in that keeps what
// the app hands it; it contacts no Rover server, tracks no location and shows no campaigns.
package io.rover.campaigns.notifications

import android.content.Context
import android.content.Intent
import io.rover.campaigns.core.container.Assembler
import io.rover.campaigns.notifications.domain.Notification
import io.rover.campaigns.notifications.ui.concerns.NotificationsRepositoryInterface

class NotificationsAssembler(
    val context: Context,
    val notificationIcon: Int,
    val notificationCenterIntent: Intent,
    val pushTokenResetCallback: ((String) -> Unit) -> Unit
) : Assembler {
    override fun assemble(services: MutableMap<Class<*>, Any>) {
        services[PushReceiverInterface::class.java] = PushReceiverInterface()
        services[NotificationsRepositoryInterface::class.java] = NotificationsRepositoryInterface()
        services[NotificationOpenInterface::class.java] = NotificationOpenInterface(notificationCenterIntent)
    }
}

/** Keeps the push token and the Rover messages handed to it. */
class PushReceiverInterface {
    var token: String? = null
    val messages = ArrayList<Map<String, String>>()

    /**
     * Only stores the token; Rover sends it to its server.
     */
    fun onTokenRefresh(token: String?) {
        this.token = token
    }

    /**
     * Only keeps the data, unlike Rover, which parses it and posts a notification.
     */
    fun onMessageReceivedData(parameters: Map<String, String>) {
        messages.add(parameters)
    }
}

/** A notification opens the notification center. */
class NotificationOpenInterface(private val notificationCenterIntent: Intent) {
    fun intentForOpeningNotificationDirectly(notification: Notification): Intent? = Intent(notificationCenterIntent)
}
