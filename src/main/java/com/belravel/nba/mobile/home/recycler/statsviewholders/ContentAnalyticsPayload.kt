/*
 * Describes analytics payloads as a sealed hierarchy and reports them through sendAnalytic, which
 * turns each payload kind into an AnalyticsManager action.
 */
package com.belravel.nba.mobile.home.recycler.statsviewholders

import com.belravel.common.android.analytics.AnalyticsManager

/** What a stats card reports when one of its controls is pressed. */
sealed class ContentAnalyticsPayload {
    sealed class ButtonPress : ContentAnalyticsPayload() {
        /** A link to a player's stats, with the teams of the card. */
        class PlayerLink(
            val type: Type, val id: String?, val firstName: String?, val lastName: String?, val player: String, val teams: List<TeamLink>
        ) : ButtonPress() {
            enum class Type { PLAYER_STATS }
        }
    }
}

/** A team named in analytics by its abbreviation. */
class TeamLink(val abbreviation: String)

/**
 * A blank abbreviation gives null rather than a TeamLink with nothing in it.
 */
fun String.asTeamLink(): TeamLink? = takeIf { it.isNotBlank() }?.let { TeamLink(it) }

fun sendAnalytic(payload: ContentAnalyticsPayload) {
    // Each payload kind needs its own branch here. Teams are joined with commas, so "AAA" and
    // "BBB" give "AAA,BBB" and an empty list gives an empty string; the action name is the type's
    // name, PLAYER_STATS.
    when (payload) {
        is ContentAnalyticsPayload.ButtonPress.PlayerLink ->
            AnalyticsManager.registerAction(payload.type.name, payload.player, payload.teams.joinToString(",") { it.abbreviation }, payload.id)
    }
}
