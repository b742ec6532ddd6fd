/*
 * Loads country and state lists over HTTP and reads and writes profile segments through
 * ProfileSegmentMethod. Every function moves its blocking work onto Dispatchers.IO, so callers can
 * await it from any coroutine. The country and state fetches share one pattern: a request on the
 * cached OkHttp client, then the body parsed with Gson, with null returned after logging on a
 * failed status, a missing body or any exception. getProfile calls one segment after another and
 * merges the requested values into one flat map. The object keeps no state between calls.
 */
package com.belravel.nba.mobile.home.recycler.utils

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belravel.common.android.network.OkConnectionFactory
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.KeyValuePair
import com.belravel.nba.mobile.accounts.api.ProfileSegmentMethod
import com.belravel.nba.mobile.accounts.data.ProfileData
import com.belravel.nba.mobile.infogate.data.CountryData
import com.belravel.nba.mobile.infogate.data.InfoGateFieldData
import com.belravel.nba.mobile.infogate.data.StateData
import com.belravel.nfl.titans.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Request

object CardSSOFormH16NetworkHelper {

    internal suspend fun getCountryList(context: Context) : CountryData? = withContext(Dispatchers.IO) {
        try {

            val countryURL = context.resources.getString(R.string.country_path)
            Log.d("SSOFormNetworkHelper", "Get country list")

            val request = Request.Builder().url(countryURL).build()
            // execute() blocks the thread until the response arrives, which is why the whole body
            // runs inside withContext(Dispatchers.IO).
            val response = OkConnectionFactory.getCachedClient().newCall(request).execute()

            // Any status outside 2xx falls through to the warning and ends in the trailing null,
            // as does a missing body.
            if(response.isSuccessful && response.body != null) {
                val countryDataTypeToken = object : TypeToken<CountryData>() {}
                val countryDataType = countryDataTypeToken.type

                // string() reads the whole body and can be called only once, so the text is kept
                // in a variable and used for both the log and the parse.
                val countryResponse = response.body!!.string()
                DLog.v("SSOFormNetworkHelper", "Country list response "+  countryResponse)
                val responseCountryData = Gson().fromJson<CountryData>(countryResponse, countryDataType)

                // The labelled return leaves the withContext block with the parsed data and skips
                // the warning and the final null.
                return@withContext responseCountryData
            }
            Log.w("SSOFormNetworkHelper", "Failed to fetch country data from: $countryURL")
        }
        catch (e: Exception) {
            e.printStackTrace()
            Log.w("SSOFormNetworkHelper", e)
        }
        // This is the block's result after a failed response or a caught exception.
        null
    }

