/*
 * Wraps the Rover Campaigns SDK in one process-wide object. initRoverIntegration copies the app's
 * settings into fields, builds the SDK assemblers from them, initializes the SDK in the main
 * process only, and then sets the initialized flag. Every other method except setTMCredentials
 * checks that flag before it resolves a service from RoverCampaigns.shared. Those methods forward
 * user attributes, push tokens, push payloads, permission grants and ticket credentials to the
 * SDK. Notification listeners are kept in a map from listener to Reactive Streams subscription so
 * each can be cancelled later. Logout events from RxBus and push-tag events from
 * IntegrationEventManager call back into this object.
 */
package com.belravel.android.integrations.rover

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log

import com.belravel.common.android.bus.events.TicketMasterLogOutEvent
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.ProcessUtil
import com.belravel.common.android.util.RxBus
import com.belravel.common.integration.IntegrationEventManager
import com.belravel.nba.mobile.c2dm.BetterC2DMManager

import io.rover.campaigns.core.CoreAssembler
import io.rover.campaigns.core.RoverCampaigns
import io.rover.campaigns.core.container.Assembler
import io.rover.campaigns.core.events.UserInfoInterface
import io.rover.campaigns.core.permissions.PermissionsNotifierInterface
import io.rover.campaigns.debug.DebugAssembler
import io.rover.campaigns.experiences.ExperiencesAssembler
import io.rover.campaigns.location.LocationAssembler
import io.rover.campaigns.notifications.NotificationOpenInterface
import io.rover.campaigns.notifications.NotificationsAssembler
import io.rover.campaigns.notifications.PushReceiverInterface
import io.rover.campaigns.notifications.domain.Notification
import io.rover.campaigns.notifications.ui.concerns.NotificationsRepositoryInterface
import io.rover.campaigns.notifications.ui.containers.NotificationCenterActivity
import io.rover.campaigns.ticketmaster.TicketmasterAssembler
import io.rover.campaigns.ticketmaster.TicketmasterAuthorizer
import io.rover.sdk.Rover

import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

import rx.functions.Action1

/**
 * Because this is a Kotlin object, every field below is shared by the whole process, and a second
 * initialization overwrites the earlier values.
 */
object RoverIntegration {

    //Keys for attribute setting
    private val PUSH_TAG_KEY = "tags"
    /**
     * Attribute names written into the SDK's user info map by setPushTags, setUserEmail and
     * setUserYinzId. Renaming one changes the key the value is stored under.
     */
    private val EMAIL_KEY = "email"
    private val YINZ_ID_KEY = "belraVelID"

    /**
     * Tag for the android.util.Log calls in this object.
     */
    private val TAG = RoverIntegration::class.simpleName
    /**
     * Holds at most one subscription per listener, matched by the listener's equals/hashCode. An
     * entry is added in onSubscribe and removed only by unsubscribeFromRoverNotifications.
     */
    private var subscriptions = HashMap<NotificationListener, Subscription>()

    /**
     * These copies are written only when initialization runs in the main process. In other
     * processes they keep their defaults and messageCenterActivityIntent stays unset, and reading
     * an unset lateinit throws UninitializedPropertyAccessException.
     */
    private var sdkToken: String? = null
    private var urlSchemes: List<String>? = null
    private lateinit var messageCenterActivityIntent: Intent

    private var notificationIconResId: Int = 0
    private var automaticGeofenceMonitoring = false
    private var automaticBeaconMonitoring = false
    private var automaticLocationTracking = false


    private var application: Application? = null
    /**
     * Set to true only at the end of a main-process initialization. The guarded methods do
     * nothing, or return false or null, while it is false.
     */
    var initialized = false

