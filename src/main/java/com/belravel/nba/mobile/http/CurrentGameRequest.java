/*
 * Wraps one GET in an rx Observable. The URL is fixed at construction from the configured base URL
 * and a string resource, and each subscription repeats the request and parses the response into
 * BoxScoreData. A non-successful response or a null parse result reaches the subscriber as an
 * IOException through onError.
 */
package com.belravel.nba.mobile.http;

import android.content.Context;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nfl.titans.R;

import java.io.IOException;

import rx.Observable;

/** The team's current game: the box score feed at the app server's LOADING_PATH_CURRENT_GAME; a failed request is an error. */
public class CurrentGameRequest
{
    private final String url;

    public CurrentGameRequest(Context context)
    {
        // The base URL is read once here, so the url field never changes for this object.
        url = Config.getBaseUrl() + context.getString(R.string.LOADING_PATH_CURRENT_GAME);
    }

    public Observable<BoxScoreData> call()
    {
        return Observable.fromCallable(() -> {
            Connection connection = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null, null, true, true, false);
            // A failed status skips parsing, and a null node from nodeFromBytes ends up at the
            // same throw.
            Node node = connection.successfulResponse() ? NodeFactory.nodeFromBytes(connection.data) : null;
            if (node == null)
                throw new IOException("no current game: " + connection.code);
            return new BoxScoreData(node);
        });
    }
}
