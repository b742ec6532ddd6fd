/*
 * Shows a live-game stream row only when the device's GPS location and network allow it. bind()
 * fetches the home index on an IO thread, then on the main thread either shows a location overlay
 * or starts GPS updates. Each location fix runs populateJalvilixPlayer, which chains four blocking
 * OkHttp calls through flatMap: home index, auth token, media objects, then playback URL. On
 * success it places a JalvilixFragment in the player container. Fields such as homeData,
 * mediaObjectsResponse, checkWifi and listenerSet are written inside the IO-thread callables and
 * read by UI callbacks, and an attach-state listener pauses and resumes location updates as the
 * row leaves and rejoins the window.
 */
package com.belravel.nba.mobile.home.recycler

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.belravel.common.android.network.ConnectionFactory
import com.belravel.common.android.network.OkConnectionFactory
import com.belravel.common.android.ui.menu.YinzMenuActivity
import com.belravel.common.android.util.DLog
import com.belravel.common.android.xml.NodeFactory
import com.belravel.integrations.jalvilix.JalvilixFragment
import com.belravel.integrations.jalvilix.model.AuthTokenData
import com.belravel.integrations.jalvilix.model.play.PlaybackUrlData
import com.belravel.nba.mobile.home.data.HomeData
import com.belravel.nba.mobile.home.dma.DMAManager
import com.belravel.nba.mobile.home.dma.DMAPlayBody
import com.belravel.nba.mobile.home.data.DMAResponse
import com.belravel.nba.mobile.home.dma.data.Item
import com.belravel.nba.mobile.settings.application.HiddenSettingsActivity
import com.belravel.nba.mobile.util.config.Config

import com.belravel.nfl.titans.R

import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The holder is its own LocationListener, so the same instance is handed to requestLocationUpdates
 * and to removeUpdates.
 */
class NFLLiveStreamViewHolder : RecyclerView.ViewHolder, LocationListener {

    val view: View
    /**
     * Assigned inside getHomeIndexObservable's callable; populateJalvilixPlayer dereferences it
     * with !! before its own fetch starts, so bind's fetch must have succeeded first.
     */
    internal var homeData: HomeData? = null
    internal lateinit var context: Context
    private lateinit var rootContainer: FrameLayout
    private lateinit var jalvilixPlayerContainer: LinearLayout
    private var locationManager: LocationManager? = null

    /**
     * Overwritten by every fix in onLocationChanged before the player chain runs, and passed into
     * the new JalvilixFragment.
     */
    private var latitude: Double? = 0.0
    private var longitude: Double? = 0.0
    private lateinit var locationOverlay: TextView
    /**
     * Shown when the chosen game needs mobile data but the active network is not mobile.
     */
    internal lateinit var cellularOverlay: TextView

    /**
     * A null cache is rejected with IllegalArgumentException; the attach listener is registered
     * once per holder here, not on every bind.
     */
    public constructor(view: View, viewHolderCache: ViewHolderCacheProvider?) : super(view) {
        this.view = view
        if (viewHolderCache == null) {
            throw IllegalArgumentException("Must provide team toggle cache")
        }
        playbackData = viewHolderCache.playbackData
        view.addOnAttachStateChangeListener(attachStateListener)
    }