    /**
     * Full form of initialization; the overloads below all delegate here. The monitoring flags
     * default to true, and pushTokenResetCallback is a function that takes the SDK's own
     * token-accepting callback.
     */
    fun initRoverIntegration(
            sdkToken: String,
            application: Application,
            urlSchemes: List<String>,
            associatedDomains: List<String>,
            notificationIconResId: Int,
            messageCenterActivityIntent: Intent?,
            automaticGeofenceMonitoring: Boolean = true,
            automaticBeaconMonitoring: Boolean = true,
            automaticLocationTracking: Boolean = true,
            pushTokenResetCallback: ((String) -> Unit) -> Unit
    ) {
        // Application is a Context, so this cast always succeeds.
        val context = application as Context
        //Initialization required to only happen on main process
        if (ProcessUtil.isRunningInMainProcess(context)) {
            // These fields must be assigned before the assemblers are built, because
            // NotificationsAssembler reads this.messageCenterActivityIntent and tokenRoverCallBack
            // from the fields rather than from the parameters.
            this.sdkToken = sdkToken
            this.application = application
            this.urlSchemes = urlSchemes
            this.notificationIconResId = notificationIconResId
            this.automaticBeaconMonitoring = automaticBeaconMonitoring
            this.automaticLocationTracking = automaticLocationTracking
            this.automaticGeofenceMonitoring = automaticGeofenceMonitoring
            this.tokenRoverCallBack = pushTokenResetCallback
            // With a null argument, the SDK's NotificationCenterActivity intent becomes the
            // message center.
            this.messageCenterActivityIntent = messageCenterActivityIntent
                ?: NotificationCenterActivity.makeIntent(context)//set defaut notification center if none provided

            val coreAssembler: Assembler = CoreAssembler(
                    applicationToken = sdkToken,
                    application = application,
                    urlSchemes = urlSchemes,
                    associatedDomains = associatedDomains
            )

            // Each flag is passed by position: automaticGeofenceMonitoring becomes
            // trackInBackground, automaticBeaconMonitoring becomes allowLocationTrackingOnDemand,
            // and automaticLocationTracking becomes allowRemoteStartTrackingInBackground.
            val assemblers = arrayOf<Assembler>(
                    coreAssembler,
                    NotificationsAssembler(
                            context = context,
                            notificationIcon = notificationIconResId,
                            notificationCenterIntent = this.messageCenterActivityIntent,
                            pushTokenResetCallback = tokenRoverCallBack
                    ),
                    ExperiencesAssembler(),
                    LocationAssembler(
                            trackInBackground = automaticGeofenceMonitoring,
                            allowLocationTrackingOnDemand = automaticBeaconMonitoring,
                            allowRemoteStartTrackingInBackground = automaticLocationTracking
                    ),
                    DebugAssembler(),
                    TicketmasterAssembler()
            )

            // The spread operator passes the array elements as separate varargs, in the order
            // listed above.
            RoverCampaigns.initialize(*assemblers)

            //install http cache
            RoverCampaigns.installSaneGlobalHttpCache(context)

            //clear old credentials on logout
            RxBus.getInstance()
                    .register(TicketMasterLogOutEvent::class.java, Action1<TicketMasterLogOutEvent> { clearTMCredentials() })
            // the push tags the user chose, once saved (the push toggle cards)
            IntegrationEventManager.register("gcm tag register action type") { _, _ ->
                if (BetterC2DMManager.HAS_OPTED_IN) setPushTags(BetterC2DMManager.getAllTags())
            }

            // The flag is set before the event listener is added. Rover.shared is a separate entry
            // point, so if it is null the listener is skipped while the flag stays true.
            initialized = true
            //adding event listener
            Rover.shared?.eventEmitter?.addEventListener(YCRoverEventListener())

        } else {
            // In a non-main process nothing is stored, no SDK is created and initialized stays
            // false.
            Log.w(TAG, "Not initializing Rover from non-main process")
        }
    }


    /**
     * Same as the full form with all three monitoring flags set to true.
     */
    fun initRoverIntegration(
            sdkToken: String,
            application: Application,
            urlSchemes: List<String>,
            associatedDomains: List<String>,
            notificationIconResId: Int,
            messageCenterActivityIntent: Intent?,
            pushTokenResetCallback: ((String) -> Unit) -> Unit
    ) = initRoverIntegration(
            sdkToken,
            application,
            urlSchemes,
            associatedDomains,
            notificationIconResId,
            messageCenterActivityIntent,
            true,
            true,
            true,
            pushTokenResetCallback
    )


