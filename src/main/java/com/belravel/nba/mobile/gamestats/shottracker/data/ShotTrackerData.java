/*
 * Parses the shot chart root into availability flags, the app's side and the two teams. Each team
 * parses its own players, breakdowns and shots.
 */
package com.belravel.nba.mobile.gamestats.shottracker.data;

import com.belravel.common.android.xml.Node;

/**
 * A game's shot chart, {@code <ShotTracker GameId IsHome Available Unavailable HasOT><AwayTeam .../><HomeTeam .../></ShotTracker>}:
 * IsHome says which side is the app's team (shown first), Unavailable the text shown while the chart is not.
 */
public class ShotTrackerData
{
    public String gameId, unavailable;
    public boolean isAvailable, hasOT;
    public ShotTrackerTeam.Team clientTeam;
    public ShotTrackerTeam awayTeam, homeTeam;

    /** gameId stands in when the feed gives none. */
    public ShotTrackerData(Node node, String gameId)
    {
        // The feed's GameId is used whenever the attribute exists, even when it is empty. The
        // argument is used only when the attribute is absent.
        this.gameId = node.hasAttributeWithName("GameId") ? node.getAttributeWithName("GameId") : gameId;
        unavailable = node.getAttributeWithName("Unavailable");
        isAvailable = node.getBooleanAttributeWithName("Available");
        hasOT = node.getBooleanAttributeWithName("HasOT");
        // Only a true IsHome selects HOME, and anything else gives AWAY.
        clientTeam = node.getBooleanAttributeWithName("IsHome") ? ShotTrackerTeam.Team.HOME : ShotTrackerTeam.Team.AWAY;
        // Each side is passed in explicitly, so every shot records the team it was parsed under.
        awayTeam = new ShotTrackerTeam(node.getChildWithName("AwayTeam"), ShotTrackerTeam.Team.AWAY);
        homeTeam = new ShotTrackerTeam(node.getChildWithName("HomeTeam"), ShotTrackerTeam.Team.HOME);
    }
}
