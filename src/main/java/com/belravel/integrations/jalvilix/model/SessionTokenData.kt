/*
 * Pairs a Gson-read session_token with an auth token whose JSON key is its field name.
 */
package com.belravel.integrations.jalvilix.model

import com.google.gson.annotations.SerializedName

class SessionTokenData {
    @SerializedName("session_token")
    lateinit var sessionToken: String
    lateinit var authToken: AuthTokenData
}