    //with geofence monitoring control
    fun initRoverIntegration(
            sdkToken: String,
            application: Application,
            urlSchemes: List<String>,
            associatedDomains: List<String>,
            notificationIconResId: Int,
            messageCenterActivityIntent: Intent?,
            automaticGeofenceMonitoring: Boolean,
            pushTokenResetCallback: ((String) -> Unit) -> Unit
    ) = initRoverIntegration(
            sdkToken,
            application,
            urlSchemes,
            associatedDomains,
            notificationIconResId,
            messageCenterActivityIntent,
            automaticGeofenceMonitoring,
            true,
            true,
            pushTokenResetCallback
    )


    //with geofence and beacon monitoring control
    fun initRoverIntegration(
            sdkToken: String,
            application: Application,
            urlSchemes: List<String>,
            associatedDomains: List<String>,
            notificationIconResId: Int,
            messageCenterActivityIntent: Intent?,
            automaticGeofenceMonitoring: Boolean,
            automaticBeaconMonitoring: Boolean,
            pushTokenResetCallback: ((String) -> Unit) -> Unit
    ) = initRoverIntegration(
            sdkToken,
            application,
            urlSchemes,
            associatedDomains,
            notificationIconResId,
            messageCenterActivityIntent,
            automaticGeofenceMonitoring,
            automaticBeaconMonitoring,
            true,
            pushTokenResetCallback
    )


    /**
     * Stored from pushTokenResetCallback during initialization and handed to
     * NotificationsAssembler.
     */
    private lateinit var tokenRoverCallBack : ((String) -> Unit) -> Unit

