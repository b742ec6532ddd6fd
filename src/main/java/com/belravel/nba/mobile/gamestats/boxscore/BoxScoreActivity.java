package com.belravel.nba.mobile.gamestats.boxscore;

import com.belravel.nba.mobile.gamestats.GameStatsTabActivity;

/** The box score screen the app gives the link resolver for other leagues: the game centre. */
public class BoxScoreActivity extends GameStatsTabActivity
{
}
