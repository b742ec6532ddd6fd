// Stand-in for the Rover campaigns SDK (io.rover, not served): a plain stand-in that keeps what
// the app hands it; it contacts no Rover server, tracks no location and shows no campaigns.
package io.rover.campaigns.notifications.ui.concerns

import io.rover.campaigns.notifications.domain.Notification
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

/** The notifications received (none arrive here); each subscriber is told the current list. */
class NotificationsRepositoryInterface {
    val notifications = ArrayList<Notification>()

    fun updates(): Publisher<Emission> = Publisher { subscriber: Subscriber<in Emission> ->
        subscriber.onSubscribe(object : Subscription {
            override fun request(n: Long) {}
            override fun cancel() {}
        })
        // Sends one snapshot and nothing later, unlike Rover's repository, which emits again as
        // the list changes.
        subscriber.onNext(Emission.Update(ArrayList(notifications)))
    }

    fun delete(notification: Notification) {
        notifications.remove(notification)
    }

    fun markRead(notification: Notification) {
        notification.isRead = true
    }

    sealed class Emission {
        class Update(val notifications: List<Notification>) : Emission()
    }
}