    //call once user has granted permission (from Rover perspective)
    fun setLocationPermissionGranted() {
        // Before initialization the call is ignored and is not queued for later, so callers must
        // grant again after initializing.
        if (initialized) {
            // resolve returns null when no notifier is registered, and the safe call then skips
            // the grant.
            val permissionHandler = RoverCampaigns.shared?.resolve(PermissionsNotifierInterface::class.java)
            permissionHandler?.permissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    /**
     * Args- Set<String> tags-> set of tags to update on Rover backend
     */
    fun setPushTags(tags: Set<String>) {
        if (initialized) {
            // The ?. here covers only RoverCampaigns.shared being null.
            val uii = RoverCampaigns.shared?.resolveSingletonOrFail(UserInfoInterface::class.java)
            // Assigning the key replaces the whole tag set rather than merging it. For example,
            // stored {"a","b"} followed by setPushTags({"c"}) leaves {"c"}.
            uii?.update { existingTags ->
                existingTags[PUSH_TAG_KEY] = tags
            }
        }
    }


    fun setUserYinzId(yinzId: String) {
        if (initialized) {
           DLog.v("Rover",  "Adding user email and yinzID from Rover.")

            val uii = RoverCampaigns.shared?.resolveSingletonOrFail(UserInfoInterface::class.java)
            // Overwrites any earlier ID under the same key; the email attribute is left unchanged.
            uii?.update { existingInfo ->
                existingInfo[YINZ_ID_KEY] = yinzId
            }
        }
    }

    //set user email on Rover backend
    fun setUserEmail(email: String) {
        if (initialized) {
            val uii = RoverCampaigns.shared?.resolveSingletonOrFail(UserInfoInterface::class.java)
            // Overwrites any earlier email under EMAIL_KEY.
            uii?.update { existingInfo ->
                existingInfo[EMAIL_KEY] = email
            }
        }
    }

    //set push token on rover backend
    fun setPushToken(pushToken: String) {
        if (initialized) {
            // TextUtils.isEmpty is true for null and for "", so an empty token is logged and never
            // forwarded.
            if (TextUtils.isEmpty(pushToken)) {
                Log.w(TAG, "Trying to set empty push token")
            } else {
                // Hands the token to the SDK's push receiver, if one is registered.
                val pri = RoverCampaigns.shared?.resolve(PushReceiverInterface::class.java)
                pri?.onTokenRefresh(pushToken)
            }
        }
    }


    // this should be registered to handle remote notifications
    // forward the entire data payload of a received message
    // or notification here.
    // This will return false if rover was not initialized or
    // $messageData is not a rover message
    fun processRoverMessage(messageData: Map<String, String>): Boolean {
        // Example: {"rover":"", "title":"x"} is forwarded and returns true, while {"title":"x"}
        // returns false. The check is on the key only, so an empty value still counts.
        if (initialized) {
            // rover messages are distinctive because they contain a data
            // key "rover". The value can be anything.
            if (messageData.containsKey("rover")) {
                RoverCampaigns.shared?.resolve(PushReceiverInterface::class.java)?.onMessageReceivedData(messageData)
                // Returns true even when shared or the push receiver is null and nothing was
                // forwarded.
                return true
            }
        }
        return false
    }

    fun setTMCredentials(memberId : String, email: String, firstName: String) {
        // Unlike the other SDK calls, this one runs without checking initialized. It relies only
        // on the safe calls, so before initialization it does nothing.
        RoverCampaigns.shared?.resolve(TicketmasterAuthorizer::class.java)?.setCredentials(memberId,email,firstName)
    }


    /**
     * Callback that receives the full notification list carried by each repository Update
     * emission.
     */
    interface NotificationListener {
        fun onNewNotificationsReceived(notifications: List<Notification>)
    }

    //subscribe for rover notifications
    fun subscribeForNotifications(listener: NotificationListener)
    {
        if (!initialized) {
            return
        }
        // Does nothing before initialization. Subscription state is recorded only once the
        // repository calls onSubscribe.
        val nri = RoverCampaigns.shared?.resolveSingletonOrFail(NotificationsRepositoryInterface::class.java)
        nri?.updates()?.subscribe(object : Subscriber<NotificationsRepositoryInterface.Emission>
        {
            override fun onSubscribe(s: Subscription) {
                // For a listener that is already registered, the new subscription is neither
                // stored nor given any demand, so it delivers nothing and the earlier entry stays
                // in place.
                if (subscriptions[listener] != null) {
                    Log.e(TAG, "Caller already has a Rover subscription!")
                } else {
                    subscriptions[listener] = s
                    // Long.MAX_VALUE is unbounded demand under Reactive Streams, so every later
                    // emission is delivered without further requests.
                    s.request(Long.MAX_VALUE)
                }
            }

            override fun onNext(emission: NotificationsRepositoryInterface.Emission) {
                // Emissions other than Update are ignored.
                if (emission is NotificationsRepositoryInterface.Emission.Update) {
                    listener.onNewNotificationsReceived(emission.notifications)
                }
            }

            // The error is only logged. The map entry remains until unsubscribe, which blocks a
            // new subscribe for this listener.
            override fun onError(t: Throwable) {
                Log.e(TAG, "Error subscribing/delivering Rover notifications:" + t.message)
            }

            override fun onComplete() {
            }
        })
    }

    //unsubscribe from rover notfications
    fun unsubscribeFromRoverNotifications(listener: NotificationListener) {
        if (!initialized) {
            return
        }
        // remove returns null when the listener never subscribed or was already removed; in that
        // case nothing is cancelled. Afterwards the listener may subscribe again.
        val s = subscriptions.remove(listener)
        if (s != null) {
            s.cancel()
        }
    }

    //delete rove notification
    fun deleteRoverMessage(message: Notification) {
        if (!initialized) {
            return
        }
        // This uses the nullable resolve, so a missing repository is skipped silently.
        RoverCampaigns.shared?.resolve(NotificationsRepositoryInterface::class.java)?.let {
            it.delete(message)
        }
    }

    //mark notification as read
    fun markReadRoverMessage(message: Notification) {
        if (!initialized) {
            return
        }
        // Marks the message read through the repository, skipped if the repository is not
        // resolved.
        RoverCampaigns.shared?.resolve(NotificationsRepositoryInterface::class.java)?.markRead(message)
    }

    //resolve notifications
    fun resolveNotification(notification: Notification): Intent? {
        // Returns null before initialization or when no NotificationOpenInterface is registered.
        return if (initialized) {
            RoverCampaigns.shared?.resolve(NotificationOpenInterface::class.java)?.intentForOpeningNotificationDirectly(notification)
        } else null
    }

    /**
     * Also runs from the RxBus TicketMasterLogOutEvent handler registered during initialization,
     * and is ignored before initialization.
     */
    fun clearTMCredentials() {
        if (initialized) {
            RoverCampaigns.shared?.resolve(TicketmasterAuthorizer::class.java)?.clearCredentials()
        }
    }


}
