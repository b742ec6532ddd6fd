/*
 * GameStatsCardData instances add themselves on construction. refreshAll starts a new load for
 * each, and clearListeners detaches them all and forgets them. The list is copy-on-write, so it
 * can be looped over while another thread adds a game.
 */
package com.belravel.nba.mobile.gamestats;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The games whose stats the home screen shows (Config.gameStatsCache): refreshed together, their listeners dropped together. */
public class GameStatsCache
{
    /** Told of each load of a game's stats, on the loading thread. */
    public interface GameStatsListener
    {
        void onGameStatsLoaded(String gameId, GameStatsCardData data);
    }

    private final List<GameStatsCardData> games = new CopyOnWriteArrayList<>();

    /**
     * Package-private, so only code in this package, such as GameStatsCardData, can add a game.
     */
    void add(GameStatsCardData game)
    {
        games.add(game);
    }

    /** Loads every game's stats again. */
    public void refreshAll()
    {
        for (GameStatsCardData game : games)
            game.refresh();
    }

    /** No listener is told of later loads, and the games are forgotten. */
    public void clearListeners()
    {
        for (GameStatsCardData game : games)
            game.listener = null;
        games.clear();
    }
}
