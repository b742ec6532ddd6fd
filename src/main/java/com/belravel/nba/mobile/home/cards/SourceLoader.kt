/*
 * Loads home-screen card data and flattens it into lists through the injected DataConverter,
 * choosing a loader by content type. fetchDataFromNetwork sends SSOProfile and SSOForm to the
 * auth-gated loaders. Every other type is fetched as XML from a per-type base URL, the path and an
 * optional preview suffix, then parsed into a Node. Profile data comes from a profile GET method,
 * and info gate data comes from an OkHttp request that carries the cached access ticket and is
 * parsed with Gson. The network loaders run on the IO dispatcher and turn failures into empty
 * lists, while ads, messages and notification tags come from services and caches.
 */
package com.belravel.nba.mobile.home.cards

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belravel.common.android.ads.AdService
import com.belravel.common.android.network.ConnectionFactory
import com.belravel.common.android.network.OkConnectionFactory
import com.belravel.common.android.util.DLog
import com.belravel.common.android.xml.Node
import com.belravel.common.android.xml.NodeFactory
import com.belravel.nba.mobile.accounts.BelravelAccountManager
import com.belravel.nba.mobile.accounts.api.CombinedProfileGETMethod
import com.belravel.nba.mobile.accounts.data.ProfileData
import com.belravel.nba.mobile.c2dm.BetterC2DMManager
import com.belravel.nba.mobile.c2dm.NotificationTags
import com.belravel.nba.mobile.home.cards.Card.ContentType
import com.belravel.nba.mobile.infogate.data.InfoGateData
import com.belravel.nba.mobile.messagecentre.MessageCache
import com.belravel.nba.mobile.settings.application.HiddenSettingsActivity
import com.belravel.nba.mobile.util.config.Config
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Headers.Companion.toHeaders
import okhttp3.Request

class SourceLoader(private val dataConverter: DataConverter) {

