/*
 * Turns a parsed response into the flat item list that a card shows, choosing the parser by the
 * card's content type. Types whose data holds many entries, such as media, schedule games, roster
 * players, events, stat categories and injuries, contribute one item per entry. The other types
 * contribute one parsed object. The second overload wraps an already-built object for the two SSO
 * types, and the third repeats inline ads to a requested length. An unhandled content type logs a
 * warning and yields an empty list.
 */
package com.belravel.nba.mobile.home.cards

import android.util.Log

import com.belravel.common.android.ads.AdsData
import com.belravel.common.android.xml.Node
import com.belravel.nba.mobile.calendar.events.EventsData
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData
import com.belravel.nba.mobile.gamestats.gameflow.data.GameFlowData
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerData
import com.belravel.nba.mobile.home.data.PlayerGameStats
import com.belravel.nba.mobile.home.data.RosterData
import com.belravel.nba.mobile.home.data.ScheduleGameList
import com.belravel.nba.mobile.home.data.TopCategoriesCardItems
import com.belravel.nba.mobile.injury.InjuryPlayer
import com.belravel.nba.mobile.media.data.MediaData
import com.belravel.nba.mobile.schedule.data.ScheduleData
import com.belravel.nba.mobile.schedule.data.Team
import com.belravel.nba.mobile.statistics.player.data.PlayerData
import com.belravel.nba.mobile.statistics.team.data.TeamData

class DataConverter {
    /**
     * When called with a Node, Kotlin picks this overload over the generic one because its
     * parameter type is more specific.
     */
    fun flattenResponse(responseNode: Node, contentType: Card.ContentType): List<Any> {
        val data = mutableListOf<Any>()

        when (contentType) {
            // Each element of MediaData is itself a collection, so its items are added one by one
            // and the grouping is lost.
            Card.ContentType.Media -> MediaData(responseNode).forEach { data.addAll(it) }
            Card.ContentType.GameSchedule -> {
                ScheduleData(responseNode).let { scheduleData ->
                    scheduleData.forEach { section ->
                        section.forEach { game ->
                            game.team = Team(responseNode.getChildWithName("Team"))
                            game.gameSectionHeading = section.heading
                            game.isDefault = game.id == scheduleData.defaultGameId
                            data.add(game)
                        }
                    }
                }
            }
            Card.ContentType.GameBox -> data.add(BoxScoreData(responseNode))
            Card.ContentType.GameStats -> data.add(PlayerGameStats(responseNode))
            Card.ContentType.Roster -> RosterData(responseNode).players.forEach { data.add(it) }
            Card.ContentType.ScheduleList -> data.add(ScheduleGameList(responseNode))
            Card.ContentType.TeamStats -> data.add(TeamData(responseNode))
            Card.ContentType.GameShots -> data.add(ShotTrackerData(responseNode, ""))
            Card.ContentType.TopCategory -> data.add(TopCategoriesCardItems(responseNode))
            Card.ContentType.PlayerStats -> data.add(PlayerData(responseNode))
            Card.ContentType.Events -> EventsData(responseNode).forEach { data.add(it) }
            Card.ContentType.TeamStatsLeaders -> TeamData(responseNode).categories.forEach { data.add(it) }
            // Player and team injuries are both read from the same Injuries/Injury nodes into
            // InjuryPlayer items.
            Card.ContentType.PlayerInjuries -> {
                responseNode.getChildWithName("Injuries").getChildrenWithName("Injury").forEach {
                    data.add(InjuryPlayer(it))
                }
            }
            Card.ContentType.TeamInjuries -> {
                responseNode.getChildWithName("Injuries").getChildrenWithName("Injury").forEach {
                    data.add(InjuryPlayer(it))
                }
            }
            Card.ContentType.GameFlow -> data.add(GameFlowData(responseNode))
            Card.ContentType.Views -> data.add(TeamData(responseNode))
            else -> Log.w("DataConverter", "Cannot convert data for unknown contentType:$contentType")
        }

        return data
    }

    /**
     * Adds data as the only item for SSOProfile and SSOForm; any other content type gives an empty
     * list after the warning.
     */
    fun <T : Any> flattenResponse(data: T, contentType: Card.ContentType): List<Any> = mutableListOf<Any>().apply {
        when (contentType) {
            Card.ContentType.SSOProfile -> add(data)
            Card.ContentType.SSOForm -> add(data)
            else -> Log.w("DataConverter", "Cannot convert data for unknown contentType:$contentType")
        }
    }

    // Cycles through the available ads, adding numItems entries
    fun flattenInlineAdsResponse(inlineAds: AdsData.InlineAds, numItems: Int): List<Any> = mutableListOf<Any>().apply {
        // For example, numItems 3 with two ads gives ad 0, ad 1, ad 0. A negative numItems gives an
        // empty list.
        if (numItems >= 0) {
            for (i in 0 until numItems) {
                add(inlineAds.ads[i % inlineAds.ads.size])
            }
        }
    }
}
