/*
 * Gson-mapped menu entry; JSON keys cellTitle, urlString and iconPath fill title, url and icon.
 */
package com.selrodor.live.model

import com.google.gson.annotations.SerializedName

internal data class CUEMenuItem(
    @SerializedName("cellTitle") val title: String,
    @SerializedName("urlString") val url: String,
    @SerializedName("iconPath") val icon: String?
)
