/*
 * Shows a game's live video area. For NFL-type live video it first fetches the home index. Once
 * location permission and GPS are available, it listens for location updates, and each update runs
 * a chain of requests: home index, auth token, media list, then playback URL. The chain ends by
 * attaching a JalvilixFragment player. Steps share mutable fields: homeData is set by the home
 * index request and read by later steps, mediaObjectsResponse is set by the playback step and read
 * when the player is built, and checkWifi changes what setLocationListener does. Every network
 * chain goes into one CompositeSubscription, which onDestroyView clears along with the GPS
 * listener.
 */
package com.belravel.nba.mobile.gamestats.fragment

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.google.gson.Gson
import com.squareup.picasso.Picasso
import com.belravel.common.android.network.ConnectionFactory
import com.belravel.common.android.network.OkConnectionFactory
import com.belravel.common.android.ui.menu.YinzMenuActivity
import com.belravel.common.android.util.DLog
import com.belravel.common.android.xml.Node
import com.belravel.common.android.xml.NodeFactory
import com.belravel.integrations.jalvilix.JalvilixFragment
import com.belravel.integrations.jalvilix.model.AuthTokenData
import com.belravel.integrations.jalvilix.model.play.PlaybackUrlData
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData
import com.belravel.nba.mobile.home.data.HomeData
import com.belravel.nba.mobile.home.dma.DMAManager
import com.belravel.nba.mobile.home.dma.DMAPlayBody
import com.belravel.nba.mobile.home.data.DMAResponse
import com.belravel.nba.mobile.home.dma.data.Item
import com.belravel.nba.mobile.settings.application.HiddenSettingsActivity
import com.belravel.nba.mobile.util.config.Config
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver
import com.belravel.nfl.titans.R

import java.util.HashMap
import java.util.concurrent.Callable

import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * The fragment is its own LocationListener, so the GPS updates registered in setLocationListener
 * arrive in onLocationChanged and start the player request chain.
 */
