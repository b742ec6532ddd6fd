/*
 * Fetches ad configuration from the app server with GET requests. The screen's major and minor
 * name the ads wanted. getAdsDataObservable defers the request into an Observable and parses the
 * JSON with parse, which handles the full-page block by hand. The pre-roll and inline variants
 * build on the same request: the first maps the result down to its pre-roll settings, the second
 * asks Gson for the inline form directly.
 */
package com.belravel.common.android.ads;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.config.BaseConfig;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * The app's ads feed: the ads of one screen (analytics major/minor) from the app server's "Ads"
 * path, as JSON. The full-page ads come as {"interval": ms, "ads": [...]}.
 */
public class AdService
{
    public static final String ADS_PATH = "/Ads";
    /** Version of the ads feed; from 1.5 an ad may give its height. */
    public static float VERSION = 1.5f;

    public interface AdMediaListener
    {
        void onMediaAdClicked(AdsData.Ad ad);
    }

    /**
     * Returns the mutable VERSION itself, so a change to VERSION changes what this reports.
     */
    public static float majorVersionFloat()
    {
        return VERSION;
    }

    public static Observable<AdsData> getAdsDataObservable(final String major, final String minor)
    {
        // fromCallable defers the request until subscription. It then runs on whatever scheduler
        // the subscriber chooses.
        return Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("major", major);
            if (minor != null)
                params.put("minor", minor);
            Connection c = ConnectionFactory.getConnection(BaseConfig.getBaseUrl(BaseConfig.CURRENT_URL_ID) + ADS_PATH,
                    ConnectionFactory.RequestMethod.GET, params, null, null, true, true, false);
            // A failed response becomes an error in the Observable, carrying the HTTP code, rather
            // than a null result.
            if (!c.successfulResponse())
                throw new IllegalStateException("ads request failed: " + c.code);
            return parse(new String(c.data, StandardCharsets.UTF_8));
        });
    }

    /** The video pre-roll settings, the "config.preroll" block of the ads feed for videos (major VIDEO). */
    public static Observable<PrerollConfig> getPrerollConfigObservable()
    {
        // A feed without the config.preroll block becomes an error here, so subscribers get either
        // settings or onError.
        return getAdsDataObservable("VIDEO", null).map(data -> {
            if (data.config == null || data.config.preroll == null)
                throw new IllegalStateException("the ads feed has no pre-roll settings");
            return data.config.preroll;
        });
    }

    /** The ads placed among a card list's cards: the JSON {"ads": [...]} at a path of the app server; null when the request fails. */
    public static AdsData.InlineAds getInlineAdsData(String path)
    {
        Connection c = ConnectionFactory.getConnection(BaseConfig.getBaseUrl(BaseConfig.CURRENT_URL_ID) + path,
                ConnectionFactory.RequestMethod.GET, null, null, null, true, true, false);
        // Null on any failed response. A successful body is parsed straight into InlineAds with
        // Gson.
        return c.successfulResponse() ? new Gson().fromJson(new String(c.data, StandardCharsets.UTF_8), AdsData.InlineAds.class) : null;
    }

    /** The inline ads of one screen (analytics major/minor), from the ads feed, as a card list's ads. */
    public static Observable<AdsData.InlineAds> getInlineAdsObservable(final String major, final String minor)
    {
        // The query string is built by concatenation. For example, major "HOME" and minor "news"
        // give "/Ads?major=HOME&minor=news". A null minor gives "/Ads?major=HOME".
        return Observable.fromCallable(() -> getInlineAdsData(ADS_PATH + "?major=" + major + (minor != null ? "&minor=" + minor : "")));
    }

    static AdsData parse(String json)
    {
        Gson gson = new Gson();
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        // fullPageAds is taken out before Gson runs. FullPageAds is an ArrayList, so Gson would
        // expect a JSON array there, while the feed sends an object with "interval" and "ads".
        JsonElement full = root.remove("fullPageAds");
        AdsData data = gson.fromJson(root, AdsData.class);
        if (full != null && full.isJsonObject())
        {
            data.fullPageAds = new AdsData.FullPageAds();
            JsonObject f = full.getAsJsonObject();
            // A missing interval leaves 0.
            if (f.has("interval"))
                data.fullPageAds.interval = f.get("interval").getAsLong();
            // Null when the object has no "ads" member, and then the list stays empty.
            JsonArray ads = f.getAsJsonArray("ads");
            if (ads != null)
                for (JsonElement e : ads)
                    data.fullPageAds.add(gson.fromJson(e, AdsData.Ad.class));
        }
        return data;
    }
}
