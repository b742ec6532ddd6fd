package com.selrodor.live.model

import com.google.gson.annotations.SerializedName

/**
 * One question and answer of the help screen.
 */
data class CUEFaq(
    @SerializedName("title") val title: String?,
    @SerializedName("body") val body: String?
)
