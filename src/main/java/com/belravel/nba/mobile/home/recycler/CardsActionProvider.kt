/*
 * Called when a leaderboard entry on a card is tapped; any of the ids may be null.
 */
package com.belravel.nba.mobile.home.recycler

/** What the cards' own controls open: a leader's stats (a player of a team in a game). */
interface CardsActionProvider {
    fun onLeaderboardClick(gameId: String?, teamId: String?, playerId: String?)
}
