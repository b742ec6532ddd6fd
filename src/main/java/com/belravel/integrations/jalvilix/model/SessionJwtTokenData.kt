/*
 * Gson model for session details such as device, client, country and timing values, all held as
 * strings.
 */
package com.belravel.integrations.jalvilix.model

import com.google.gson.annotations.SerializedName

class SessionJwtTokenData {
    @SerializedName("cellular")
    lateinit var cellular: String
    @SerializedName("formFactor")
    lateinit var formFactor: String
    @SerializedName("deviceId")
    lateinit var deviceId: String
    @SerializedName("clientId")
    lateinit var clientId: String
    @SerializedName("countryCode")
    lateinit var countryCode: String
    @SerializedName("dmaCode")
    lateinit var dmaCode: String
    /**
     * iat and exp arrive as strings, so any time comparison needs parsing first.
     */
    @SerializedName("iat")
    lateinit var iat: String
    @SerializedName("exp")
    lateinit var exp: String
}
