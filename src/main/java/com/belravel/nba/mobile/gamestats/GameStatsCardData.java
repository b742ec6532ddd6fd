/*
 * Each refresh fetches the box score on the RxJava io scheduler. On success it parses the feed,
 * stores it in boxScoreData and tells the listener, all still on that background thread. Failures
 * are logged, and a failed or unparsable response leaves the previous data in place.
 */
package com.belravel.nba.mobile.gamestats;

import android.app.Application;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nfl.titans.R;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * A game's stats for the home screen: its box score feed (the app server's
 * LOADING_PATH_GAMESTATS_BOXSCORE plus "/" + the game id), loaded when made and on refresh(), kept
 * in boxScoreData and handed to the listener; the game joins Config.gameStatsCache.
 */
public class GameStatsCardData
{
    public BoxScoreData boxScoreData;
    protected final String gameId;
    private final Application application;
    /**
     * The field is volatile and package-visible so GameStatsCache can null it from another thread
     * and later loads see the change.
     */
    volatile GameStatsCache.GameStatsListener listener;

    public GameStatsCardData(String gameId, Application application, GameStatsCache.GameStatsListener listener)
    {
        this.gameId = gameId;
        this.application = application;
        this.listener = listener;
        // The game joins the cache before its first load, so a refreshAll or clearListeners that
        // runs meanwhile already covers it.
        Config.gameStatsCache.add(this);
        refresh();
    }

    public void refresh()
    {
        String url = Config.getBaseUrl() + application.getString(R.string.LOADING_PATH_GAMESTATS_BOXSCORE) + "/" + gameId;
        Observable.fromCallable(() -> ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null, null, true, true, false))
                .subscribeOn(Schedulers.io())
                .subscribe(this::loaded, error -> DLog.e("Game stats failed", error));
    }

    private void loaded(Connection connection)
    {
        Node node = connection.successfulResponse() ? NodeFactory.nodeFromBytes(connection.data) : null;
        if (node == null)
            return;
        boxScoreData = new BoxScoreData(node);
        // The listener is read once into a local, so a clearListeners between the check and the
        // call cannot lead to a call on null.
        GameStatsCache.GameStatsListener listener = this.listener;
        if (listener != null)
            listener.onGameStatsLoaded(gameId, this);
    }
}
