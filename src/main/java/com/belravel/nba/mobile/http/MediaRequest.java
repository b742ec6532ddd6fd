/*
 * Builds the feed URL once from the base URL and the id. Each subscription then fetches it and
 * parses the XML into a Media, and a failure reaches onError as an IOException carrying the URL
 * and the response code.
 */
package com.belravel.nba.mobile.http;

import com.belravel.common.android.model.Media;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.util.config.Config;

import java.io.IOException;

import rx.Observable;

/** A headline's media feed, the app server's /Media/ plus its id; a failed request is an error. */
public class MediaRequest
{
    private final String url;

    public MediaRequest(String mediaId)
    {
        // For example, id "42" gives the base URL followed by "/Media/42". No slash is added after
        // the id.
        url = Config.getBaseUrl() + "/Media/" + mediaId;
    }

    public Observable<Media> call()
    {
        return Observable.fromCallable(() -> {
            Connection connection = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null, null, true, true, false);
            Node node = connection.successfulResponse() ? NodeFactory.nodeFromBytes(connection.data) : null;
            if (node == null)
                throw new IOException("no media for " + url + ": " + connection.code);
            return new Media(node);
        });
    }
}
