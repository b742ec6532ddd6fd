/*
 * Gson-mapped playback id and token; reading either before it is set throws.
 */
package com.belravel.integrations.jalvilix.model

import com.google.gson.annotations.SerializedName

class PlaybackUrlData {
    @SerializedName("mcpPlaybackId")
    lateinit var mcpPlaybackId: String
    @SerializedName("anvacToken")
    lateinit var anvacToken: String
}