    /**
     * Fetches the user profile data
     * @param readSegmentMap segments to be fetched for each account screen form
     * @param fields all fields present for registration and account forms
     */
    internal suspend fun getProfile(
        readSegmentMap: Map<String, List<String>>,
        fields: List<InfoGateFieldData>?
    ) : Map<String, String> = withContext(Dispatchers.IO) {

        Log.d("SSOFormNetworkHelper", "Fetching user profile data for segment")

        // One map collects the values from all segments, so a key read from a later segment
        // overwrites the same key from an earlier one.
        val fetchedUserData = mutableMapOf<String, String>()

        // Each entry maps a segment name to the keys to read from it, and each segment costs one
        // blocking call.
        readSegmentMap.forEach { segmentMap ->
            val segment: String = segmentMap.key

            //Calling yc5 service method based on the segment value
            val result = ProfileSegmentMethod(segment).execute()
            // Only exactly 200 counts as success, so any other code, including another 2xx, skips
            // this segment.
            if(result.ssoResponse.httpResponseCode == 200) {

                val profileData = result.resource as ProfileData

                // With null or empty fields no value is collected, so the result is an empty map
                // even though every segment is still requested.
                if(!fields.isNullOrEmpty()) {
                    // A field whose own key is requested is read by that key alone, and its sub
                    // keys are checked only otherwise.
                    fields.forEach { field ->
                        //some fields like address have separate key (ex: country, state, city, street1 ...) which is being read separately
                        if (!field.key.isNullOrEmpty() && segmentMap.value.contains(field.key)) {
                            //empty string in case of null/no data received
                            fetchedUserData[field.key!!] = profileData[field.key]?.value ?: ""
                        }
                        else if(field.keys != null) {

                            // Each sub key is checked on its own, so one field can add several
                            // entries. For example, if the segment asks for "country" and "zip"
                            // and the profile has only a country value X, the result gets
                            // country=X and zip="".
                            val allKeys = field.keys!!

                            if (!allKeys.country.isNullOrEmpty() && segmentMap.value.contains(allKeys.country)) {
                                fetchedUserData[allKeys.country!!] = profileData[allKeys.country]?.value ?: ""
                            }
                            if(!allKeys.state.isNullOrEmpty() && segmentMap.value.contains(allKeys.state)) {
                                fetchedUserData[allKeys.state!!] = profileData[allKeys.state]?.value ?: ""
                            }
                            if(!allKeys.city.isNullOrEmpty() && segmentMap.value.contains(allKeys.city)) {
                                fetchedUserData[allKeys.city!!] = profileData[allKeys.city]?.value ?: ""
                            }
                            if(!allKeys.zip.isNullOrEmpty() && segmentMap.value.contains(allKeys.zip)) {
                                fetchedUserData[allKeys.zip!!] = profileData[allKeys.zip]?.value ?: ""
                            }
                            if(!allKeys.street1.isNullOrEmpty() && segmentMap.value.contains(allKeys.street1)) {
                                fetchedUserData[allKeys.street1!!] = profileData[allKeys.street1]?.value ?: ""
                            }
                            if(!allKeys.street2.isNullOrEmpty() && segmentMap.value.contains(allKeys.street2)) {
                                fetchedUserData[allKeys.street2!!] = profileData[allKeys.street2]?.value ?: ""
                            }
                            if(!allKeys.section.isNullOrEmpty() && segmentMap.value.contains(allKeys.section)) {
                                fetchedUserData[allKeys.section!!] = profileData[allKeys.section]?.value ?: ""
                            }
                            if(!allKeys.row.isNullOrEmpty() && segmentMap.value.contains(allKeys.row)) {
                                fetchedUserData[allKeys.row!!] = profileData[allKeys.row]?.value ?: ""
                            }
                            if(!allKeys.seat.isNullOrEmpty() && segmentMap.value.contains(allKeys.seat)) {
                                fetchedUserData[allKeys.seat!!] = profileData[allKeys.seat]?.value ?: ""
                            }
                        }
                    }
                }
            }
            else {
                // A failed segment is only logged, so the returned map cannot tell it apart from a
                // segment that had no matching keys.
                Log.d("SSOFormNetworkHelper", "User Profile data fetch failed with response code : ${result.ssoResponse.httpResponseCode}")
            }
        }


        // Every value in the result is non-null, because missing data is stored as "".
        fetchedUserData
    }

    /** Writes the values into the profile segment; the profile values the server answers with, or null when it refuses. */
    internal suspend fun saveProfile(segment: String, values: List<KeyValuePair<*>>): ProfileData? = withContext(Dispatchers.IO) {
        // Each value is sent as its toString(), and a null value becomes "". If two pairs share a
        // key, associate keeps the last one. No try wraps this call, so exceptions from execute()
        // reach the caller.
        ProfileSegmentMethod(segment, values.associate { it.key to (it.value?.toString() ?: "") }).execute().resource
    }

    //Fetches the states of the given country; the url is the state path resource followed by the country id and ".json"
    internal suspend fun getStateList(context: Context, countryId : String) : StateData? = withContext(Dispatchers.IO) {
        try {

            // For countryId "12" the URL is the state_path string followed by "12.json", and the
            // id is appended exactly as given.
            val stateURL = context.resources.getString(R.string.state_path) + countryId + ".json"
            Log.d("SSOFormNetworkHelper", "Get state list")

            val request = Request.Builder().url(stateURL).build()
            val response = OkConnectionFactory.getCachedClient().newCall(request).execute()

            // The same rules apply as for the country list: a failed status or missing body logs a
            // warning and ends in the trailing null.
            if(response.isSuccessful && response.body != null) {
                val stateDataTypeToken = object : TypeToken<StateData>() {}
                val stateDataType = stateDataTypeToken.type

                // The body is read once here and reused for both the log and the parse.
                val stateResponse = response.body!!.string()
                DLog.v("SSOFormNetworkHelper", "State list response "+  stateResponse)
                val responseStateData = Gson().fromJson<StateData>(stateResponse, stateDataType)

                return@withContext responseStateData
            }
            Log.w("SSOFormNetworkHelper", "Failed to fetch state data from: $stateURL")
        }
        catch (e: Exception) {
            e.printStackTrace()
            Log.w("SSOFormNetworkHelper", e)
        }
        null
    }
}
