/*
 * Gson-mapped set of service lists, each nullable and null by default, so absent JSON keys stay
 * null; liveManagers maps to liveControllers and sectionList to sections.
 */
package com.selrodor.live.model

import com.selrodor.live.model.lightshow.LightShow
import com.selrodor.live.model.live.LiveController
import com.selrodor.live.model.selfiecam.SelfieCam
import com.selrodor.live.model.trivia.TriviaGame
import com.selrodor.live.model.upn.CUEUpnContainer
import com.google.gson.annotations.SerializedName

/**
 * Data-class equality compares sections by array reference, not by contents.
 */
data class CUEServices(
    @SerializedName("selfieCams") val selfieCams: List<SelfieCam>? = null,
    @SerializedName("lightShows") val lightShows: List<LightShow>? = null,
    @SerializedName("triviaGames") val triviaGames: List<TriviaGame>? = null,
    @SerializedName("upns") val upns: List<CUEUpnContainer>? = null,
    @SerializedName("liveManagers") val liveControllers: List<LiveController>? = null,
    @SerializedName("sectionList") val sections: Array<String>? = null
)
