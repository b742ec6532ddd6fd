/*
 * Adds nothing to GameStatsCardData: the constructor passes game id, application and listener
 * straight up, so all loading behaviour is the parent's.
 */
package com.belravel.nba.mobile.gamestats.football;

import android.app.Application;

import com.belravel.nba.mobile.gamestats.GameStatsCache;
import com.belravel.nba.mobile.gamestats.GameStatsCardData;

/** A football game's stats for the home screen: its box score feed. */
public class FootballStatsCardData extends GameStatsCardData
{
    public FootballStatsCardData(String gameId, Application application, GameStatsCache.GameStatsListener listener)
    {
        super(gameId, application, listener);
    }
}