    /**
     * Auth gating is checked first, so SSOProfile and SSOForm never reach the XML parsing path
     * below.
     */
    suspend fun fetchDataFromNetwork(path: String, contentType: ContentType): List<Any> {
        if(isAuthGatedCard(contentType))
            return getAuthGatedData(path,contentType)
        else{
            return withContext(Dispatchers.IO) {
                try {
                    // Example: TopCategory with path "/nba" in preview mode gives the cards base
                    // URL followed by "/nba/preview". Other content types get no suffix.
                    val url = getBaseUrlByContentType(contentType) + path + handlePreviewMode(contentType)
                    Log.d("SourceLoader","Loading data from:" +url)

                    val connection = ConnectionFactory.getConnection(
                        url,
                        ConnectionFactory.RequestMethod.GET,
                        null,
                        null,
                        null,
                        true,
                        true,
                        true
                    )
                    // An unsuccessful response is only logged and falls through to the empty list
                    // at the end of the block.
                    if (connection.successfulResponse()) {
                        val node = NodeFactory.nodeFromBytes(connection.data)
                        return@withContext dataConverter.flattenResponse(node, contentType)
                    }
                    else{
                        Log.w("SourceLoader", "Failed to fetch data from: " + url)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.w("SourceLoader", e)
                }
                // Reached after an HTTP failure or any caught exception, so callers receive an
                // empty list instead of an error.
                return@withContext emptyList()
            }
        }
    }

    private fun getBaseUrlByContentType(contentType: ContentType): String {
        return when(contentType){
            ContentType.TopCategory -> Config.getCardsBaseUrl()
            // SSOForm is diverted before the XML path, so this base URL is only used when
            // getInfoGateData builds its request.
            ContentType.SSOForm -> Config.BASE_CONFIG_URL
            else ->  Config.getBaseUrl()
        }
    }

    private fun handlePreviewMode(contentType: ContentType): String {
        return when(contentType){
            ContentType.TopCategory ->  if (HiddenSettingsActivity.isInPreviewMode) "/preview" else ""
            else ->  ""
        }
    }

    suspend fun getAuthGatedData(path: String, contentType: ContentType): List<Any> {
        return when (contentType) {
            ContentType.SSOProfile -> getSSOProfileData(path,contentType)
            ContentType.SSOForm -> getInfoGateData(path,contentType)
            else ->  return emptyList()
        }
    }

    /**
     * Must match the branches of getAuthGatedData, because a gated type that is missing there
     * would always yield an empty list.
     */
    private fun isAuthGatedCard(contentType: ContentType): Boolean{
        return contentType == ContentType.SSOProfile || contentType == ContentType.SSOForm
    }

    suspend fun getSSOProfileData(path: String, contentType: ContentType): List<Any> {
        return withContext(Dispatchers.IO) {
            // A signed-out user still gets an empty ProfileData run through the converter, not an
            // empty list, so the converter decides what the card shows.
            if(!BelravelAccountManager.isUserAuthenticated()) {
                Log.d("SourceLoader","User not authenticated, User Profile data fetch cancelled")
                return@withContext dataConverter.flattenResponse(ProfileData(), contentType)
            }
            try {
                Log.d("SourceLoader", "Fetching user profile data for segment : "+path)
                val method = CombinedProfileGETMethod(path)
                val result = method.execute()
                // Only code 200 counts as success, and any other code is logged and gives an empty
                // list. If the resource is not a ProfileData, the cast throws, and the catch below
                // turns that into an empty list.
                if(result.ssoResponse.httpResponseCode == 200)
                    return@withContext dataConverter.flattenResponse(result.resource as ProfileData, contentType)
                else
                    Log.d("SourceLoader","User Profile data fetch failed with response code : "+result.ssoResponse.httpResponseCode)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.d("SourceLoader", "User Profile data fetch failed")
            }
            return@withContext emptyList()
        }
    }

    suspend fun getInfoGateData(path: String, contentType: ContentType): List<Any> {
        // Authentication is checked before any thread switch, so a signed-out user triggers no
        // request.
        if(BelravelAccountManager.isUserAuthenticated()) {
            return withContext(Dispatchers.IO) {
                try {

                    val pathWithParams =
                        ConnectionFactory.addQueryParameters(getBaseUrlByContentType(contentType) + path, ConnectionFactory.DEFAULT_PARAMETERS);
                    Log.d("SourceLoader","Loading data from:" +pathWithParams)

                    val client = OkConnectionFactory.getCachedClient()
                    // The default headers are set first, and the ticket, Accept and Content-Type
                    // headers are then added on top of them.
                    val request = Request.Builder()
                        .headers(ConnectionFactory.DEFAULT_HEADERS.toHeaders())
                        .addHeader("X-BelraVel-Ticket", BelravelAccountManager.getCachedAccessTicket())
                        .addHeader("Accept", "application/json")
                        .addHeader("Content-Type", "application/json")
                        .url(pathWithParams)
                        .build()
                    val response = client.newCall(request).execute()
                    if (response.isSuccessful && response.body != null) {
                        val type = object : TypeToken<InfoGateData>() {}.type
                        response.body?.let {
                            // string() consumes the response body, so it can be read only once.
                            // The same text feeds both the log and the parser.
                            val h16Data = it.string()
                            DLog.v("SourceLoader","H16 response $h16Data")
                            // Gson returns null for empty input. In that case, nothing is returned
                            // here and execution falls through to the empty list.
                            val infoGateData = Gson().fromJson<Any>(h16Data, type) as InfoGateData?
                            infoGateData?.let {
                                return@withContext dataConverter.flattenResponse(it, contentType)
                            }
                        }
                    }
                    else
                        Log.w("SourceLoader", "Failed to fetch data from: $pathWithParams")
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    Log.w("SourceLoader", e)
                }
                return@withContext emptyList()
            }
        }
        else
            return emptyList()
    }

    suspend fun fetchInlineAdsData(path: String, numItems: Int): List<Any> {
        return withContext(Dispatchers.IO) {
            val adsData = AdService.getInlineAdsData(path)
            // Null or empty ads data skips the converter; otherwise numItems is passed through to
            // limit or shape the flattened result.
            if (adsData == null || adsData.isEmpty())
                return@withContext emptyList()
            else
                return@withContext dataConverter.flattenInlineAdsResponse(adsData, numItems)
        }
    }

    fun fetchMessages(context: Context?): List<Any> {
        // A null context gives an empty list, as does a null result from the message cache.
        return context?.let { MessageCache.retrieveMessageList(it) } ?: emptyList()
    }

    fun fetchNotificationTags(): List<Any> {
        // When no tag data exists, a NotificationTags built from a new empty Node is used, and the
        // loop below then has nothing to remove.
        val notificationTags = BetterC2DMManager.getTagData() ?: NotificationTags(Node())
        val iterator =  notificationTags.iterator()
        // Removing through the iterator drops hidden tags in place during the loop without a
        // concurrent modification error. The filtered tags object itself is returned as the list.
        while(iterator.hasNext()){
            val item = iterator.next()
            if(item.hidden){
                iterator.remove()
            }
        }
        return notificationTags
    }
}
