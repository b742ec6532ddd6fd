/*
 * Hockey cards use the shared GameStatsCardData loading unchanged. The constructor only hands the
 * game id, the application and the listener to it.
 */
package com.belravel.nba.mobile.gamestats.hockey;

import android.app.Application;

import com.belravel.nba.mobile.gamestats.GameStatsCache;
import com.belravel.nba.mobile.gamestats.GameStatsCardData;

/** A hockey game's stats for the home screen: its box score feed (the league, NHL or AHL, feeds the same way). */
public class HockeyStatsCardData extends GameStatsCardData
{
    public HockeyStatsCardData(String gameId, Application application, GameStatsCache.GameStatsListener listener, String league)
    {
        super(gameId, application, listener);
    }
}