    /**
     * Must run before any other method, because it sets the lateinit views, context and
     * locationManager that the rest of the class reads.
     */
    fun bind() {
        rootContainer = view.findViewById(R.id.nfl_live_stream_root)
        jalvilixPlayerContainer = view.findViewById(R.id.jalvilix_player_fragment)

        locationOverlay = view.findViewById(R.id.location_overlay)
        cellularOverlay = view.findViewById(R.id.cellular_overlay)
        context = view.context

        locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // The same home index URL is rebuilt in populateJalvilixPlayer, with "/preview" appended
        // only while preview mode is on.
        getHomeIndexObservable(Config.getBaseUrl() + context.resources.getString(R.string.LOADING_PATH_HOME) + if (HiddenSettingsActivity.isInPreviewMode) "/preview" else "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<HomeData>() {
                override fun onCompleted() {}
                override fun onError(e: Throwable) {
                    DLog.v("DMA:RxNetworkCall", "ERROR")
                }

                // The homeData field was already set inside the callable, so this parameter only
                // signals that the fetch succeeded.
                override fun onNext(homeData: HomeData) {
                    rootContainer.visibility = View.VISIBLE

                    // isLocationGranted needs both the fine-location permission and an enabled GPS
                    // provider; failing either keeps the player hidden behind the location
                    // overlay.
                    if (isLocationGranted()) {
                        locationOverlay.visibility = View.GONE
                        setLocationListener()
                    } else {
                        hideJalvilixFragment()
                        locationOverlay.visibility = View.VISIBLE
                    }
                }
            })
    }

    /**
     * commitAllowingStateLoss lets the removal go through even after the activity saved its state;
     * clearing the reference lets the next playback result build a fresh fragment.
     */
    fun hideJalvilixFragment() {
        jalvilixPlayerContainer.visibility = View.GONE
        if(jalvilixFragment != null){
            (context as FragmentActivity).supportFragmentManager
                .beginTransaction()
                .remove(jalvilixFragment!!)
                .commitAllowingStateLoss()
            jalvilixFragment?.stopPlayback()
            jalvilixFragment = null
        }
    }

    /**
     * checkWifi is set by getPlaybackObservable when the matched game needs mobile data. Off
     * mobile data, the row shows the cellular overlay, drops the player, stops GPS updates and
     * returns without registering again. On mobile data, both flags are cleared so the block below
     * registers again.
     */
    private fun setLocationListener() {
        if (checkWifi) {
            if (!isConnectedToMobileData()) {
                (context as Activity).runOnUiThread {
                    cellularOverlay.visibility = View.VISIBLE
                    hideJalvilixFragment()
                    locationManager?.removeUpdates(this)
                }
                return
            } else {
                listenerSet = false
                checkWifi = false
                cellularOverlay.visibility = View.GONE

                jalvilixPlayerContainer.visibility = View.VISIBLE

            }

        }
        // Updates arrive at most every 15000 ms or 10 m of movement; removing first keeps the
        // holder from being registered twice, and listenerSet stops repeated calls from
        // re-registering.
        if (!listenerSet && isLocationGranted()) {
            locationManager?.removeUpdates(this)
            locationManager?.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                15000,
                10F,
                this
            )
            listenerSet = true
        }
    }

    /**
     * locationManager!! relies on bind having assigned it.
     */
    private fun isLocationGranted(): Boolean {
        return ActivityCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED && locationManager!!.isProviderEnabled(
            LocationManager.GPS_PROVIDER
        )
    }

    /**
     * True only while this holder is registered with the LocationManager.
     */
    private var listenerSet = false
    /**
     * Set on detach when updates were running, so the next attach restarts them through
     * setLocationListener.
     */
    private var resumeOnAttach = false
    private val attachStateListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            if (resumeOnAttach) {
                resumeOnAttach = false
                setLocationListener()
            }
        }

        // Detaching stops updates only if they were registered; otherwise nothing is remembered
        // for the next attach.
        override fun onViewDetachedFromWindow(v: View) {
            if (listenerSet) {
                resumeOnAttach = true
                locationManager?.removeUpdates(this@NFLLiveStreamViewHolder)
                listenerSet = false
            }
        }
    }
    /**
     * Null means no player is shown; onNext in populateJalvilixPlayer builds a fragment only while
     * this is null, so later fixes leave a running player in place.
     */
    private var jalvilixFragment: JalvilixFragment? = null
    /**
     * Every fix reruns the whole network chain, so with the 15 s/10 m request settings a moving
     * device keeps refreshing tokens and media objects.
     */
    override fun onLocationChanged(location: Location) {
        longitude = location.longitude
        latitude = location.latitude
        populateJalvilixPlayer()
    }

    /**
     * playbackUrl is read from the current homeData before the chain starts, so the refreshed home
     * index fetched below does not change it for this run.
     */
    private fun populateJalvilixPlayer() {
        val homeIndexUrl =
            (Config.getBaseUrl() + context.resources.getString(R.string.LOADING_PATH_HOME) + if (HiddenSettingsActivity.isInPreviewMode) "/preview" else "")
        val authTokenUrl =
            (context.resources.getString(R.string.signon_server_url) + context.resources.getString(R.string.LOADING_PATH_DMA_AUTH_TOKEN))
        val mediaUrl =
            (homeData!!.dmaNode.sessionTokenUrl + latitude + "," + longitude) + "?formFactor=${if (Config.isTabletApp) {
                "TABLET"
            } else {
                "MOBILE_PHONE"
            }}"
        val playbackUrl = homeData!!.dmaNode.playbackUrl
        // The home index result itself is unused in the next step, but the fetch refreshes
        // homeData and the overlay texts. The auth URL gets the app id appended, e.g. base "A"
        // becomes "A?application=" followed by Config.APP_ID.
        getHomeIndexObservable(homeIndexUrl)
            .flatMap { data ->
                val urL = "$authTokenUrl?application=${Config.APP_ID}"
                getAuthTokenObservable(urL)
            }
            .flatMap { data: AuthTokenData ->
                getMediaObjectObservable(
                    data
                )
            }
            .flatMap { dmaResponses: DMAResponse ->
                getPlaybackObservable(
                    playbackUrl,
                    dmaResponses
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<PlaybackUrlData>() {
                override fun onCompleted() {}
                override fun onError(e: Throwable) {
                    DLog.v("DMA:RxNetworkCall", "ERROR")
                }

                override fun onNext(playbackUrlResponse: PlaybackUrlData) {
                    Log.v("Jalvilix", playbackUrlResponse.toString())
                    // A player that already exists is kept; only the first successful result after
                    // hideJalvilixFragment or a fresh holder creates one.
                    if(jalvilixFragment == null) {

                        // mediaObjectsResponse is the item picked in getPlaybackObservable;
                        // networks.get(0) passes only its first network.
                        jalvilixFragment = JalvilixFragment.newInstance(
                            context,
                            mediaObjectsResponse!!.mcpPlaybackId,
                            context.getResources().getString(R.string.nielsen_app_id),
                            context.getResources().getString(io.rover.sdk.R.string.app_name),
                            DMAManager.getDMACode(),
                            mediaObjectsResponse?.title,
                            mediaObjectsResponse?.gameId,
                            mediaObjectsResponse?.networks?.get(0),
                            mediaObjectsResponse?.hostNetwork,
                            latitude, longitude,
                            context.getResources().getString(R.string.adobe_site_name),
                            ((context as YinzMenuActivity).getAnalyticsMajorString()),
                            context.getResources().getString(R.string.adobe_launch_code_prod),
                            playbackUrlResponse
                        )

                        jalvilixPlayerContainer.visibility = View.VISIBLE

                        (context as FragmentActivity).supportFragmentManager
                            .beginTransaction()
                            .replace(R.id.jalvilix_player_fragment, jalvilixFragment!!)
                            .commitAllowingStateLoss()
                    }
                }
            })
    }

    /**
     * The call blocks on whatever thread subscribes, which is the IO scheduler in both callers. A
     * 2xx body is parsed into a node, stored as homeData and pushed to the overlays; any other
     * status emits null.
     */
    private fun getHomeIndexObservable(homeIndexUrl: String): Observable<HomeData> {
        return Observable.fromCallable {
            val client: OkHttpClient = OkConnectionFactory.getCachedClient()
            val url = ConnectionFactory.addQueryParameters(
                homeIndexUrl,
                ConnectionFactory.DEFAULT_PARAMETERS
            )
            val request = Request.Builder()
                .url(url)
                .headers(ConnectionFactory.DEFAULT_HEADERS.toHeaders())
                .build()
            Log.v("DMA:RxNetworkCall", request.toString())
            val response = client.newCall(request!!).execute()
            if (response.isSuccessful) {
                homeData =
                    HomeData(NodeFactory.nodeFromString(response.body?.string()))
                setOverlayData()
                homeData
            } else {
                null
            }
        }
    }

    /**
     * Posted to the UI thread because it is called from the IO-thread callable; texts come from
     * the dmaNode overlay messages.
     */
    private fun setOverlayData() {
        (context as Activity).runOnUiThread {
            if (homeData != null) {
                locationOverlay.text = homeData?.dmaNode?.locationOverlay?.message
                cellularOverlay.text = homeData?.dmaNode?.cellularOverlay?.message
            }
        }
    }

    /**
     * The query carries the ConnectionFactory defaults plus the geo parameters. On success the
     * parsed token is stored in DMAManager and what DMAManager then returns is emitted; a non-2xx
     * status emits null.
     */
    private fun getAuthTokenObservable(authTokenUrl: String): Observable<AuthTokenData> {
        return Observable.fromCallable {
            val client: OkHttpClient = OkConnectionFactory.getCachedClient()
            val urlParams = ConnectionFactory.DEFAULT_PARAMETERS as HashMap<String, String>
            urlParams.putAll(ConnectionFactory.getGeoParameters())
            val headers = ConnectionFactory.DEFAULT_HEADERS as HashMap<String, String>
            val url = ConnectionFactory.addQueryParameters(
                authTokenUrl,
                urlParams
            )
            val request = Request.Builder()
                .url(url)
                .headers(headers.toHeaders())
                .build()
            Log.v("DMA:RxNetworkCall", request.toString())
            val response = client.newCall(request!!).execute()
            if (response.isSuccessful) {
                val node = NodeFactory.nodeFromString(response.body?.string())
                DMAManager.setAuthToken(AuthTokenData(node))
                DMAManager.getAuthToken()
            } else {
                null
            }
        }
    }

    private var sessionDmaCode: String? = null
    /**
     * The item chosen in getPlaybackObservable, or null when no item matched the current game and
     * region checks.
     */
    internal var mediaObjectsResponse: Item? = null
    private var playbackData: PlaybackUrlData? = null
    /**
     * True when the matched game is limited to mobile data; setLocationListener reads it on each
     * call.
     */
    private var checkWifi = false
    /**
     * GETs dmaNode.url with the bearer token from the previous step and parses the JSON stream
     * with Gson; a non-2xx status emits null.
     */
    private fun getMediaObjectObservable(authTokenData: AuthTokenData): Observable<DMAResponse> {
        return Observable.fromCallable {
            val client: OkHttpClient = OkConnectionFactory.getCachedClient()
            val gson = Gson()
            val url: String = homeData!!.dmaNode.url
            Log.d("DMA_AUTH", "getMediaObjectObservable() called url : [$url]")
            val request = Request.Builder()
                .url(url)
                .addHeader(
                    "Authorization",
                    "Bearer " + authTokenData.accessToken
                )
                .addHeader("Accept", "*/*")
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept-Language", "en-us")
                .build()
            Log.v("DMA:RxNetworkCall", request.toString())
            val response = client.newCall(request!!).execute()
            if (response.isSuccessful) {
                gson.fromJson(response.body?.charStream(), DMAResponse::class.java)
            } else {
                null
            }
        }
    }

    /**
     * Picks the media item for the current game, enforces the mobile-data rule, then POSTs a play
     * request whose URL is playbackUrl plus the item's externalId, e.g. "p/" and "42" give "p/42".
     */
    private fun getPlaybackObservable(
        playbackUrl: String,
        dmaResponses: DMAResponse
    ): Observable<PlaybackUrlData> {
        return Observable.fromCallable {
            val client: OkHttpClient = OkConnectionFactory.getCachedClient()
            val gson = Gson()
            // Reset so an item matched on an earlier fix is never reused when the new list has no
            // match.
            mediaObjectsResponse = null
            // The loop does not stop at a match, so when several items pass every check the last
            // one wins: with A and C matching among A, B, C, C is used.
            for (dmaResponse: Item in dmaResponses.items) {
                if (dmaResponse.gameId == homeData?.dmaNode?.currentGameShieldId && DMAManager.checkDMACode(
                        dmaResponse.dmaCodes
                    ) && DMAManager.checkCountryCode(
                        dmaResponse.countryCodes
                    ) && DMAManager.checkNetworks(
                        dmaResponse.networks,
                        homeData?.dmaNode?.allowedNetworks
                    )
                ) {
                    mediaObjectsResponse = dmaResponse
                }
            }
            // With no matching game the whole row is hidden and the chain emits null.
            if (mediaObjectsResponse == null) {
                DLog.v("Jalvilix", "Game ID not found in media objects")
                (context as Activity).runOnUiThread {
                    rootContainer.visibility = View.GONE
                }
                return@fromCallable null
            } else {
                // A game counts as mobile-only when its category and its first network both equal
                // the node's cellular values.
                if (mediaObjectsResponse?.gameCategory == homeData?.dmaNode?.cellularGameCategory
                    && mediaObjectsResponse!!.networks.get(0) == homeData?.dmaNode?.cellularNetworkChannel
                ) {
                    checkWifi = true
                    if (!isConnectedToMobileData()) {
                        (context as Activity).runOnUiThread {
                            cellularOverlay.visibility = View.VISIBLE
                            hideJalvilixFragment()
                        }
                        return@fromCallable null
                    }
                } else {
                    checkWifi = false
                }
            }

            val fetchUrl: String = playbackUrl + mediaObjectsResponse!!.externalId
            val body: com.belravel.nba.mobile.home.dma.DMAPlayBody =
                DMAPlayBody()
            body.setClubName(context.resources.getString(io.rover.sdk.R.string.app_name))
            body.setHostNetwork(mediaObjectsResponse?.hostNetwork)
            body.setEncoder(mediaObjectsResponse!!.mcpPlaybackId)
            val jsonBody =
                okhttp3.RequestBody.create(
                    "application/json; charset=utf-8".toMediaTypeOrNull(),
                    Gson().toJson(
                        body
                    )
                )
            val request = Request.Builder()
                .url(fetchUrl)
                .addHeader(
                    "Authorization",
                    "Bearer " + DMAManager.getAuthToken().accessToken
                )
                .addHeader("Accept", "*/*")
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept-Language", "en-us")
                .post(jsonBody)
                .build()
            Log.v("DMA:RxNetworkCall", request.toString())
            val response = client.newCall(request!!).execute()
            if (response.isSuccessful) {
                gson.fromJson(response.body?.charStream(), PlaybackUrlData::class.java)
            } else {
                null
            }
        }
    }

    /**
     * True only for an active network of TYPE_MOBILE; Wi-Fi, other types and no active network all
     * give false.
     */
    internal fun isConnectedToMobileData(): Boolean {


        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        val activeNetwork = connectivityManager!!.activeNetworkInfo

        return activeNetwork != null && activeNetwork.type == ConnectivityManager.TYPE_MOBILE

    }

    /**
     * Required by the LocationListener interface; status changes are ignored.
     */
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }
}