class LivePlayerFragment : GameLoadingFragment<BoxScoreData>(TYPE), LocationListener {
    private lateinit var rootContainer: LinearLayout
    lateinit var videoContainer: FrameLayout
    private lateinit var jalvilixPlayerContainer: LinearLayout
    private lateinit var locationOverlay: TextView
    lateinit var  cellularOverlay: TextView
    private lateinit var cta: ImageView
    private var locationManager: LocationManager? = null
    private var jalvilixFragment: JalvilixFragment? = null
    /**
     * Both coordinates start at 0.0 and are overwritten on each location update; they reach the
     * player only when it is first created.
     */
    private var latitude:  Double? = 0.0
    private var longitude:  Double? = 0.0
    /**
     * Written on an io thread by getHomeIndexObservable and read by the auth, media and playback
     * steps; populateJalvilixPlayer dereferences it with !!, so a home index response must have
     * arrived before the first location update is handled.
     */
    var homeData: HomeData? = null
    var mediaObjectsResponse: Item? = null
    /**
     * Set to true by getPlaybackObservable when the matched media's category and first network
     * equal the cellular settings in dmaNode; setLocationListener then checks the network type
     * before listening again.
     */
    var checkWifi = false
    /**
     * Keeps setLocationListener from registering GPS updates twice; it is reset when the view is
     * destroyed and when the checkWifi branch finds a mobile connection.
     */
    private var listenerSet = false
    /** The network chains of the view, ended when the view goes. */
    private val subscriptions = CompositeSubscription()
    private var sessionDmaCode: String? = null
    companion object {
        /**
         * Loader type handed to the superclass; loadWithNode and populate act only when called
         * with this value.
         */
        private const val TYPE = 7
        @JvmStatic
        fun newInstance(gameId: String): Fragment {
            val bundle = Bundle()
            bundle.putSerializable("ARG_GAME_ID", gameId)
            val fragment = LivePlayerFragment()
            fragment.arguments = bundle
            return fragment
        }

        @JvmStatic
        val TAG: String = LivePlayerFragment::class.java.simpleName

        @JvmStatic
        var livePlayerLoading: Boolean = true
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.live_player_fragment_layout,container, false)
        rootContainer = view.findViewById(R.id.root)
        videoContainer = view.findViewById(R.id.video_container)
        jalvilixPlayerContainer = view.findViewById(R.id.jalvilix_player_fragment)
        locationOverlay = view.findViewById(R.id.location_overlay)
        cellularOverlay = view.findViewById(R.id.cellular_overlay)
        cta = view.findViewById(R.id.cta)
        return view
    }

    /**
     * Wraps the parsed node in BoxScoreData for this fragment's type; any other type leaves data
     * unchanged.
     */
    override fun loadWithNode(type: Int, node: Node?) {
        when (type) {
            TYPE -> data = BoxScoreData(node)
        }
    }

    /**
     * For NFL live video it starts the home index request and defers the player to location
     * updates; for any other video type it hides the whole layout and drops any player. In both
     * cases the CTA image is then set up.
     */
    override fun populate(type: Int) {
        super.populate(type)
        when (type) {
            TYPE -> {
                val data = this.data
                if (data.liveVideoType == BoxScoreData.LiveVideoType.NFL) {
                    // locationManager must be set before the request below completes, because
                    // isLocationGranted dereferences it with !!.
                    locationManager = (context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

                    // The "/preview" suffix is added only in preview mode. populateJalvilixPlayer
                    // builds the same URL, so both requests read the same home index.
                    subscriptions.add(getHomeIndexObservable(Config.getBaseUrl() + getString(R.string.LOADING_PATH_HOME) + (if (HiddenSettingsActivity.isInPreviewMode) "/preview" else ""))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : Subscriber<HomeData>() {
                                override fun onCompleted() {

                                }

                                override fun onError(e: Throwable) {
                                    DLog.v("DMA:RxNetworkCall", "ERROR")
                                }
                                // This parameter shadows the field; the field itself was already
                                // filled by getHomeIndexObservable on the io thread before this
                                // runs on the main thread.
                                override fun onNext(homeData: HomeData) {
                                    videoContainer.visibility = View.VISIBLE
                                    livePlayerLoading = false
                                    // With permission and GPS enabled, it hides the location
                                    // overlay and starts listening. Otherwise it removes any
                                    // player and shows the overlay, whose text setOverlayData has
                                    // posted.
                                    if(isLocationGranted()){
                                        locationOverlay.visibility = View.GONE
                                        setLocationListener()
                                    }else{
                                        hideJalvilixFragment()
                                        locationOverlay.visibility = View.VISIBLE
                                    }
                                }

                            }))

                } else {
                    // No player is shown for non-NFL video, so any existing player is stopped and
                    // its reference cleared, letting a later NFL populate build a new one.
                    livePlayerLoading = false
                    rootContainer.visibility = View.GONE
                    jalvilixFragment?.stopPlayback()
                    jalvilixFragment = null
                }

                // The CTA shows only when its image URL is non-empty; a click passes data.cta.url
                // to YCUrlResolver with this fragment's context.
                if(data.cta.imageUrl.isNotEmpty() ){
                    cta.visibility = View.VISIBLE
                    Picasso.get().load(data.cta.imageUrl).into(cta)
                    cta.contentDescription = data.cta.altText
                    cta.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            YCUrlResolver.get().resolveUrl(data.cta.url, getContext())
                        }
                    })
                }else{
                    cta.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Always hides the player container. When a player exists, it removes it through the
     * activity's fragment manager, stops playback and clears the reference, so the next successful
     * playback response creates a fresh player. commitAllowingStateLoss lets the removal go
     * through even after state has been saved.
     */
    fun hideJalvilixFragment(){
        jalvilixPlayerContainer.visibility = View.GONE
        if(jalvilixFragment != null){
            activity!!.supportFragmentManager.beginTransaction()
                    .remove(jalvilixFragment!!)
                    .commitAllowingStateLoss()
            jalvilixFragment?.stopPlayback()
            jalvilixFragment = null
        }
    }

    /**
     * When checkWifi is set, the network type is checked first. If isConnectedToMobileData is
     * false, the cellular overlay is shown, the player is removed and GPS updates stop. If it is
     * true, the flags are reset and the container is shown, so the registration below runs again.
     */
    private fun setLocationListener() {
        if(checkWifi) {
            if (!isConnectedToMobileData()) {
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        cellularOverlay.visibility = View.VISIBLE
                        hideJalvilixFragment()
                        locationManager?.removeUpdates(this@LivePlayerFragment)
                    }
                })

                // Returning here means no GPS listener is registered until setLocationListener is
                // called again.
                return
            } else {
                listenerSet = false
                checkWifi = false
                cellularOverlay.visibility = View.GONE
                jalvilixPlayerContainer.visibility =  View.VISIBLE
            }
        }
        // The old registration is removed before requesting again, so the fragment is never
        // registered twice with the location manager.
        if(!listenerSet && isLocationGranted()) {
            locationManager?.removeUpdates(this)
            // Updates come from GPS at most every 15000 ms and only after a move of at least 10
            // metres.
            locationManager?.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15 * 1000L, 10.toFloat(), this)
            listenerSet = true
        }
    }


    private fun isLocationGranted(): Boolean {
        // True only when ACCESS_FINE_LOCATION is granted and the GPS provider is enabled; it
        // requires a non-null context and locationManager.
        return ActivityCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && (locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER))
    }

    /**
     * Every update stores the new coordinates and runs the whole request chain again. The player
     * is built only while jalvilixFragment is null, so later coordinates do not reach an existing
     * player.
     */
    override fun onLocationChanged(location: Location) {
        longitude = location.getLongitude()
        latitude = location.getLatitude()

        populateJalvilixPlayer()

    }

    /**
     * Status changes are ignored; only location updates drive the player.
     */
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

    }

    /**
     * Does nothing when detached. Otherwise it chains four requests, each waiting on the one
     * before: home index, auth token, media list, then playback URL. The result builds the player
     * on the main thread.
     */
    private fun populateJalvilixPlayer() {
        if(activity != null)
        {
            val homeUrl = Config.getBaseUrl() + getString(R.string.LOADING_PATH_HOME) + (if (HiddenSettingsActivity.isInPreviewMode) "/preview" else "")
            // The auth URL is the sign-on server plus the auth token path, followed by an
            // application query parameter holding Config.APP_ID.
            val authTokenUrl = context?.resources?.getString(R.string.signon_server_url) +
                    context?.resources?.getString(R.string.LOADING_PATH_DMA_AUTH_TOKEN) + "?application=" + Config.APP_ID
            // The playback base URL is read from the homeData already held before the chain
            // refreshes it, so it comes from the earlier home index response.
            val playbackUrl = homeData!!.dmaNode.playbackUrl

            val playBackUrlObs : Observable<PlaybackUrlData> = getHomeIndexObservable(homeUrl)
                .flatMap(object : Func1<HomeData, Observable<AuthTokenData>>{
                    // The home data result is not used here; this step only refreshes the homeData
                    // field before the auth token is fetched.
                    override fun call(authToken: HomeData?): Observable<AuthTokenData> {
                        return getAuthTokenObservable(authTokenUrl)
                    }
                })
                .flatMap(object : Func1<AuthTokenData, Observable<DMAResponse>>{
                    override fun call( authToken: AuthTokenData?): Observable<DMAResponse> {
                        // The media list request needs the bearer token from the step before.
                        return getMediaObjectObservable(authToken!!)
                    }
                })
                .flatMap(object : Func1<DMAResponse, Observable<PlaybackUrlData>> {
                    override fun call(mediaObjects: DMAResponse?): Observable<PlaybackUrlData> {
                        return getPlaybackObservable(playbackUrl!!, mediaObjects!!);
                    }
                })

            // All four blocking requests run on the io scheduler; only onNext, which touches views
            // and fragments, runs on the main thread.
            subscriptions.add(playBackUrlObs.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<PlaybackUrlData>() {
                        override fun onCompleted() {
                        }

                        override fun onError(e: Throwable) {
                            DLog.v("DMA:RxNetworkCall", "ERROR")
                        }

                        override fun onNext(playbackUrlResponse: PlaybackUrlData) {
                            Log.v("Jalvilix", playbackUrlResponse.toString())
                            // A player is built only once; later playback responses are logged but
                            // change nothing while the current player exists.
                            if(jalvilixFragment == null){
                                jalvilixFragment = JalvilixFragment.newInstance(
                                        this@LivePlayerFragment.getContext(),
                                        this@LivePlayerFragment.mediaObjectsResponse!!.mcpPlaybackId!!,
                                        this@LivePlayerFragment.activity!!.resources.getString(R.string.nielsen_app_id),
                                        this@LivePlayerFragment.activity!!.resources.getString(R.string.app_name),
                                        DMAManager.getDMACode(),
                                        mediaObjectsResponse?.title,
                                        mediaObjectsResponse?.gameId,
                                        mediaObjectsResponse?.networks?.get(0),
                                        mediaObjectsResponse?.hostNetwork,
                                        latitude,
                                        longitude,
                                        this@LivePlayerFragment.activity!!.resources.getString(R.string.adobe_site_name),
                                        (activity as YinzMenuActivity).getAnalyticsMajorString(),
                                        this@LivePlayerFragment.activity!!.resources.getString(R.string.adobe_launch_code_prod),
                                        playbackUrlResponse)
                                jalvilixPlayerContainer.visibility = View.VISIBLE
                                // The player fragment goes into the jalvilix_player_fragment
                                // container through the activity's fragment manager, so
                                // hideJalvilixFragment must remove it through that same manager.
                                val fragmentManager: FragmentManager? = activity?.supportFragmentManager
                                val fragmentTransaction: FragmentTransaction? = fragmentManager?.beginTransaction()
                                fragmentTransaction?.replace(R.id.jalvilix_player_fragment, jalvilixFragment!!)?.commitAllowingStateLoss()
                            }
                        }

                    }))
        }

    }

    /**
     * Wraps a blocking OkHttp GET in fromCallable, so it runs on whatever scheduler subscribes.
     * The query holds the default parameters plus geo parameters. On success it parses the body
     * into a Node, stores the HomeData in the field, posts the overlay texts and returns it. A
     * non-success status returns null.
     */
    private fun getHomeIndexObservable(homeUrl: String): Observable<HomeData> {
        return Observable.fromCallable(object : Callable<HomeData> {
            override fun call(): HomeData? {
                val client: OkHttpClient = OkConnectionFactory.getCachedClient()
                val parameters: HashMap<String, String> = ConnectionFactory.DEFAULT_PARAMETERS as HashMap<String, String>
                parameters.putAll(ConnectionFactory.getGeoParameters())
                val url = ConnectionFactory.addQueryParameters(homeUrl, parameters)
                val request: Request = Request.Builder()
                        .url(url)
                        .headers(ConnectionFactory.DEFAULT_HEADERS.toHeaders())
                        .build()

                Log.v("DMA:RxNetworkCall", request.toString())
                val response: Response = client.newCall(request).execute()

                if (response.isSuccessful) {
                    homeData = HomeData(NodeFactory.nodeFromString(response.body?.string()))
                    setOverlayData()
                    return homeData
                }
                return null
            }

        })
    }

    /**
     * Called from the io thread, so it posts to the UI thread. Nothing is posted when the fragment
     * has no activity.
     */
    private fun setOverlayData() {
        activity?.runOnUiThread(object : Runnable {
            override fun run() {
                if(homeData != null) {
                    locationOverlay.text = homeData?.dmaNode?.locationOverlay?.message
                    cellularOverlay.text = homeData?.dmaNode?.cellularOverlay?.message
                }
            }
        })
    }

    /**
     * On success the token is parsed and stored in DMAManager, and the stored value is returned.
     * getPlaybackObservable later reads the same token through DMAManager.getAuthToken().
     */
    private fun getAuthTokenObservable(authTokenUrl: String): Observable<AuthTokenData> {
        return Observable.fromCallable(object : Callable<AuthTokenData> {
            override fun call(): AuthTokenData? {
                val client: OkHttpClient = OkConnectionFactory.getCachedClient()
                val parameters: HashMap<String, String> = ConnectionFactory.DEFAULT_PARAMETERS as HashMap<String, String>
                parameters.putAll(ConnectionFactory.getGeoParameters())
                val headers: HashMap<String, String> = ConnectionFactory.DEFAULT_HEADERS as HashMap<String, String>
                val url = ConnectionFactory.addQueryParameters(authTokenUrl, parameters)
                val request: Request = Request.Builder()
                        .url(url)
                        .headers(headers.toHeaders())
                        .build()
                Log.v("DMA:RxNetworkCall", request.toString())
                val response: Response = client.newCall(request).execute()

                if (response.isSuccessful) {
                    val node = NodeFactory.nodeFromString(response.body?.string())
                    DMAManager.setAuthToken(AuthTokenData(node))
                    return DMAManager.getAuthToken()
                }
                return null
            }

        })
    }

    /**
     * Sends a GET to dmaNode.url from the current homeData with the bearer token, and parses the
     * JSON body with Gson into DMAResponse. A non-success status returns null.
     */
    private fun getMediaObjectObservable(authTokenData: AuthTokenData): Observable<DMAResponse> {
        return Observable.fromCallable(object : Callable<DMAResponse> {
            override fun call(): DMAResponse? {
                val client: OkHttpClient = OkConnectionFactory.getCachedClient()
                val gson = Gson()

                val url: String = homeData!!.dmaNode.url
                Log.d("DMA_AUTH", "getMediaObjectObservable() called url : [$url]")

                val request: Request = Request.Builder()
                        .url(url)
                        .addHeader("Authorization", "Bearer ${authTokenData.accessToken}")
                        .addHeader("Accept", "*/*")
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Accept-Language", "en-us")
                        .build()
                // Headers carry the bearer token, so only method and URL are logged
                Log.v("DMA:RxNetworkCall", "${request.method} ${request.url}")
                val response: Response = client.newCall(request).execute()

                if (response.isSuccessful) {
                    return gson.fromJson(response.body?.charStream(), DMAResponse::class.java)
                }
                return null
            }

        })
    }

    /**
     * Picks the media item for the current game that passes the DMA, country and network checks,
     * and stores it. It may stop early for the cellular rule. Otherwise it POSTs a DMAPlayBody to
     * the playback URL with the stored token and parses the PlaybackUrlData reply.
     */
    private fun getPlaybackObservable(playbackUrl: String, dmaResponses: DMAResponse): Observable<PlaybackUrlData> {
        return Observable.fromCallable(object : Callable<PlaybackUrlData> {
            override fun call(): PlaybackUrlData? {
                val client: OkHttpClient = OkConnectionFactory.getCachedClient()
                val gson = Gson()
                var matchedMedia: Item? = null

                //DMAModel Object for playback authentication
                val dMAPlayBody = DMAPlayBody()

                // The loop does not stop at the first match, so the last matching item wins. With
                // items A and B both matching, B is kept.
                dmaResponses.items.forEach { media ->
                    if (media.gameId == homeData?.dmaNode?.currentGameShieldId
                            && DMAManager.checkDMACode(media.dmaCodes)
                            && DMAManager.checkCountryCode(media.countryCodes)
                            && DMAManager.checkNetworks(media.networks, homeData?.dmaNode?.allowedNetworks)
                    ) {
                        matchedMedia = media
                    }
                }
                // This is stored on the fragment because onNext in populateJalvilixPlayer reads
                // mcpPlaybackId, title, networks and hostNetwork from it when it builds the
                // player.
                this@LivePlayerFragment.mediaObjectsResponse = matchedMedia

                // With no match, the whole video container is hidden on the UI thread and the
                // chain emits null.
                if (matchedMedia == null) {
                    DLog.v("Jalvilix", "Game ID not found in media objects")
                    activity?.runOnUiThread { videoContainer.visibility = View.GONE }
                    return null
                }

                // The cellular rule applies only when both the game category and the first listed
                // network equal dmaNode's cellular values. For example, if both match and
                // isConnectedToMobileData is false, the overlay is shown, the player is removed
                // and null is returned.
                if (mediaObjectsResponse?.gameCategory == homeData?.dmaNode?.cellularGameCategory && mediaObjectsResponse?.networks!![0] == homeData?.dmaNode?.cellularNetworkChannel) {
                    checkWifi = true
                    if(!isConnectedToMobileData()){
                        activity?.runOnUiThread(object : Runnable {
                            override fun run() {
                                cellularOverlay.visibility = View.VISIBLE
                                hideJalvilixFragment()
                            }
                        })
                      return null
                    }
                } else {checkWifi = false}

                // The request URL is the base playback URL followed by the media's externalId; a
                // base "p/" with externalId "42" gives "p/42".
                val url = playbackUrl + matchedMedia!!.externalId
                dMAPlayBody?.setClubName( (getContext()?.resources?.getString(R.string.app_name)))
                dMAPlayBody?.setHostNetwork(mediaObjectsResponse?.hostNetwork)
                dMAPlayBody?.setEncoder(matchedMedia?.mcpPlaybackId)

                // The JSON body carries the app name as club name, the host network and the
                // media's mcpPlaybackId as encoder.
                val body = RequestBody.create(
                        "application/json; charset=utf-8".toMediaTypeOrNull(), Gson().toJson(dMAPlayBody))
                val request: Request = Request.Builder()
                    .url(url)
                    .addHeader("Authorization", "Bearer ${DMAManager.getAuthToken().accessToken}")
                    .addHeader("Accept", "*/*")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept-Language", "en-us")
                    .post(body)
                    .build()
                // Headers carry the bearer token, so only method and URL are logged
                Log.v("DMA:RxNetworkCall", "${request.method} ${request.url}")
                val response: Response = client.newCall(request).execute()

                if (response.isSuccessful) {
                    return gson.fromJson(response.body?.charStream(), PlaybackUrlData::class.java)
                }
                return null
            }

        })
    }

    /**
     * True only when there is an active network and its type is TYPE_MOBILE; no network or a Wi-Fi
     * connection gives false.
     */
    internal fun isConnectedToMobileData(): Boolean {
        val connectivityManager = (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val activeNetwork = connectivityManager.activeNetworkInfo
        val isWifiAvailable = activeNetwork != null && activeNetwork.type == ConnectivityManager.TYPE_MOBILE

        return isWifiAvailable
    }

    /**
     * This stops GPS updates, the network chains and the player before the views go away, so later
     * fixes cannot touch detached views; a new view asks for the updates again.
     */
    override fun onDestroyView() {
        locationManager?.removeUpdates(this)
        listenerSet = false
        // clear() unsubscribes the running chains but keeps the CompositeSubscription usable, so a
        // new view can add chains to it.
        subscriptions.clear()
        // A manager that is being destroyed takes the player fragment down itself
        if (activity?.supportFragmentManager?.isDestroyed == false) hideJalvilixFragment() else jalvilixFragment?.stopPlayback()
        super.onDestroyView()
    }

    /**
     * Tells the superclass which box score path string to load this fragment's data from.
     */
    override fun getLoadingPath(): Int {
        return R.string.LOADING_PATH_GAMESTATS_BOXSCORE
    }
}
